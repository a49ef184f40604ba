/*
 * Calls the abm read endpoints over HTTP against freshly seeded tables and checks both the
 * envelope and the data. Before each test, datos rewrites the header and detail tables, so the
 * counts asserted below depend only on that seed. A last test checks the CORS headers returned to
 * a request that carries an Origin.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import cl.eldedex.backofficeSV.rest.cxf.service.ServicioWeb.Respuesta;

public class AbmServiceTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ServicioWeb.iniciar();
	}

	@Before
	public void datos() throws Exception {
		// Seeds three headers (ids 41, 42 and 43, where 41 and 42 share one company RUT) and three
		// detail rows: two for header 41 and one for 42.
		ServicioWeb.sql("DELETE FROM dbo.ENCARCHIVO_ABM", "DELETE FROM dbo.TRABAJADOR_ABM_DETALLE",
				"INSERT INTO dbo.ENCARCHIVO_ABM(IDENCABEZADO, NOMBREARCHIVO, ESTADO, RUTEMPRESA, TOTALREGISTROS) VALUES"
						+ " (41, 'ABM_0000000041_76123456-7.csv', 1, '76123456-7', 2),"
						+ " (42, 'ABM_0000000042_76123456-7.csv', 1, '76123456-7', 1),"
						+ " (43, 'ABM_0000000043_99888777-6.csv', 0, '99888777-6', 0)",
				"INSERT INTO dbo.TRABAJADOR_ABM_DETALLE(IDENCABEZADO, RUTTRABAJADOR) VALUES"
						+ " (41, '11111111-1'), (41, '22222222-2'), (42, '33333333-3')");
	}

	/**
	 * Requires HTTP 200, plus http_code 200 and status OK inside the envelope, then returns the
	 * data node.
	 */
	private static JsonNode datosOk(Respuesta r) {
		assertEquals(200, r.status);
		assertEquals(200, r.json.path("response").path("http_code").asInt());
		assertEquals("OK", r.json.path("response").path("status").asText());
		return r.json.path("data");
	}

	@Test
	public void listarchivoEntregaTodosLosArchivos() throws Exception {
		JsonNode data = datosOk(ServicioWeb.get("abm/listarchivo"));
		// All three headers come back, with header 41 first: its file name and its total of 2
		// records.
		assertEquals(3, data.size());
		assertEquals("ABM_0000000041_76123456-7.csv", data.get(0).path("nombreArchivo").asText());
		assertEquals(2, data.get(0).path("totalRegistros").asInt());
	}

	@Test
	public void encarchivoFiltraPorRutEmpresa() throws Exception {
		JsonNode data = datosOk(ServicioWeb.get("abm/encarchivo/76123456-7"));
		// Two of the three seeded headers carry this company RUT.
		assertEquals(2, data.size());
		for (JsonNode archivo : data) {
			assertEquals("76123456-7", archivo.path("rutEmpresa").asText());
		}
	}

	@Test
	public void encarchivoDeRutSinArchivosEsListaVacia() throws Exception {
		// A RUT that has no headers yields an empty list, not an error.
		assertEquals(0, datosOk(ServicioWeb.get("abm/encarchivo/11111111-1")).size());
	}

	@Test
	public void trabajadordetEntregaLasFilasDelArchivo() throws Exception {
		JsonNode data = datosOk(ServicioWeb.get("abm/trabajadordet/41"));
		// Header 41 has exactly two detail rows, returned in insertion order.
		assertEquals(2, data.size());
		assertEquals("11111111-1", data.get(0).path("rutTrabajador").asText());
		assertEquals("22222222-2", data.get(1).path("rutTrabajador").asText());
	}

	@Test
	public void peticionConOriginRecibeCabecerasCorsSinCredenciales() throws Exception {
		// One GET and one POST, both carrying an Origin header, must each get a wildcard allowed
		// origin with credentials set to false.
		for (Respuesta r : new Respuesta[] { ServicioWeb.llamar("GET", "abm/listarchivo", null, "http://portal.example"),
				ServicioWeb.llamar("POST", "uploaddata/pbsrut",
						"[{\"runBeneficiario\":\"11111111\",\"dvBeneficiario\":\"1\"}]", "http://portal.example") }) {
			assertEquals(200, r.status);
			assertEquals("*", r.origen);
			assertEquals("false", r.credenciales);
		}
	}
}
