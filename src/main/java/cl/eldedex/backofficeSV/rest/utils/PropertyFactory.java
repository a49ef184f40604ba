package cl.eldedex.backofficeSV.rest.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Clase utilizada para cargar archivos properties desde el directorio de properties del servidor.
 * 
 */
public class PropertyFactory {


	public static final String PARAMETERS = "parameters.properties";
	public static final String MESSAGES = "messages.properties";

	private static Properties propParameters = null;
    private static Properties propMessages = null;
   
	private static final String path = "/usr/IBM/clh/static_files/properties/";

	private static final boolean isStatic = false;
	
	
    /**
     * Devuelve un objeto Properties leido desde el directorio de properties del servidor.
     * 
     * @param type Nombre del archivo properties a devolver.
     * @return Objeto properties con el contenido del archivo por ejemplo "parameters.properties".
     * @throws IOException Excepcion propagada en este metodo.
     */
    public static Properties getProperties(String type) throws IOException {
		// Always reloads from disk with no caching, so every call opens and parses the file again.
		return reloadProp(type);
    }
    
    /**
     * Recarga un archivo properties desde el directorio de properties del servidor.
     * 
     * @param type Nombre del archivo a cargar por ejemplo "parameters.properties", es necesario incluir correctamente la
     * extensión del archivo.
     * @return Objeto properties con el contenido del archivo cargado.
     * @throws IOException Excepcion propagada en este metodo.
     */
    public static Properties reloadProp(String type) throws IOException {
        Properties prop = null;
        try {
			prop = new Properties();
            // type is appended to the directory as given, so it must include the extension. A
            // missing file throws FileNotFoundException, which is an IOException and is rethrown
            // after its stack trace is printed.
            try (FileInputStream in = new FileInputStream(new File(path + type))) {
                prop.load(in);
            }
            // try-with-resources has already closed the stream at this point, including when load
            // throws.
            return prop;

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
		
    }

}
