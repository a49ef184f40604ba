/*
 * Helper shared by the service tests. iniciar starts the web application once, and llamar sends
 * HTTP requests to it and parses the JSON reply. sql and filas open their own connections to the
 * same in-memory H2 database to seed and inspect tables. iniciar must run first, because the port
 * is only known after the server starts, and the database URL reaches the application through the
 * db.url system property.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Levanta la aplicacion web (web.xml y su contexto Spring) en un Jetty embebido, una vez por JVM,
 * sobre una base H2 en memoria.
 */
public final class ServicioWeb {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so rows written
	 * through sql are still there for the application. MSSQLServer mode plus an INIT that creates
	 * and selects schema DBO lets the dbo-qualified tables resolve. The backslash escapes the
	 * semicolon inside INIT.
	 */
	static final String DB_URL = "jdbc:h2:mem:svtest;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS DBO\\;SET SCHEMA DBO";

	private static Server server;
	private static int puerto;

	/**
	 * Only the parts of a reply the tests check: the status, the two CORS headers (null when
	 * absent) and the parsed body.
	 */
	static class Respuesta {
		int status;
		String origen;
		String credenciales;
		JsonNode json;
	}

	private ServicioWeb() {
	}

	/**
	 * synchronized plus the null check turn repeat calls from several test classes into no-ops, so
	 * the server starts once per JVM.
	 */
	static synchronized void iniciar() throws Exception {
		if (server != null) {
			return;
		}
		// Set before server.start so that it is already in place while the web application starts.
		System.setProperty("db.url", DB_URL);
		server = new Server();
		// No port is set, so the connector binds a free one, which is read back after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web application use the classes already on the test
		// classpath.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// Jetty can start even when the web application failed to deploy. Raising that failure
		// here stops the tests at setup instead of in later calls.
		if (webapp.getUnavailableException() != null) {
			throw new IllegalStateException(webapp.getUnavailableException());
		}
		puerto = connector.getLocalPort();
	}

	static Respuesta llamar(String metodo, String ruta, String cuerpo, String origin) throws Exception {
		// Always asks for JSON. A GET passes a null body, so it is sent with an empty publisher
		// and no Content-Type header.
		HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + puerto + "/" + ruta))
				.header("Accept", "application/json")
				.method(metodo, cuerpo == null ? BodyPublishers.noBody() : BodyPublishers.ofString(cuerpo));
		if (cuerpo != null) {
			peticion.header("Content-Type", "application/json");
		}
		if (origin != null) {
			peticion.header("Origin", origin);
		}
		// A new client for every call, so no state carries over between requests.
		HttpResponse<String> respuesta = HttpClient.newHttpClient().send(peticion.build(), BodyHandlers.ofString());
		Respuesta r = new Respuesta();
		r.status = respuesta.statusCode();
		r.origen = respuesta.headers().firstValue("Access-Control-Allow-Origin").orElse(null);
		r.credenciales = respuesta.headers().firstValue("Access-Control-Allow-Credentials").orElse(null);
		r.json = new ObjectMapper().readTree(respuesta.body());
		return r;
	}

	static Respuesta get(String ruta) throws Exception {
		return llamar("GET", ruta, null, null);
	}

	static Respuesta post(String ruta, String cuerpo) throws Exception {
		return llamar("POST", ruta, cuerpo, null);
	}

	static void sql(String... sentencias) throws Exception {
		// Each call opens its own connection and runs the statements in order on one Statement. If
		// a statement fails it throws, and the later ones are not run.
		try (Connection c = DriverManager.getConnection(DB_URL, "sa", ""); Statement s = c.createStatement()) {
			for (String sentencia : sentencias) {
				s.execute(sentencia);
			}
		}
	}

	/** Filas de una consulta, cada una como sus columnas unidas con '|'. */
	static List<String> filas(String consulta) throws Exception {
		List<String> filas = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(DB_URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(consulta)) {
			// A row whose values are 11111111, K and 2000 becomes 11111111|K|2000. A SQL NULL
			// shows up as the text null, because getString returns null and StringBuilder appends
			// it as text.
			int columnas = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder fila = new StringBuilder();
				for (int i = 1; i <= columnas; i++) {
					fila.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				filas.add(fila.toString());
			}
		}
		return filas;
	}
}
