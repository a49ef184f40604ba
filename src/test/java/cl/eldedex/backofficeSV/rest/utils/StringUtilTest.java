/*
 * Checks StringUtil helpers against fixed inputs. The inputs cover reversible encryption, RUT
 * formatting and cleaning, email masking, CSV rows, accent removal, placeholder substitution and
 * serialization round trips.
 */
package cl.eldedex.backofficeSV.rest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void encriptaYDesencriptaUnValor() {
		String encriptado = StringUtil.getStringValueEncriptado("12.345.678-9");

		assertNotEquals("12.345.678-9", encriptado);
		// The encrypted form must differ from the plain Base64 of the text's UTF-8 bytes.
		assertNotEquals(Base64.getEncoder().encodeToString("12.345.678-9".getBytes(StandardCharsets.UTF_8)), encriptado);
		assertEquals("12.345.678-9", StringUtil.getStringValue(encriptado));
	}

	@Test
	public void textoNoEncriptadoVuelveSinCambios() {
		// Text that is not in encrypted form comes back unchanged rather than failing.
		assertEquals("no-encriptado", StringUtil.getStringValue("no-encriptado"));
	}

	@Test
	public void formateaYLimpiaRut() {
		assertEquals("12.345.678-9", StringUtil.rutFormat("12345678-9"));
		assertEquals("7.654.321-K", StringUtil.rutFormat("7654321K"));
		assertEquals("123456789", StringUtil.removeRutFormat(" 12.345.678-9 "));
		assertEquals("12345678-9", StringUtil.putRutWithDash("12.345.678-9"));
		assertEquals("12345678-9", StringUtil.addGuion("123456789"));
		assertEquals("123456789", StringUtil.removeDash("12345678-9"));
		// For "76123456-7-123456789", the expected result is the part after the second dash.
		assertEquals("123456789", StringUtil.getUserPerson("76123456-7-123456789"));
	}

	@Test
	public void enmascaraCorreoYArmaCsv() {
		// The surrounding spaces are trimmed, the first two characters of "ana.rojas" are kept,
		// and its other seven are replaced with x before the domain.
		assertEquals("anxxxxxxx@example.com", StringUtil.getEmailCodificado(" ana.rojas@example.com "));
		// Every field is followed by ';' and every row ends with CRLF, so a one-field row still
		// gets a trailing semicolon.
		assertEquals("a;b;\r\nc;\r\n", new StringUtil().convertToCSV(Arrays.asList(new String[] { "a", "b" }, new String[] { "c" })));
		// Letters with diacritics lose their marks, and the result is upper case.
		assertEquals("GONCALVES GSTRINHSKYN", StringUtil.removeSpecialCharacter("Gonçalves ĠŠŤŔĬŃĤŜĶŶŇ"));
	}

	@Test
	public void sustituyeValoresComoTexto() {
		HashMap<String, String> valores = new HashMap<String, String>();
		valores.put("{monto}", "$1.000");
		assertEquals("Total: $1.000", new StringUtil().substituteString("Total: {monto}", valores));
	}

	@Test
	public void serializaYVuelve() throws Exception {
		String texto = StringUtil.serializeWithEncode(Arrays.asList("uno", "dos"));
		assertEquals(Arrays.asList("uno", "dos"), StringUtil.deserializeFromStringEncode(texto));
		// Round trips through both serialization paths must preserve the list, including the
		// non-ASCII ñ.
		assertEquals(Arrays.asList("Peña"), StringUtil.deserialize(StringUtil.serialize(Arrays.asList("Peña"))));
	}
}
