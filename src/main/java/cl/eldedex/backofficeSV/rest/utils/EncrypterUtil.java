package cl.eldedex.backofficeSV.rest.utils;

import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Permite encriptar y desencriptar una cadena de caracteres.
 */
public class EncrypterUtil implements Serializable {

    /** UID de clase */
    private static final long serialVersionUID = 5474807553229824289L;
    /* Constante encoding tipo UTF8 */
    private static final String UTF8 = "UTF8";
    /* Constante string */
    private static final String STRING_GATO = "#";
    /* Constante string tipo B64 */
    private static final String B64_NAME = "B64";
    /* Constante string tipo AES */
    private static final String AES_NAME = "AES";
    /* Constante string tipo DES */
    private static final String DES_NAME = "DES";
    /* Parametro de parameters.properties del servidor con la clave para el cifrado AES */
    private static final String KEY_AZURIAN = "AES_KEY";
    /* Constante string ENCRIPTAR */
    private static final String ENCRIPTAR = AES_NAME+STRING_GATO+"1-"+DES_NAME+STRING_GATO+"2-"+AES_NAME+STRING_GATO+"2-"+B64_NAME+STRING_GATO+"1";
    /* Constante string DESENCRIPTAR */
    private static final String DESENCRIPTAR = B64_NAME+STRING_GATO+"1-"+AES_NAME+STRING_GATO+"2-"+DES_NAME+STRING_GATO+"2-"+AES_NAME+STRING_GATO+"1";

    /* Constante string KEY */
    public final static String KEY = "KEYD_E";

    /* Generador de claves utilizado para generar la codificación. */
    private static KeyGenerator _key_generator;

    /* Clave que se utilizó para generar la encriptación del mensaje. */
    public static SecretKey _my_deskey;

    static {
        // Static initializers run in textual order, so this runs before logger is assigned;
        // genereteSecretKey must not use logger. The DES key lives only in memory for this loaded
        // class, so DES output can be decrypted only while the same key is held.
        genereteSecretKey();
    }

    /* EncrypterUtil */
    private static final String CLASS_NAME = EncrypterUtil.class.getName();
    private static final Level LEVEL = Level.FINE;
    private static Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Genera una clave DES aleatoria.
     * 
     */
    public static void genereteSecretKey() {

        try {
            // If this throws, the stack trace is printed and _my_deskey is left as it was. Calling
            // this method again replaces the key, and text encrypted under the old key no longer
            // decrypts.
            _key_generator = KeyGenerator.getInstance(DES_NAME);
            _my_deskey = _key_generator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encriptar una palabra. (Metodo multipropocito).
     * 
     * @param txt Texto plano.
     * @return Cadena encriptada.
     * @throws Exception
     */
    public static String encrypt(String txt) throws Exception {

        final String SOURCE_METHOD = "encrypt(String)";
        logger.entering(CLASS_NAME, SOURCE_METHOD, txt);

        // A null txt throws NullPointerException here, after the entering log.
        StringBuffer value = new StringBuffer(txt);

        try {
            logger.logp(LEVEL, CLASS_NAME, SOURCE_METHOD, "*****************> String a encriptar = {0}", txt);
            StringBuffer bk = new StringBuffer(0);

            // ENCRIPTAR expands to "AES#1-DES#2-AES#2-B64#1". Each piece is a method name and a
            // repeat count, and the pieces are applied left to right, each taking the previous
            // output.
            String[] tipos = ENCRIPTAR.split("-");

            for (String tipo : tipos) {
                String[] val = tipo.split(STRING_GATO);
                String metodo = val[0];
                // A count that is not numeric throws NumberFormatException. A count of 0 leaves
                // the value unchanged.
                int nvecesTipo = Integer.valueOf(val[1]);
                switch (metodo) {
                case AES_NAME:
                    bk.append(llamandoEncryptAES(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                case B64_NAME:
                    bk.append(llamandoEncryptB64(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                case DES_NAME:
                    bk.append(llamandoEncryptDES(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                // An unknown method name is logged and skipped, and the value passes through
                // unchanged.
                default:
                    logger.logp(LEVEL, CLASS_NAME, SOURCE_METHOD, "----------------*****-----------");
                    break;

                }
            }
            return value.toString();
        } finally {
            // On an exception this logs whatever partially transformed value had been reached.
            logger.exiting(CLASS_NAME, SOURCE_METHOD, value);
        }
    }

    /**
     * Desencriptar palabra. (Metodo multi-proposito)
     * 
     * @param txt Cadena encriptada.
     * @return Texto plano.
     * @throws Exception
     */
    public static String decrypt(String txt) throws Exception {

        final String SOURCE_METHOD = "decrypt(String)";
        logger.entering(CLASS_NAME, SOURCE_METHOD, txt);

        StringBuffer value = new StringBuffer(txt);

        try {
            logger.logp(LEVEL, CLASS_NAME, SOURCE_METHOD, "String a desencriptar =[{0}]", txt);
            StringBuffer bk = new StringBuffer(0);

            // DESENCRIPTAR is "B64#1-AES#2-DES#2-AES#1", the exact reverse of ENCRIPTAR with the
            // same counts. Editing one list without the other breaks the round trip.
            String[] tipos = DESENCRIPTAR.split("-");

            for (String tipo : tipos) {
                String[] val = tipo.split(STRING_GATO);
                String metodo = val[0];
                int nvecesTipo = Integer.valueOf(val[1]);

                // A failure in any step (bad Base64, wrong key, bad padding) is rethrown, so
                // decrypt throws rather than returning partial text.
                switch (metodo) {
                case AES_NAME:
                    bk.append(llamandoDecryptAES(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                case B64_NAME:
                    bk.append(llamandoDecryptB64(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                case DES_NAME:
                    bk.append(llamandoDecryptDES(value.toString(), nvecesTipo));
                    value.delete(0, value.length());
                    value.append(bk);
                    bk.delete(0, bk.length());
                    break;

                default:
                    logger.logp(LEVEL, CLASS_NAME, SOURCE_METHOD, "------****------");
                    break;

                }
            }
            return value.toString();
        } finally {
            logger.exiting(CLASS_NAME, SOURCE_METHOD, value);
        }
    }

    /**
     * Encriptar palabra.
     * 
     * @param txt Texto plano.
     * @param veces Cantidad de veces para que sea encriptado.
     * @return Texto encriptado.
     * @throws Exception
     */
    private static String llamandoEncryptAES(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        // Each pass feeds the previous output back in. A veces of 0 or less returns txt unchanged.
        for (int number = veces; number > 0; number--) {
            bk.append(encryptAES(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }
        return value.toString();
    }

    /**
     * Encriptar palabra.
     * 
     * @param txt Texto plano.
     * @param veces Cantidad de veces para que sea encriptado.
     * @return Texto encriptado.
     * @throws Exception
     */
    private static String llamandoEncryptB64(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        for (int number = veces; number > 0; number--) {
            bk.append(encryptB64(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }
        return value.toString();
    }

    /**
     * Encriptar palabra.
     * 
     * @param txt Texto plano.
     * @param veces Cantidad de veces para que sea encriptado.
     * @return Texto encriptado.
     * @throws Exception
     */
    private static String llamandoEncryptDES(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        for (int number = veces; number > 0; number--) {
            bk.append(encryptDES(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }

        return value.toString();
    }

    /**
     * Desencriptar palabra.
     * 
     * @param txt Texto encriptado.
     * @param veces Cantidad de veces para que sea desencriptado.
     * @return Texto desencriptado.
     * @throws Exception
     */
    private static String llamandoDecryptAES(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        // Passes must match the count used by llamandoEncryptAES for the same text, or the final
        // result is still ciphertext.
        for (int number = veces; number > 0; number--) {
            bk.append(decryptAES(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }

        return value.toString();
    }

    /**
     * Desencriptar palabra.
     * 
     * @param txt Texto encriptado.
     * @param veces Cantidad de veces para que sea desencriptado.
     * @return Texto desencriptado.
     * @throws Exception
     */
    private static String llamandoDecryptB64(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        for (int number = veces; number > 0; number--) {
            bk.append(decryptB64(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }

        return value.toString();
    }

    /**
     * Desencriptar palabra.
     * 
     * @param txt Texto encriptado.
     * @param veces Cantidad de veces para que sea desencriptado.
     * @return Texto desencriptado.
     * @throws Exception
     */
    private static String llamandoDecryptDES(String txt, int veces) throws Exception {
        StringBuffer value = new StringBuffer(txt);
        StringBuffer bk = new StringBuffer(0);

        for (int number = veces; number > 0; number--) {
            bk.append(decryptDES(value.toString()));
            value.delete(0, value.length());
            value.append(bk);
            bk.delete(0, bk.length());
        }

        return value.toString();
    }

    /**
     * Encriptar palabra.
     * 
     * @param message Cadena a ser encriptada.
     * @return Cadena encriptada.
     * @throws Exception
     */
    private static String encryptAES(String message) throws Exception {
        // The properties file is re-read on every call. A missing AES_KEY makes getBytes throw
        // NullPointerException. The key bytes use the default charset and must total 16, 24 or 32,
        // or init throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(PropertyUtil.getParameter(KEY_AZURIAN).getBytes(), AES_NAME);
        try {
            Cipher cipher = Cipher.getInstance(AES_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Plain "AES" defaults to ECB with PKCS5 padding in the standard provider. For
            // example, 5 bytes of text pad to one 16-byte block, which becomes 24 Base64
            // characters.
            byte[] campoCifrado = BASE64EncoderStream.encode(cipher.doFinal(message.getBytes(UTF8)));

            return new String(campoCifrado);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Desencriptar palabra.
     * 
     * @param msg Cadena a desencriptar.
     * @return Cadena desencriptada.
     * @throws Exception
     */
    private static String decryptAES(String msg) throws Exception {

        SecretKeySpec key = new SecretKeySpec(PropertyUtil.getParameter(KEY_AZURIAN).getBytes(), AES_NAME); 

        try {
            Cipher cipher = Cipher.getInstance(AES_NAME);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Base64 text is ASCII, so reading it with the default charset gives the same bytes.
            byte datosDecifrados[] = cipher.doFinal(BASE64DecoderStream.decode(msg.getBytes()));
            // The bytes are read back as UTF-8 to match the getBytes(UTF8) call in encryptAES.
            return new String(datosDecifrados, UTF8);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Encriptar palabra *.
     * 
     * @param message Texto a ser encriptado.
     * @return Texto encriptado.
     * @throws Exception
     */
    private static String encryptDES(String message) throws Exception {

        try {
            Cipher desCipher = Cipher.getInstance(DES_NAME);

            // tag codificar
            desCipher.init(Cipher.ENCRYPT_MODE, _my_deskey);

            // tag codificar texto
            byte[] text = message.getBytes(UTF8);

            // Plain "DES" pads to 8-byte blocks. For example, 5 bytes become 8 bytes of
            // ciphertext, which become 12 Base64 characters.
            byte[] textEncrypted = BASE64EncoderStream.encode(desCipher.doFinal(text));
            return new String(textEncrypted);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw e;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Desencriptar palabra *
     * 
     * @param msgx Cadena a desencriptar.
     * @return Cadena desencriptada.
     * @throws Exception
     */
    private static String decryptDES(String msgx) throws Exception {
        try {
            Cipher desCipher = Cipher.getInstance(DES_NAME);
            // Decryption succeeds only with the same _my_deskey that encrypted the text.
            desCipher.init(Cipher.DECRYPT_MODE, _my_deskey);
            byte[] textEncrypted = BASE64DecoderStream.decode(msgx.getBytes());
            byte[] textDecrypted = desCipher.doFinal(textEncrypted);
            return new String(textDecrypted, UTF8);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw e;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw e;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Encriptar palabra.
     * 
     * @param texto Texto plano .
     * @return Texto encriptado.
     * @throws Exception
     */
    private static String encryptB64(String texto) throws Exception {

        String enc = "";

        try {
            // This method and decryptB64 both use the default charset, not the UTF-8 used by the
            // cipher steps. The two must use the same charset for a round trip.
            enc = new String(BASE64EncoderStream.encode(texto.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return enc;
    }

    /**
     * Desencriptar palabra.
     * 
     * @param textoEncriptado Texto encriptado.
     * @return Texto desencriptado.
     * @throws Exception
     */
    private static String decryptB64(String textoEncriptado) throws Exception {

        String dec = "";

        try {
            // The empty-string result for null is not reached from decrypt, because callers pass
            // StringBuffer.toString(), which is never null.
            if (textoEncriptado == null) {
                return dec;
            }
            dec = new String(BASE64DecoderStream.decode(textoEncriptado.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return dec;
    }

}
