/*
 * Runs a console program's main method with System.out redirected into a buffer, then checks the
 * captured text. One test looks for the Clase3 password-hash line. The other runs ClaseDateTime
 * under a fixed default time zone and matches its lines with a regex.
 */
package cl.eldedex.backofficeSV.rest.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import cl.eldedex.backofficeSV.rest.cxf.service.ClaseDateTime;

public class ProgramasDeConsolaTest {

	interface Programa {
		void main() throws Exception;
	}

	/**
	 * Replaces System.out with a UTF-8 buffer and restores the original in finally, even if main
	 * throws, so later output goes back to the console.
	 */
	static String salidaDe(Programa programa) throws Exception {
		PrintStream salida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream();
		System.setOut(new PrintStream(capturada, true, "UTF-8"));
		try {
			programa.main();
		} finally {
			System.setOut(salida);
		}
		return capturada.toString("UTF-8");
	}

	@Test
	public void clase3MuestraElHashDeLaClave() throws Exception {
		String salida = salidaDe(() -> Clase3.main(new String[0]));
		assertTrue(salida.contains("End hashCred(String)->::" + LdapOper.getInstance().hashPassword("CHANGE_ME")));
	}

	@Test
	public void claseDateTimeMuestraLasHorasEnReloj24YZonas() throws Exception {
		TimeZone local = TimeZone.getDefault();
		int horaUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// If the UTC hour is 10, then (42 - 10) % 24 = 8, and GMT+8 puts local time at 18.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (42 - horaUtc) % 24));  // hora local 18, que un reloj de 12 horas escribe 06
		String salida;
		try {
			salida = salidaDe(() -> ClaseDateTime.main(new String[0]));
		} finally {
			// The original default zone is restored here so that later tests are not affected.
			TimeZone.setDefault(local);
		}
		// The pattern 1[89] also accepts 19, in case the hour passes between the zone calculation
		// and the print. (?s) lets .* match across newlines.
		assertTrue(salida, salida.matches("(?s)date \\d\\d-\\d\\d-\\d{4} 1[89]:.*\nGMT .* \\+0000\nGMT\\+4 .* \\+0400\n"
				+ "utc .* \\+0000\nusing calendar .* GMT\\+04:00\n"));
	}
}
