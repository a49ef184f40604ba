/*
 * Tests the uploaddata endpoints, which load a posted JSON list into a table. For pbsrut, pbsbenef
 * and bonomarzo the load replaces whatever the table held, and data returns the number of rows
 * loaded. For saldoFavorGab the previous load is first moved into the history table; if that
 * backup cannot be made, the endpoint answers false and leaves the current rows untouched. A
 * database error produces a 500 envelope with null data.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.eldedex.backofficeSV.rest.cxf.service.ServicioWeb.Respuesta;

public class UploadDataServiceTest {

	/**
	 * Two rows, one with check digit K, reused for the two tables that only have RUN and check
	 * digit.
	 */
	private static final String DOS_RUT = "[{\"runBeneficiario\":\"11111111\",\"dvBeneficiario\":\"1\"},"
			+ "{\"runBeneficiario\":\"22222222\",\"dvBeneficiario\":\"K\"}]";

	@BeforeClass
	public static void iniciar() throws Exception {
		ServicioWeb.iniciar();
	}

	/** Carga dos filas sobre una tabla con una fila previa y revisa que solo queden las nuevas. */
	private static void reemplaza(String ruta, String tabla, String cuerpo, String... esperadas) throws Exception {
		// An old row is inserted first, so the test proves the upload removes earlier contents
		// instead of only adding to them.
		ServicioWeb.sql("INSERT INTO dbo." + tabla + "(RUNBENEFICIARIO, DVBENEFICIARIO) VALUES ('99999999', '9')");
		Respuesta r = ServicioWeb.post(ruta, cuerpo);
		assertEquals(200, r.status);
		// data carries the count of rows loaded, 2 for every call in this class.
		assertEquals(esperadas.length, r.json.path("data").asInt());
		assertEquals(Arrays.asList(esperadas),
				ServicioWeb.filas("SELECT RUNBENEFICIARIO, DVBENEFICIARIO"
						+ (tabla.equals("BONOMARZO") ? ", MONTOBENEFICIARIO" : "") + " FROM dbo." + tabla + " ORDER BY RUNBENEFICIARIO"));
	}

	@Test
	public void pbsrutReemplazaLaTabla() throws Exception {
		reemplaza("uploaddata/pbsrut", "PBS_RUT", DOS_RUT, "11111111|1", "22222222|K");
	}

	@Test
	public void pbsbenefReemplazaLaTabla() throws Exception {
		reemplaza("uploaddata/pbsbenef", "PBS_BENEF", DOS_RUT, "11111111|1", "22222222|K");
	}

	@Test
	public void bonomarzoReemplazaLaTabla() throws Exception {
		reemplaza("uploaddata/bonomarzo", "BONOMARZO",
				"[{\"runBeneficiario\":\"11111111\",\"dvBeneficiario\":\"1\",\"montoBeneficiario\":\"50000\"},"
						+ "{\"runBeneficiario\":\"22222222\",\"dvBeneficiario\":\"K\",\"montoBeneficiario\":\"75000\"}]",
				"11111111|1|50000", "22222222|K|75000");
	}

	@Test
	public void saldoFavorGabRespaldaLaCargaAnterior() throws Exception {
		// Both tables are emptied so that the history ends up holding only what this test moves
		// into it.
		ServicioWeb.sql("DELETE FROM dbo.GM_SALDO_FAVOR", "DELETE FROM dbo.GM_SALDO_FAVOR_HISTORICO");
		Respuesta primera = ServicioWeb.post("uploaddata/saldoFavorGab",
				"[{\"runBeneficiario\":\"11111111\",\"dvBeneficiario\":\"1\",\"montoBeneficiario\":\"1000\",\"nombreUsuarioCarga\":\"ana\"}]");
		assertEquals(1, primera.json.path("data").asInt());
		// The uploader name contains an apostrophe, so a 200 response with both rows stored shows
		// the value reached the database intact.
		Respuesta segunda = ServicioWeb.post("uploaddata/saldoFavorGab",
				"[{\"runBeneficiario\":\"22222222\",\"dvBeneficiario\":\"K\",\"montoBeneficiario\":\"2000\",\"nombreUsuarioCarga\":\"O'Brien\"},"
						+ "{\"runBeneficiario\":\"33333333\",\"dvBeneficiario\":\"3\",\"montoBeneficiario\":\"3000\",\"nombreUsuarioCarga\":\"O'Brien\"}]");
		assertEquals(200, segunda.status);
		assertEquals(2, segunda.json.path("data").asInt());

		// FECHACARGAARCHIVO IS NOT NULL renders as TRUE, which checks that a load date was set
		// without depending on its value.
		List<String> actual = ServicioWeb.filas("SELECT RUNBENEFICIARIO, DVBENEFICIARIO, MONTOBENEFICIARIO, NOMBREUSUARIOCARGA,"
				+ " FECHACARGAARCHIVO IS NOT NULL FROM dbo.GM_SALDO_FAVOR ORDER BY RUNBENEFICIARIO");
		assertEquals(Arrays.asList("22222222|K|2000|O'Brien|TRUE", "33333333|3|3000|O'Brien|TRUE"), actual);
		// The first load's single row now sits in the history table, while the current table holds
		// only the second load's two rows.
		assertEquals(Arrays.asList("11111111|1|1000|ana|TRUE"), ServicioWeb.filas("SELECT RUNBENEFICIARIO, DVBENEFICIARIO,"
				+ " MONTOBENEFICIARIO, NOMBREUSUARIOCARGA, FECHACARGAARCHIVO IS NOT NULL FROM dbo.GM_SALDO_FAVOR_HISTORICO"));
	}

	@Test
	public void saldoFavorGabSinRespaldoNoBorraLaCargaAnterior() throws Exception {
		// Renaming the history table away makes the backup step fail, so the pre-existing row must
		// survive and data must be false.
		ServicioWeb.sql("DELETE FROM dbo.GM_SALDO_FAVOR",
				"INSERT INTO dbo.GM_SALDO_FAVOR(RUNBENEFICIARIO, DVBENEFICIARIO) VALUES ('11111111', '1')",
				"ALTER TABLE dbo.GM_SALDO_FAVOR_HISTORICO RENAME TO GM_SALDO_FAVOR_HISTORICO_FUERA");
		Respuesta r;
		try {
			r = ServicioWeb.post("uploaddata/saldoFavorGab",
					"[{\"runBeneficiario\":\"22222222\",\"dvBeneficiario\":\"K\",\"montoBeneficiario\":\"2000\",\"nombreUsuarioCarga\":\"ana\"}]");
		} finally {
			ServicioWeb.sql("ALTER TABLE dbo.GM_SALDO_FAVOR_HISTORICO_FUERA RENAME TO GM_SALDO_FAVOR_HISTORICO");
		}
		assertEquals(200, r.status);
		assertEquals("false", r.json.path("data").asText());
		assertEquals(Arrays.asList("11111111|1"), ServicioWeb.filas("SELECT RUNBENEFICIARIO, DVBENEFICIARIO FROM dbo.GM_SALDO_FAVOR"));
	}

	@Test
	public void errorDeBaseDeDatosEntregaElErrorInterno() throws Exception {
		// A two-character check digit is rejected by the database, and the endpoint answers 500
		// with error code SYS-500-PB and null data.
		Respuesta r = ServicioWeb.post("uploaddata/pbsrut", "[{\"runBeneficiario\":\"11111111\",\"dvBeneficiario\":\"KK\"}]");
		assertEquals(500, r.status);
		assertEquals(500, r.json.path("response").path("http_code").asInt());
		assertEquals("SYS-500-PB", r.json.path("response").path("error").path("code").asText());
		assertTrue(r.json.path("data").isNull());
	}
}
