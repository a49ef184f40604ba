/*
 * Exposes REST endpoints under abm that list uploaded ABM file headers and worker detail rows
 * through the generic service, plus one that mails a CSV file to an address. The mailing path
 * looks on a first SFTP host for a CSV whose name contains the header id zero-padded to ten
 * digits. If it finds none there, it tries a second host, then attaches the bytes to an HTML email
 * sent over SMTP. Hosts, port, credentials and mail settings are read from sv.properties on the
 * classpath on every call. The SFTP lookup passes the matched file name to the mail builder
 * through a per-thread field, so both must run on the same request thread and in that order.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import cl.eldedex.backofficeSV.rest.cxf.exception.ApplicationException;
import cl.eldedex.backofficeSV.rest.model.EncarchivoAbm;
import cl.eldedex.backofficeSV.rest.model.TrabajadorAbmDetalle;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.rs.security.cors.CrossOriginResourceSharing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("abm")
@Api(value = "abm", description = "Operaciones basadas en trabajadorABM")
@CrossOriginResourceSharing(allowAllOrigins = true, allowCredentials = false)
public class AbmService extends BaseRestService {
	

	private static final Logger LOG = LoggerFactory.getLogger(AbmService.class);
	
	// nombre del archivo encontrado, propio de cada peticion (el servicio es uno solo para todas)
	private final ThreadLocal<String> nombreCSV = new ThreadLocal<String>();
	

	/**
	 * Returns every EncarchivoAbm row in the standard envelope; a null list gives 404 and any
	 * exception gives 500 with the message as detail.
	 */
	@GET
	@Path("/listarchivo")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Buscar Area por id", notes = "Retorna listado de archivos subidos a SV-abm.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Se encuentra usuario correctamente."),
			@ApiResponse(code = 401, message = "Usuario no autorizado.") ,
			@ApiResponse(code = 404, message = "No existe registro con la id ingresada."),
			@ApiResponse(code = 400, message = "El id ingresado es semanticamente incorrecto."),
			@ApiResponse(code = 500, message = "Problema interno del servidor.") })
	
	public Response getAllEncarchivo() throws ApplicationException {
		List<EncarchivoAbm> abm = null;
		try {
			LOG.info("Invocando al metodo get list");
			abm = getService().findAll(EncarchivoAbm.class);
			return fillResponseWithoutError(abm);
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta : " + ex);
			return fillResponseWithException(ex);
		}
		
	}
	
	/**
	 * Filters headers by the rutEmpresa property using the path value as given; an empty but
	 * non-null list still yields 200, since only null maps to 404.
	 */
	@GET
	@Path("/encarchivo/{rut}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Buscar Area por id", notes = "Retorna listado de archivos subidos a SV-abm.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Se encuentra usuario correctamente."),
			@ApiResponse(code = 401, message = "Usuario no autorizado.") ,
			@ApiResponse(code = 404, message = "No existe registro con la id ingresada."),
			@ApiResponse(code = 400, message = "El id ingresado es semanticamente incorrecto."),
			@ApiResponse(code = 500, message = "Problema interno del servidor.") })
	
	public Response getEncarchivo(@PathParam("rut") String rut) throws ApplicationException {
		List<EncarchivoAbm> abm = null;
		try {
			LOG.info("Invocando al metodo get list");
			abm = getService().findByProperty(EncarchivoAbm.class, "rutEmpresa",rut);
			return fillResponseWithoutError(abm);
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta : " + ex);
			return fillResponseWithException(ex);
		}
		
	}
	
	
	/**
	 * Returns detail rows whose idEncabezado property equals the path id; the id stays a String
	 * here, so any conversion to the column type is left to the DAO.
	 */
	@GET
	@Path("/trabajadordet/{id}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Buscar listado detalle trabajador por id", notes = "Retorna listado de trabajadores en funcion a archivo SV-abm.")
	@ApiResponses(value = { 
			@ApiResponse(code = 200, message = "Se encuentra usuario correctamente."),
			@ApiResponse(code = 401, message = "Usuario no autorizado.") ,
			@ApiResponse(code = 404, message = "No existe registro con la id ingresada."),
			@ApiResponse(code = 400, message = "El id ingresado es semanticamente incorrecto."),
			@ApiResponse(code = 500, message = "Problema interno del servidor.") })
	
	public Response getTrabajadorAbmDetalle(@PathParam("id") String id) throws ApplicationException {
		List<TrabajadorAbmDetalle> trabajadores = null;
		try {
			LOG.info("Invocando al metodo get list");
			trabajadores = getService().findByProperty(TrabajadorAbmDetalle.class, "idEncabezado", id);
			return fillResponseWithoutError(trabajadores);
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta : " + ex);
			return fillResponseWithException(ex);
		}
}
	
	
	/**
	 * Answers with a numeric outcome in the data field: 1 when the mail was sent, 2 when neither
	 * SFTP host had a matching file, and 3 when building or sending the mail failed; other
	 * exceptions give a 500 envelope.
	 */
	@GET
	@Path("/correocsv/{correo}/{idEncabezado}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public Response sendCorreoCSV(@PathParam("correo") String correo, @PathParam("idEncabezado") int idEncabezado) throws ApplicationException{
		
		 InputStream archivo = null;
		try {
			 
			LOG.info("Se procede a obtener el archivo csv con el id "+idEncabezado);
			
			// se busca el archivo en el primer servidor sftp y, si no esta, en el segundo
			archivo = buscarArchivoSftp1(idEncabezado);
			// The first lookup catches its own connection errors and returns null, so a failing
			// first host still falls through to the second; errors on the second host are rethrown
			// and end in the 500 branch.
			if(archivo == null) {
				archivo = buscarArchivoSftp2(idEncabezado);
				if(archivo == null) {
					return fillResponseWithoutError(2);
				}
			}
			

			LOG.info("Se procede a invocar al metodo enviar correo con el correo "+correo);
			int envio =  enviarCorreo(correo,archivo);
			
			// enviarCorreo returns 2 on a MessagingException or IOException, which is mapped here
			// to outcome 3.
			if(envio == 2) {
				return fillResponseWithoutError(3);
			}
			else return fillResponseWithoutError(1);
			
			
		} catch (Exception ex) {
			LOG.error("Error en la ejecucion de la consulta : " + ex);
			return fillResponseWithException(ex);
		}
		
}
	
	/**
	 * Opens a password-authenticated SFTP session to ip_sftp_1, lists the CSV files and returns a
	 * matching file's contents as an in-memory stream; returns null when nothing matches or when
	 * any error occurs, which is only logged.
	 */
	private InputStream buscarArchivoSftp1(int id) throws Exception {
		// id rellenado con ceros a la izquierda hasta 10 digitos
		String csv ="";
		String idstr = String.valueOf(id);
		// Example: id 42 has two digits, so eight zeros are prepended, giving 0000000042; an id of
		// ten digits gets no padding.
		for(int i=0;i< (10-idstr.length()) ;i++) {
			csv += "0";
		}
		String idcsv = csv + idstr;
		Properties prop = new Properties();
		InputStream archivo = null;
		InputStream input = AbmService.class.getClassLoader().getResourceAsStream("sv.properties");
		try {
			prop.load(input);
		} finally {
			input.close();
		}
		String host = prop.getProperty("ip_sftp_1");
	    int port=Integer.parseInt(prop.getProperty("ftp_port"));
	    String user = prop.getProperty("ftp_user");
	    String pass = prop.getProperty("ftp_pass");
	   
		JSch jsch = new JSch();
		Session session = null;
	    try {
	        session = jsch.getSession(user, host, port);
	        session.setConfig("StrictHostKeyChecking", "no");
	        session.setPassword(pass);
	        session.connect();
	        Channel channel = session.openChannel("sftp");
	        ChannelSftp sftp = (ChannelSftp)channel;
	        sftp.connect();
	        // The glob lists only names ending in .csv in the directory the SFTP session starts
	        // in.
	        Vector <LsEntry> list = sftp.ls("*.csv");
	        	for (LsEntry entry : list) {
	        		// The match is a substring test and the loop does not stop at the first hit,
	        		// so when several names contain the id, the last one listed supplies both the
	        		// returned bytes and the stored name.
	        		if(entry.getFilename().contains(idcsv)) {
	        		// se lee completo, porque la sesion se cierra al terminar
	        		try (InputStream remoto = sftp.get(entry.getFilename())) {
	        			archivo = new ByteArrayInputStream(remoto.readAllBytes());
	        		}
	        		// Stores the name for enviarCorreo, which reads it on the same thread for the
	        		// subject, the body text and the attachment name.
	        		nombreCSV.set(entry.getFilename());
	        		}
	            }
	       
	    } catch (Exception e) {
	        LOG.info("Excepcion : " + e);
	    } finally {
	    	if (session != null) session.disconnect();
	    }
		return archivo;
	}
	
	/**
	 * Same lookup as buscarArchivoSftp1 but against ip_sftp_2, except that any exception is logged
	 * and rethrown instead of producing a null result.
	 */
	private InputStream buscarArchivoSftp2(int id) throws Exception {
		// id rellenado con ceros a la izquierda hasta 10 digitos
		String csv ="";
		String idstr = String.valueOf(id);
		for(int i=0;i< (10-idstr.length()) ;i++) {
			csv += "0";
		}
		String idcsv = csv + idstr;
		Properties prop = new Properties();
		InputStream archivo = null;
		InputStream input = AbmService.class.getClassLoader().getResourceAsStream("sv.properties");
		try {
			prop.load(input);
		} finally {
			input.close();
		}
		String host = prop.getProperty("ip_sftp_2");
	    int port=Integer.parseInt(prop.getProperty("ftp_port"));
	    String user = prop.getProperty("ftp_user");
	    String pass = prop.getProperty("ftp_pass");
	   
		JSch jsch = new JSch();
		Session session = null;
	    try {
	        session = jsch.getSession(user, host, port);
	        session.setConfig("StrictHostKeyChecking", "no");
	        session.setPassword(pass);
	        session.connect();
	        Channel channel = session.openChannel("sftp");
	        ChannelSftp sftp = (ChannelSftp)channel;
	        sftp.connect();
	        Vector <LsEntry> list = sftp.ls("*.csv");
	        	for (LsEntry entry : list) {
	        		if(entry.getFilename().contains(idcsv)) {
	        		// se lee completo, porque la sesion se cierra al terminar
	        		try (InputStream remoto = sftp.get(entry.getFilename())) {
	        			archivo = new ByteArrayInputStream(remoto.readAllBytes());
	        		}
	        		nombreCSV.set(entry.getFilename());
	        		}
	            }
	       
	    } catch (Exception e) {
	        LOG.info("Excepcion : " + e);
	        throw e;
	    } finally {
	    	if (session != null) session.disconnect();
	    }
		return archivo;
	}
	
	/**
	 * Builds a multipart message whose attachment is the given stream as text/csv, named after the
	 * stored file name, followed by an HTML body, and sends it through the SMTP host from
	 * sv.properties; returns 1 on success and 2 on a mail or read error.
	 */
	public int enviarCorreo(String mail, InputStream file) throws IOException
	{
		LOG.info("Invocando enviar correo ");
		Properties prop = new Properties();
		InputStream input = AbmService.class.getClassLoader().getResourceAsStream("sv.properties");
		try {
			prop.load(input);
		} finally {
			input.close();
		}
		
		String to = mail;
		
		String from = prop.getProperty("mail_from");
		String host = prop.getProperty("mail_host");
		// System properties are changed in place, so mail.smtp.host is set for the whole JVM, and
		// Session.getDefaultInstance returns the JVM-wide default session, created from the
		// properties passed on its first call.
		Properties properties = System.getProperties();
        properties.setProperty("mail.smtp.host", host);
        javax.mail.Session session = javax.mail.Session.getDefaultInstance(properties);
        
        try
        {
        	MimeMessage message = new MimeMessage(session);
  		  	message.setFrom(new InternetAddress(from));
            message.addRecipient(Message.RecipientType.TO,new InternetAddress(to));
            message.setSubject("Archivo - "+nombreCSV.get());
            
            String msg = "<br><p><font color='#ED7D31' face=\"Helvetica\">Reporte alta masiva trabajadores</font></p>";
            msg += "<h2><font color='#0070C0' face=\"Helvetica\">Detalle de trabajadores cargados.</font></h2>";
            msg += "<p><font face=\"Helvetica\">Se adjunta archivo csv : "+nombreCSV.get()+"</font></p>";
	
    		Multipart multipart = new MimeMultipart();
    			
    	        BodyPart attachBodyPart = new MimeBodyPart();
    	        String fileName = nombreCSV.get();
    	            
    	        
    	        // ByteArrayDataSource reads the whole stream at this point, which is where the
    	        // IOException handled below can arise.
    	        ByteArrayDataSource dataSource = new ByteArrayDataSource(file,"text/csv");   	           
    	        attachBodyPart.setDataHandler(new DataHandler(dataSource));
    	        attachBodyPart.setFileName(fileName);
    	        multipart.addBodyPart(attachBodyPart);
    	            	
    		// The attachment part was added first, so the HTML text is the second part of the
    		// multipart.
    		BodyPart htmlBodyPart = new MimeBodyPart();
    	    htmlBodyPart.setContent(msg, "text/html");
    	 	multipart.addBodyPart(htmlBodyPart);
    	    message.setContent(multipart);
    	    
    	 	Transport.send(message);
            LOG.info("Correo enviado correctamente....");
            
          
        }
        catch (MessagingException mex)
        {   
            LOG.info("error :::: "+mex);
        	mex.printStackTrace();
        	return 2;
        }
        catch (IOException e) {
        	LOG.info("IOexception: "+e);
			e.printStackTrace();
			return 2;
		}
        return 1;
			
		
		
	}

}
