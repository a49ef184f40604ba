package cl.eldedex.backofficeSV.rest.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import cl.eldedex.backofficeSV.rest.cxf.service.ClaseDateTime;

public class ProgramasDeConsolaTest {

	interface Programa {
		void main() throws Exception;
	}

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
	public void claseDateTimeMuestraLaHoraUtc() throws Exception {
		String salida = salidaDe(() -> ClaseDateTime.main(new String[0]));
		assertTrue(salida, salida.matches("(?s)date .*\nGMT \\d\\d-\\d\\d-\\d{4} .* \\+0000\n.*utc .*using calendar .*"));
	}
}
