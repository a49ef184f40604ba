package cl.eldedex.backofficeSV.rest.utils;

import java.io.IOException;

/**
 * Mediante esta clase podemos leer los archivos parameters.properties y messages.properties
 * del directorio de properties del servidor.
 * 
 */
public class PropertyUtil {

    /**
     * Recupera el valor del parametro desde el archivo parameters.properties. El archivo se lee
     * directamente con cada invocación, de esta forma se asegura de leer siempre la ultima version.
     * 
     * @param key Nombre del parametro para el cual se desea un valor.
     * @return Cadena String con el valor del parametro encontrado en el archivo parameters.properties.
     * @throws IOException Excepcion propagada.
     */
    public static String getParameter(String key) throws IOException {
        // The whole file is read on each call, so reading several keys costs one file read each. A
        // missing key returns null, and an unreadable file throws IOException.
        return PropertyFactory.getProperties(PropertyFactory.PARAMETERS).getProperty(key);

    }

    /**
     * Recupera el valor del parametro desde el archivo messages.properties. El archivo se lee
     * directamente con cada invocación, de esta forma se asegura de leer siempre la ultima versión.
     * 
     * @param key Nombre del parametro para el cual se desea un valor.
     * @return Cadena String con el valor del parametro encontrado en el archivo messages.properties.
     * @throws IOException Excepcion propagada.
     */
    public static String getMessage(String key) throws IOException {
        // Same rules as getParameter, applied to messages.properties.
        return PropertyFactory.getProperties(PropertyFactory.MESSAGES).getProperty(key);

    }

}
