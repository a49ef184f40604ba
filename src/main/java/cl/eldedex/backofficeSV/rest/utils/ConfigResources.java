package cl.eldedex.backofficeSV.rest.utils;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Implementa metodos estaticos para traer los valores de las properties.
 */
public final class ConfigResources {

    private static final String EXPAND_VARIABLE = "expandVariable";

    private static final String WEBSPHERE_TYPE_ADMIN_OPERATIONS = "WebSphere:*,type=AdminOperations";

    /**
     * Retorna el valor del parametro recibido.
     * 
     * @param name Nombre del parametro a consultar su valor.
     * @param defaulValue (opcional) Valor del parametro por defecto. String o Logger.
     * @return Valor del parametro.
     */
    public static String getParameterValue(String name, Object... defaulValue) {
        Logger logger = null;
        String defaultVal = null;
        String retVal = null;

        // Only the first two varargs are read. Index 0 is used only when it is a String, and index
        // 1 only when it is a log4j Logger. Any other type in either slot is ignored and leaves
        // that value null.
        if (defaulValue != null) {
            if (defaulValue.length > 0) {
                if (defaulValue[0] != null && defaulValue[0] instanceof String) {
                    defaultVal = defaulValue[0].toString();
                }
                if (defaulValue.length > 1) {
                    if (defaulValue[1] != null && defaulValue[1] instanceof Logger) {
                        logger = (Logger) defaulValue[1];
                    }
                }
            }
        }

        // Without a Logger, setTrace does nothing, so the whole lookup runs without any log
        // output.
        setTrace(false, logger, "Start getParameterValue(String, Object...)->name::" + name + ",defaulValue::" + defaultVal);

        retVal = getParameterValueFromProperties(name, logger, defaultVal);

        setTrace(false, logger, "End getParameterValue(String, Object...)->name::" + name + ",retVal::" + retVal);
        return retVal;
    }

    /**
     * Entrega el valor del parametro desde las properties.
     * 
     * @param name Nombre del parametro a consultar su valor.
     * @param logger Objeto logger utilizado para informar donde se registraran los mensajes de informacion y/o error que se
     * generen en esta funcion
     * @param defaultVal Valor del parametro por defecto. Si es informado, se utilizará como valor por defecto cuando el parametro
     * con el atributo name no pueda ser leido.
     * @return Valor del parametro.
     */
    public static String getParameterValueFromProperties(String name, Logger logger, String defaultVal) {
        String retVal = null;
        setTrace(false, logger, "Start getParameterValueFromProperties(String, Logger, String)->name::" + name + ",defaultVal::"
                + defaultVal);

        try {
            // On IOException the default replaces the value and the stack trace is logged as an
            // error. The finally block logs the end on both paths.
            retVal = PropertyUtil.getParameter(name);
        } catch (IOException e) {
            retVal = defaultVal;
            setTrace(true, logger, StringUtil.getStackTrace(e));
        } finally {
            setTrace(false, logger, "End getParameterValueFromProperties(String, Logger, String, String)->name::" + name
                    + ",retVal::" + retVal);
        }

        // This also covers a key missing from the file, where getProperty returns null. The
        // default applies only if one was given, so the result can still be null.
        if (retVal == null && defaultVal != null) {
            retVal = defaultVal;
        }

        return retVal;
    }

    /**
     * Permite registrar en el log de aplicacion del servidor, mensajes que ayuden con la depuracion de aplicativos en tiempo de
     * desarrollo, pruebas integrales, o incluso entornos productivos.
     * 
     * @param isError Condicion que permite verificar si el mensaje corresponde a un error o un mensaje de depuracion.
     * @param logger Clase logger de cada aplicativo correspondiente, util para poder trazar el mensaje.
     * @param message Mensaje que se desea registrar en el log de aplicacion del servidor.
     */
    private static void setTrace(boolean isError, Logger logger, String message) {
        // A null logger drops the message. Debug lines appear only when the logger's level allows
        // debug.
        if (logger != null) {
            if (!isError) {
                logger.debug(message);
            } else {
                logger.error(message);
            }
        }
    }
}
