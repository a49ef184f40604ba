/*
 * Exposes POST endpoints that each replace the whole contents of one table with a JSON list sent
 * by the client. For PbsRut, PbsBenef and BonoMarzo, the code deletes every row through the
 * inherited getService() and then persists the posted entities. For SaldoFavorGab, it first copies
 * GM_SALDO_FAVOR into its history table, then deletes it, then inserts each record with a native
 * SQL statement built from escaped strings. Each outcome is wrapped by the inherited
 * fillResponseWithoutError or fillResponseWithException.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import cl.eldedex.backofficeSV.rest.cxf.exception.ApplicationException;
import cl.eldedex.backofficeSV.rest.model.BonoMarzo;
import cl.eldedex.backofficeSV.rest.model.PbsBenef;
import cl.eldedex.backofficeSV.rest.model.PbsRut;
import cl.eldedex.backofficeSV.rest.model.SaldoFavorGab;

import java.io.IOException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.rs.security.cors.CrossOriginResourceSharing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mounted under "uploaddata"; CORS accepts requests from any origin, but without credentials.
 */
@Path("uploaddata")
@CrossOriginResourceSharing(allowAllOrigins = true, allowCredentials = false)
public class UploadDataService extends BaseRestService {

	private EntityManager entityManager;

	private static final Logger LOG = LoggerFactory.getLogger(UploadDataService.class);

	@POST
	@Path("/pbsrut")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response savePbsRut(List<PbsRut> registros) throws IOException, ApplicationException {
		LOG.info("Invocando post pbsrut - -");

		List<PbsRut> savedPbsRut = null;

		try {
			// result de eliminacion del pbsrut
			boolean result = getService().executeUpdateQuery("DELETE FROM PbsRut");

			// verificamos si se logro la eliminacion de la info
			if (result) {

				LOG.info("Se procede a guardar la informacion en PBS_RUT, cantidad de registros : " + registros.size());

				// procedemos a insertar les registros
				savedPbsRut = getService().persistMultipleEntity(registros);

				LOG.info(savedPbsRut.size() + " Registros guardados correctamente...");

				return fillResponseWithoutError(savedPbsRut.size());

			} else {
				return fillResponseWithoutError(false);
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta :" + ex);
			return fillResponseWithException(ex);
		}
	}

	@POST
	@Path("/pbsbenef")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response savePbsBenef(List<PbsBenef> registros) throws IOException, ApplicationException {
		LOG.info("Invocando post PbsBenef - -");

		List<PbsBenef> savedPbsBenef = null;

		try {
			// result de eliminacion del pbsbenef
			boolean result = getService().executeUpdateQuery("DELETE FROM PbsBenef");

			// verificamos si se logro la eliminacion de la info
			if (result) {

				LOG.info("Se procede a guardar la informacion en PBS_RUT, cantidad de registros : " + registros.size());

				// procedemos a insertar les registros
				savedPbsBenef = getService().persistMultipleEntity(registros);

				LOG.info(savedPbsBenef.size() + " Registros guardados correctamente...");

				return fillResponseWithoutError(savedPbsBenef.size());

			} else {
				return fillResponseWithoutError(false);
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta :" + ex);
			return fillResponseWithException(ex);
		}
	}

	@POST
	@Path("/bonomarzo")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response saveBonoMarzo(List<BonoMarzo> registros) throws IOException, ApplicationException {
		LOG.info("Invocando post BonoMarzo - -");

		List<BonoMarzo> savedBonoMarzo = null;

		try {
			// result de eliminacion del bonomarzo
			boolean result = getService().executeUpdateQuery("DELETE FROM BonoMarzo");

			// verificamos si se logro la eliminacion de la info
			if (result) {

				LOG.info("Se procede a guardar la informacion en BONOMARZO, cantidad de registros : "
						+ registros.size());

				// procedemos a insertar les registros
				savedBonoMarzo = getService().persistMultipleEntity(registros);

				LOG.info(savedBonoMarzo.size() + " Registros guardados correctamente...");

				return fillResponseWithoutError(savedBonoMarzo.size());

			} else {
				return fillResponseWithoutError(false);
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta :" + ex);
			return fillResponseWithException(ex);
		}
	}

	@POST
	@Path("/saldoFavorGab")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response saldoFavorGab(List<SaldoFavorGab> registros) throws IOException, ApplicationException {
		LOG.info("Invocando post SaldoFavorGab - -");

		List<SaldoFavorGab> savedSaldoFavorGab = null;

		try {
			// respaldo y borrado de la tabla actual; sin respaldo no se borra
			boolean resultInsertInto = respaldarTablaGM();
			boolean resultTruncate = resultInsertInto && truncateTablaGM();

			// resultTruncate is already false when the backup failed, so this test requires both
			// steps to have succeeded.
			if (resultInsertInto && resultTruncate) {

				LOG.info("Se procede a guardar la informacion en GM_SALDO_FAVOR, cantidad de registros : "
						+ registros.size() + " -- registros : " + SaldoFavorGab.class.getSimpleName());

				// procedemos a insertar les registros
				Object resultInsert = null;
				for (int i = 0; i < registros.size(); i++) {
					LOG.error("nombreUsuarioCarga" + registros.get(i).getNombreUsuarioCarga());

					LOG.info("nombreUsuarioCarga" + registros.get(i).getNombreUsuarioCarga());

					LOG.info(
							"INSERT INTO GM_SALDO_FAVOR(RUNBENEFICIARIO,DVBENEFICIARIO,MONTOBENEFICIARIO,NOMBREUSUARIOCARGA,FECHACARGAARCHIVO) values("
									+ registros.get(i).getRunBeneficiario() + ",'"
									+ registros.get(i).getDvBeneficiario() + "',"
									+ registros.get(i).getMontoBeneficiario() + ",'"
									+ registros.get(i).getNombreUsuarioCarga() + "',GETDATE())");

					// Run and monto go through quoteSql, so a null becomes an unquoted SQL NULL.
					// Dv and usuario are escaped and then wrapped in quotes here, so a null one is
					// written as the text 'null'. FECHACARGAARCHIVO comes from the database clock
					// through GETDATE().
					resultInsert = getService().executeNativeQuery(
							"INSERT INTO GM_SALDO_FAVOR(RUNBENEFICIARIO,DVBENEFICIARIO,MONTOBENEFICIARIO,NOMBREUSUARIOCARGA,FECHACARGAARCHIVO) values("
									+ quoteSql(registros.get(i).getRunBeneficiario()) + ",'"
									+ escapeSql(registros.get(i).getDvBeneficiario()) + "',"
									+ quoteSql(registros.get(i).getMontoBeneficiario()) + ",'"
									+ escapeSql(registros.get(i).getNombreUsuarioCarga()) + "',GETDATE())");
				}

				LOG.info("resultInsert " + resultInsert);

				// The count reported is the size of the posted list, not a number of rows
				// confirmed by the database.
				return fillResponseWithoutError(registros.size());

			} else {
				return fillResponseWithoutError(false);
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta :" + ex);
			// On an insert failure this deletes whatever this call had inserted so far.
			// truncateTablaGM logs its own errors and returns false, so the error response is
			// still built.
			truncateTablaGM();
			return fillResponseWithException(ex);
		}
	}

	// duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// valor como literal SQL entre comillas, o null sin comillas
	private static String quoteSql(String value) {
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}

	/**
	 * Copies every current GM_SALDO_FAVOR row into GM_SALDO_FAVOR_HISTORICO with a single INSERT
	 * ... SELECT. Any exception is logged and turned into false, so the caller only ever sees a
	 * boolean.
	 */
	private boolean respaldarTablaGM() throws IOException, ApplicationException {
		try {
			String sql = "INSERT INTO GM_SALDO_FAVOR_HISTORICO (RUNBENEFICIARIO, DVBENEFICIARIO, MONTOBENEFICIARIO, NOMBREUSUARIOCARGA, FECHACARGAARCHIVO) "
					+ "SELECT RUNBENEFICIARIO, DVBENEFICIARIO, MONTOBENEFICIARIO, NOMBREUSUARIOCARGA, FECHACARGAARCHIVO FROM GM_SALDO_FAVOR";
			boolean resultInsertInto = getService().executeNativeQuery(sql);

			if (resultInsertInto) {
				LOG.info("Se procede a respaldar la info tabla GM_SALDO_FAVOR");
				return resultInsertInto;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion del respaldo de la tabla GM_SALDO_FAVOR :" + ex);
			return false;
		}
	}

	/**
	 * Removes all rows with a DELETE, not a TRUNCATE. As in respaldarTablaGM, failures come back
	 * as false instead of being thrown.
	 */
	private boolean truncateTablaGM() throws IOException, ApplicationException {
		try {
			boolean resultTruncate = getService().executeNativeQuery("DELETE FROM GM_SALDO_FAVOR");
			if (resultTruncate) {
				LOG.info("Se procede a eliminar la info tabla GM_SALDO_FAVOR");
				return resultTruncate;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion del borrado de la tabla GM_SALDO_FAVOR :" + ex);
			return false;
		}
	}
}
