/*
 * Tests the abm/correocsv/{mail}/{id} endpoint end to end. The endpoint looks for an ABM CSV file
 * on two SFTP servers and mails it as an attachment, reporting 1 when sent, 2 when neither server
 * has the file, and 3 when mail cannot be sent. The SFTP servers run for the whole class. Each
 * test gets empty folders and a new SMTP server whose received messages land as files in CORREO,
 * so assertions read the mail straight from disk.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;

import stubs.SftpStandIn;
import stubs.SmtpStandIn;

public class AbmCorreoCsvTest {

	/**
	 * Requests for id 42 find this file; requests for id 43 find nothing on either server.
	 */
	private static final String ARCHIVO = "ABM_0000000042_76123456-7.csv";
	/**
	 * The received attachment is compared byte for byte with this value, so any change to its
	 * content, CRLF endings included, fails the first test.
	 */
	private static final byte[] CONTENIDO = "rut;nombre\r\n11111111-1;Ana\r\n".getBytes(StandardCharsets.UTF_8);
	/**
	 * All working folders sit under target and are created before the servers start.
	 */
	private static final Path BASE = Paths.get("target", "correocsv");
	private static final Path SFTP1 = BASE.resolve("sftp1");
	private static final Path SFTP2 = BASE.resolve("sftp2");
	private static final Path CORREO = BASE.resolve("correo");

	private static SshServer servidor1;
	private static SshServer servidor2;
	private SMTPServer smtp;

	@BeforeClass
	public static void iniciar() throws Exception {
		ServicioWeb.iniciar();
		// Same port as the SMTP server that limpiar starts before each test.
		System.setProperty("mail.smtp.port", "2525");
		Files.createDirectories(SFTP1);
		Files.createDirectories(SFTP2);
		// Both SFTP servers use the same port on different loopback addresses, and each serves its
		// own folder. Writing the file into one folder or the other decides which server has it.
		servidor1 = SftpStandIn.iniciar("127.0.0.1", 2222, SFTP1);
		servidor2 = SftpStandIn.iniciar("127.0.0.2", 2222, SFTP2);
	}

	@AfterClass
	public static void detener() throws Exception {
		servidor1.stop();
		servidor2.stop();
	}

	@Before
	public void limpiar() throws Exception {
		// Empties every folder so that unicoCorreo's exactly-one count and the zero-mail check
		// only see files from the current test.
		for (Path carpeta : new Path[] { SFTP1, SFTP2, CORREO }) {
			File[] archivos = carpeta.toFile().listFiles();
			// listFiles returns null while a folder does not exist yet, for example CORREO before
			// the first message arrives; the null check skips that folder.
			for (int i = 0; archivos != null && i < archivos.length; i++) {
				Files.delete(archivos[i].toPath());
			}
		}
		// A new SMTP server for each test, because servidorDeCorreoCaidoEntrega3 stops the current
		// one.
		smtp = SmtpStandIn.iniciar("127.0.0.1", 2525, CORREO);
	}

	@After
	public void detenerSmtp() {
		// The stop is skipped when the test already stopped the server itself.
		if (smtp.isRunning()) {
			smtp.stop();
		}
	}

	/**
	 * Calls the endpoint for a fixed recipient and returns the numeric data field. The HTTP status
	 * is 200 even for the outcomes 2 and 3.
	 */
	private static int correocsv(int id) throws Exception {
		ServicioWeb.Respuesta r = ServicioWeb.get("abm/correocsv/ana@example.com/" + id);
		assertEquals(200, r.status);
		return r.json.path("data").asInt();
	}

	/**
	 * Parses the only file in the mail folder as a MIME message. The test fails if there are zero
	 * files or more than one, which also catches a message sent twice.
	 */
	private static MimeMessage unicoCorreo() throws Exception {
		File[] correos = CORREO.toFile().listFiles();
		assertEquals(1, correos.length);
		try (InputStream in = new FileInputStream(correos[0])) {
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
	}

	@Test
	public void enviaElArchivoDelServidor1() throws Exception {
		Files.write(SFTP1.resolve(ARCHIVO), CONTENIDO);
		// A second ABM file for another id sits next to the requested one. If it were picked by
		// mistake, the subject and attachment checks would fail.
		Files.write(SFTP1.resolve("ABM_0000000041_76123456-7.csv"), "otro".getBytes(StandardCharsets.UTF_8));

		assertEquals(1, correocsv(42));

		MimeMessage correo = unicoCorreo();
		assertEquals("ana@example.com", correo.getAllRecipients()[0].toString());
		assertEquals("Archivo - " + ARCHIVO, correo.getSubject());
		// Expected layout: part 0 is the CSV attachment and part 1 is the HTML body.
		Multipart partes = (Multipart) correo.getContent();
		BodyPart adjunto = partes.getBodyPart(0);
		assertEquals(ARCHIVO, adjunto.getFileName());
		assertTrue(adjunto.getContentType().startsWith("text/csv"));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		adjunto.getDataHandler().writeTo(bytes);
		assertArrayEquals(CONTENIDO, bytes.toByteArray());
		BodyPart html = partes.getBodyPart(1);
		assertTrue(html.getContentType().startsWith("text/html"));
		assertTrue(html.getContent().toString().contains("Se adjunta archivo csv : " + ARCHIVO));
	}

	@Test
	public void buscaEnElServidor2SiNoEstaEnEl1() throws Exception {
		// The file exists only on the second server, so the endpoint has to fall back to it and
		// still report 1.
		Files.write(SFTP2.resolve(ARCHIVO), CONTENIDO);

		assertEquals(1, correocsv(42));
		assertEquals("Archivo - " + ARCHIVO, unicoCorreo().getSubject());
	}

	@Test
	public void archivoEnNingunServidorEntrega2() throws Exception {
		Files.write(SFTP1.resolve(ARCHIVO), CONTENIDO);

		// Id 43 matches no file on either server, so the result is 2 and no mail is written.
		assertEquals(2, correocsv(43));
		assertEquals(0, CORREO.toFile().listFiles().length);
		// las sesiones sftp de ambos servidores quedan cerradas
		long limite = System.currentTimeMillis() + 5000;
		// Sessions may close after the response has already arrived, so the combined count is
		// polled every 50 ms for up to 5 s before the final assertion.
		while (servidor1.getActiveSessions().size() + servidor2.getActiveSessions().size() > 0
				&& System.currentTimeMillis() < limite) {
			Thread.sleep(50);
		}
		assertEquals(0, servidor1.getActiveSessions().size() + servidor2.getActiveSessions().size());
	}

	@Test
	public void servidorDeCorreoCaidoEntrega3() throws Exception {
		Files.write(SFTP1.resolve(ARCHIVO), CONTENIDO);
		// With SMTP down the file is still found, but sending fails, which is reported as 3.
		smtp.stop();

		assertEquals(3, correocsv(42));
	}

}
