package cl.eldedex.backofficeSV.rest.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Clase central de funciones utiles de basico tratamiento de Strings.
 */
public class StringUtil {
	/**
	 * Constante que representa el valor caracter x .
	 */
	private static final String STRING_X = "x";
	
	/**
	 * Constante que representa el valor caracter @ .
	 */
	private static final String STRING_ARROBA = "@";
	
	/**
	 * Constante que representa el valor caracter : .
	 */
	private static final String STRING_DOUBLE_DOT = ":";
	
	/**
	 * Constante que representa los caracteres especiales a eliminar.
	 */
	private static final String REGEX_SPECIAL_CHARACTERS = "([?=[].´`\\^_\\[+&|!(){}^\"~*?:\\\\-]])";
	/**
	 * Constante que representa el valor caracter . .
	 */
	public static final String STRING_DOT = ".";
	
	/**
	 * Constante que representa el valor caracter - .
	 */
	public static final String STRING_DASH = "-";
	
	/**
	 * Constante CRLF.
	 */
	private static final String STRING_CRLF = "\r\n";
	
	/**
	 * Constante del guion.
	 */
	private static final String DASH_DELIMITER = "-";

	/** Referencia sin acento */
	private static final String STG_ASCII = "AAAAEEEIIIIOOOUUUUNCGSTRINHSKYN"; 
	
	/** Referencia con acento */
	private static final String STG_ORIGINAL = "ÂÁÀÄÉÈËÍÌÏĨÓÒÖÚÙÜŮÑÇĠŠŤŔĬŃĤŜĶŶŇ";
	
	/**
	 * Constante en blanco.
	 */
	public static final String STRING_BLANK = "";
	
	/**
	 * Logger de la clase.
	 */
	private static Logger logger = Logger.getLogger(StringUtil.class);
	
	
	/**
	 * Metodo encargado de formatear los registros en formato CSV.
	 * @param registros es la lista con los registros
	 * @return texto CSV con los registros separados por ";" y una linea por registro.
	 */	
	public String convertToCSV(List<String[]> registros){
        StringBuilder documentText = new StringBuilder();
    	for ( int i = 0; i < registros.size(); i++ ) {
            String data[] = registros.get(i);
            for ( int j = 0; j < data.length; j++ ){
          	  // Every field, including the last, is followed by ";" and each row ends with CRLF,
          	  // so {"a","b"} gives "a;b;\r\n".
          	  documentText.append(data[j]);
              documentText.append(";");
            }
            documentText.append(StringUtil.STRING_CRLF);
        }
       	return documentText.toString();
    }
	
	 /**
	  * Serializa un objeto a String.
	  * 
	  * @param obj
	  *            Objeto a serializar
	  * @return Objeto serializado como String
	  * @throws IOException
	  *             Exception IOException
	  */
	 public static String serialize(Object obj) throws IOException {
		 ByteArrayOutputStream bs = new ByteArrayOutputStream();
		 ObjectOutputStream objStream = new ObjectOutputStream(bs);
		 objStream.writeObject(obj);
		 // ISO-8859-1 maps each byte 0-255 to exactly one char, so the bytes come back unchanged
		 // only when deserialize decodes with this same charset.
		 String str = bs.toString("ISO-8859-1");
		 objStream.close();
		 bs.close();
		 return str;
	 }
	 
	 /**
	 * serializa un objeto en formato Base64 a String.
	 * @param obj
	 * @return
	 * @throws IOException
	 */
	public static String serializeWithEncode(Object obj) throws IOException{
		
		String resp = null;
		ByteArrayOutputStream binaryData = null;
		ObjectOutputStream objStream = null;
		
		try {
			binaryData = new ByteArrayOutputStream();
			objStream = new ObjectOutputStream(binaryData);
			
			objStream.writeObject(obj);
			// The flush pushes the bytes the object stream still holds into binaryData, so
			// toByteArray sees the whole stream.
			objStream.flush();
			
			resp = Base64.encodeBase64String(binaryData.toByteArray());
		} finally{
			if (binaryData != null){binaryData.close();}
			if (objStream != null){objStream.close();}
		}
		
		return resp;
	}
	 
	/**
	 * Indica si un String es nulo o vacio.
	 * @param value String a revisar
	 * @return true si es nulo o de largo cero
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
	
	/**
	 * Formatea un String Rut a la forma XX.XXX.XXX-X.
	 * @param rut1 Rut a formatear
	 * @return rut formateado
	 */
	
	public static  String rutFormat(String rut1) {
		
		String rutFinal = "";
		
		// Null or empty input returns "".
		if (!(rut1 == null || rut1.isEmpty())) {
			
			String[] partesRut = new String[5];
			String rut = removeRutFormat(rut1);
			
			// A 9-char core is split 2-3-3-1, so "123456789" becomes "12.345.678-9". An 8-char
			// core is split 1-3-3-1.
			if (rut.length() == 9) {
				partesRut[0] = rut.substring(0, 2);
				partesRut[1] = rut.substring(2, 5);
				partesRut[2] = rut.substring(5, 8);
				partesRut[3] = rut.substring(8, 9);
			}
			if (rut.length() == 8) {
				partesRut[0] = rut.substring(0, 1);
				partesRut[1] = rut.substring(1, 4);
				partesRut[2] = rut.substring(4, 7);
				partesRut[3] = rut.substring(7, 8);
			}
			
			// un largo que no es de rut se devuelve como viene
			rutFinal = partesRut[0] == null ? rut1 : new StringBuffer().append(partesRut[0]).append(StringUtil.STRING_DOT).append(partesRut[1]).append(StringUtil.STRING_DOT).append(partesRut[2])
					.append(STRING_DASH).append(partesRut[3]).toString();
		}
		
		return rutFinal ;
	}
	
    /**
     * Metodo que obtiene un String a partir de un InputStream
     * @return String con el contenido leido, sin saltos de linea
     */
    public String getString(InputStream is) throws Exception {

    	String str;
        String retorno = new String();

        try {

            BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            while ((str = in.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                retorno += str;

            }
        } catch (Exception ex) {
        	retorno=null;
        	throw ex;
        }
        return retorno;
    }
	
    /**
     * Metodo estatico que invoca un metodo instanciado y
     * que es capaz de obtener un String desde un InputStream.
     * 
     * @param InputStream is
     * @return
     * @throws Exception
     */
	public static String getStringFromInputStream(InputStream is)throws Exception{
	
		// getString is an instance method, so a new instance is created just to call it.
		return new StringUtil().getString(is);
	}
	

	/**
	 * Metodo para realizar un reemplazo de una subcadena HTML por informacion provista en un HashMap.
	 * @param str La subcadena.
	 * @param parameterMap El HashMap con los datos.
	 * @return Nueva subcadena con los datos en el formato definido.
	 */
	public String substituteString( String str, HashMap<String,String> parameterMap ){
		String value = null;
		for (String aKey : parameterMap.keySet()) {
			value = parameterMap.get( aKey );
			if(value == null){
				value = "";
			}
			// Keys are replaced in HashMap order, which is not fixed, so the result can depend on
			// that order when a key contains another key or a value contains a key. Null values
			// become "".
			str  = str.replace ( aKey, value );
		}
		return str;
	}
	
	/**
	 * Metodo que se encarga de formatear el rut con guion.
	 * @param rut
	 * @return rut formateado.
	 */
	public static String addGuion(String rut){
		
		String part1;
		String part2;
		
		if(rut != null && !StringUtil.STRING_BLANK.equals(rut)){
			
			// The last char is taken as the check digit, so "123456789" becomes "12345678-9".
			part1 = rut.substring(0,rut.length() - 1);
			part2 = rut.substring(rut.length() - 1, rut.length());
			
			return part1 + StringUtil.STRING_DASH + part2;
		}else{
			return StringUtil.STRING_BLANK;
		}
		
	}
	
	
	/**
	 * Convierte el String Base64 en un objeto.
	 * @param base64String String Base64
	 * @return objeto de tipo T
	 * @throws Exception exception
	 */
	public static <T> T deserializeFromStringEncode(String base64String) throws Exception{
		
		T resp = null;
		ByteArrayInputStream is = null;
		ObjectInputStream in = null;
		
		try {
			
			byte[] decodeBase64 = Base64.decodeBase64(base64String);
			is = new ByteArrayInputStream(decodeBase64);
			in = new ObjectInputStream(is);
			
			// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
			// assigns the result, not here.
			resp = (T) in.readObject();
		} finally{
			if (is != null){is.close();}
			if (in != null){in.close();}
		}
	
		return resp;
	}
	 
	 /**
	  * Convierte el String en un objeto.
	  * 
	  * @param String str
	  * @return Objeto deserializado
	  * @throws IOException
	  * @throws ClassNotFoundException 
	  */
	 public static Object deserialize(String str) throws IOException, ClassNotFoundException {
		
		 // The charset must match serialize, so that each char turns back into the byte it came
		 // from.
		 ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		 ObjectInputStream in = new ObjectInputStream(is);
		 
		 Object obj = in.readObject();
		 
		 in.close();
		 is.close();
		 
		 return obj;
	 }
	 
	 /**
	  * Obtiene el stack trace de un Throwable como String.
	  * 
	  * @param throwable
	  * @return stack trace en texto.
	  */
	 public static String getStackTrace(Throwable throwable) {
			
		 StringWriter sw = null;
		 PrintWriter pw = null;
			
		 try {
				
			 sw = new StringWriter ();
			 pw = new PrintWriter (sw, true);
			 throwable.printStackTrace (pw);
				

			 return sw.getBuffer ().toString ();
		 }
		 finally {
				
			 try {
				 if (sw != null) sw.close ();
				 if (pw != null) pw.close ();
				} 
			catch (IOException ignore) {}
		 }
	 }
	 
	 /**
	  * Metodo que se encarga de formatear un tipo de credito para mostrar en el email y correspondencia.
	  * 
	  * @param tipoCredito
	  * @return tipo de credito formateado en string.
	  */
	 public static String getHtmlTildes(String tipoCredito){
		 
		 String[] arregloOriginal = {"á","é","í","ó","ú","Á","É","Í","Ó","Ú"};
		 String[] arregloDestino  = {"&#225;","&#233;","&#237;","&#243;","&#250;","&Aacute;","&Eacute;","&Iacute;","&Oacute;","&Uacute;"};
		 
		 for(int i = 0; i < arregloOriginal.length; i++){
			 // replaceAll reads the first argument as a regex, but these letters have no special
			 // meaning there, so they are matched literally. Lowercase letters become numeric
			 // references and uppercase letters become named entities.
			 tipoCredito = tipoCredito.replaceAll(arregloOriginal[i], arregloDestino[i]);
		 }
		 
		 return tipoCredito;
	 }
	 
	/**
	 * Metodo que devuelve el String desencriptado de un String dado.
	 * Si hay ocurre exception devuelve el parametro recibido.
	 * @param value String a desencriptar.
	 * @return Desencriptado del valor recibido.
	 */
	 public static String getStringValue(String value) {
		 String valor = value;
		 if (valor != null) {
			 try {
				 // If decrypting fails, the input is returned unchanged, so a caller cannot tell a
				 // decrypted value from the original text.
				 valor = EncrypterUtil.decrypt(value);
			 } catch (Exception ex) {
				 logger.error("Exception in getStringValue", ex);
				 valor = value;
			 }
		 }
		 
		 return valor;
	 }
	 
	/**
	 * Metodo que devuelve el String encriptado de un String dado.
	 * Si hay ocurre exception devuelve el parametro recibido.
	 * @param value String a encriptar.
	 * @return encriptado del valor recibido.
	 */
	public static String getStringValueEncriptado(String value) {
	
		String valor = value;
		
		if (valor != null) {
		
			try {
				// If encrypting fails, the input is returned unchanged.
				valor = EncrypterUtil.encrypt(value);
			} catch (Exception ex) {
				logger.error("Exception in getStringValueEncriptado", ex);
				valor = value;
			}
		}
		 
		return valor;
	}
	
	/**
	 * Metodo que se encarga de eliminar todo formato de rut y devuelve el core del rut.
	 * @param rut
	 * @return rut modificado.
	 */
	public static String removeRutFormat(String rut){
		
		if(rut != null){
			
			// Splitting on "." drops every dot, and the loop below removes every dash, so
			// "12.345.678-9" becomes "123456789". Other chars are kept, and spaces are trimmed
			// only at the ends. Null gives "".
			StringTokenizer st = new StringTokenizer(rut.trim(),StringUtil.STRING_DOT);
			StringBuffer sb = new StringBuffer(0);
			int index;
			
			while(st.hasMoreElements()){
				
				sb.append(st.nextElement());
			}
			
			index = sb.indexOf(DASH_DELIMITER);
			
			while(index > -1){
				
				sb.delete(index, index + 1);
				index = sb.indexOf(DASH_DELIMITER);
			}
			
			rut = sb.toString();
		}else{
			rut = StringUtil.STRING_BLANK;
		}
		
		return rut;
	}
	
	/**
	 * Metodo que se encarga de transformar un correo electronico en forma codificada.
	 * 
	 * @param eMail
	 * @return correo electronico codificado.
	 */
	public static String getEmailCodificado(String eMail){
		
		StringBuffer emailCodificado = new StringBuffer(0);
		
		if(eMail != null && !eMail.trim().isEmpty()){
			
			eMail = eMail.trim();
			
			for(int a = 0; a < eMail.length(); a++){
				
				char letra = eMail.charAt(a);
				
				// Everything from the first '@' is copied as is, so the domain is never masked.
				if(letra == '@' ){
					
					emailCodificado.append(eMail.substring(a));
					break;				
				}else{
					emailCodificado.append(letra);
				}
			}
			
			if(emailCodificado.indexOf(STRING_ARROBA) > -1){
				
				String usuario,dominio, nusuarioCod,restoNusuario; 
				
				String [] partes = emailCodificado.toString().split(STRING_ARROBA);
				usuario = partes[0];
				dominio = partes[1];
				
				nusuarioCod = usuario.substring(0,Math.min(2,usuario.length()));
				restoNusuario = usuario.substring(nusuarioCod.length(),usuario.length());
				StringBuffer finalPart = new StringBuffer(StringUtil.STRING_X);
				
				for(int t = 1; t < restoNusuario.length(); t++){
					finalPart.append(StringUtil.STRING_X);
				}		
				emailCodificado.delete(0, emailCodificado.length());
				emailCodificado.append(nusuarioCod).append(finalPart).append(STRING_ARROBA).append(dominio);
			}
		}
		return emailCodificado.toString();
	}
	
	/**
	 * @param rut 
	 * @return rut formateado con guion antes del digito verificador.
	 */
	public static String putRutWithDash(String rut) {
		
		if(rut != null){
			
			StringBuffer tmp = new StringBuffer(0);
			tmp.append(removeRutFormat(rut));
			// This drops the last char of the cleaned rut and appends the last char of the raw
			// input, so the input must end with the check digit, as in "12.345.678-9" giving
			// "12345678-9". An input that cleans to nothing has no char to drop.
			tmp.delete(tmp.length()-1, tmp.length());
			
			tmp.append(DASH_DELIMITER).append(rut.substring(rut.length() - 1));
			rut = tmp.toString();
		}
				
		return rut;
	}
	
	/**
	 * Metodo para eliminar los guiones del rut que lo reciba
	 * @param rut el rut con los guiones
	 * @return el rut sin los guiones.
	 */
	public static String removeDash(String rut){
		
		if(rut != null && rut.indexOf(DASH_DELIMITER) > -1){
			
			StringBuffer tmp = new StringBuffer(0);
			// This joins the text before and after the first dash, so "12345678-9" becomes
			// "123456789".
			String[] rutParts = rut.split(DASH_DELIMITER);
			tmp.append(rutParts[0]);
			tmp.append(rutParts[1]);
			rut = tmp.toString();
		}
				
		return rut;
	}
	
	/**
	 * Metodo que calcula el tiempo transcurrido s t1 y t2.
	 * @param millis tiempo t2 - t1 en milisegundos.
	 * @return tiempo transcurrido.
	 */
	public static String formatElapsedTime(long millis) {
		
        // Hours wrap at 24, so days are dropped, and no field is zero-padded. 90061001 ms (25 h 1
        // min 1 s 1 ms) gives "1:1:1:1".
        long hrs = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long min = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long mls = millis % 1000;
        
        return new StringBuffer().append(hrs).append(StringUtil.STRING_DOUBLE_DOT).append(min).append(StringUtil.STRING_DOUBLE_DOT).append(sec).append(StringUtil.STRING_DOUBLE_DOT).append(mls).toString();
    }
	
	/**
	 * Metodo para obtener el rut persona dado como usuario;
	 * devuelve lo que sigue al ultimo guion.
	 * @param remoteUser dado como usuario
	 *
	 * @return el rut de la persona.
	 */
	public static String getUserPerson(String remoteUser){
		
		StringBuffer tmp = new StringBuffer(remoteUser);
		// With no dash, lastIndexOf gives -1, nothing is deleted and the whole string is returned.
		// "abc-12345678" gives "12345678".
		tmp.delete(0, remoteUser.lastIndexOf(DASH_DELIMITER) + 1);
		
		return tmp.toString();
	}
	
	/**
	 * Metodo que elimina cualquier caracter especial en una cadena.
	 * 
	 * @param String input
	 * @return Nuevo string.
	 */
	public static String removeSpecialCharacter(String input) {
		
		
		// The text is uppercased first, so the accent table, which lists only capitals, also
		// covers lowercase input.
		String output = input.toUpperCase().replaceAll(REGEX_SPECIAL_CHARACTERS, StringUtil.STRING_BLANK);
		
		
		// STG_ORIGINAL and STG_ASCII are paired by position, so an entry added to one needs its
		// partner at the same index in the other.
		for (int i=0; i < StringUtil.STG_ORIGINAL.length(); i++) {
			
		    output = output.replace(StringUtil.STG_ORIGINAL.charAt(i), StringUtil.STG_ASCII.charAt(i));
		}
		return output;
	}
	
	
	
}
