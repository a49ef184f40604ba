/*
 * Runs a console experiment in MD5 hashing and Base64 and hex encoding of one password, printing
 * each intermediate value. The first block hashes and double-encodes inside try/catch. The rest
 * repeats that hash with a new digest, then decodes and re-encodes the result and hashes it again.
 */
package cl.eldedex.backofficeSV.rest.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class Clase3 {


    public static void main(String[] args) {


        String password = "CHANGE_ME";
        System.out.println("Start hashCred(String)->entrada v\ufffdlida::" + password);
        String md5Password = null;
        try {
            if (password != null) {
             
                MessageDigest digest = MessageDigest.getInstance("MD5");
                
                digest.update(password.getBytes("UTF8"));
                System.out.println("digest :: " + digest);
                // The 16-byte MD5 result becomes 24 Base64 characters, ending in "==".
                md5Password = Base64.getEncoder().encodeToString(digest.digest());
            }
            System.out.println("****" + md5Password);
            if (md5Password != null) {
                // Se codifica en Base64
                md5Password = Base64.getEncoder().encodeToString(md5Password.getBytes());
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            System.out.println("End hashCred(String)->::" + md5Password);

        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        byte[] bytes;
        try {
            bytes = password.getBytes("UTF-8");
            digest.update(bytes);
            System.out.println("digest :: " + digest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        

         
        // Se codifica en Base64
        String salida = Base64.getEncoder().encodeToString(digest.digest());
        System.out.println(salida);

        if (salida != null) {
            // Here too, encoding 24 characters gives 32.
            salida = Base64.getEncoder().encodeToString(salida.getBytes());
        }
        System.out.println(salida);

        // Se decodea en Base64
        byte[] bytesSalida = Base64.getDecoder().decode(salida); 
        
        System.out.println("decode :: " + Arrays.toString(bytesSalida));
        String output = "";
        String output2 = "";
        for(int i = 0; i < bytesSalida.length; i++) {
            // Each byte becomes two uppercase hex digits, so 24 bytes give 48 characters.
            output = output + String.format("%02X", bytesSalida[i]);
        }
        
        System.out.println("output :: " + output);

        // Hex digits are also valid Base64 letters, so the 48 characters decode as Base64 to 36
        // bytes.
        byte[] bytesOutput = Base64.getDecoder().decode(output.getBytes()); 

        for(int i = 0; i < bytesOutput.length; i++) {
            // 36 bytes give 72 hex characters.
            output2 = output2 + String.format("%02X", bytesOutput[i]);
        }
        
        System.out.println("output2 :: " + output2);
        
        try {
            MessageDigest md= MessageDigest.getInstance("MD5");

            // Hashes the 72-character hex text with MD5, giving 16 bytes.
            byte[] b = md.digest(output2.getBytes());
            System.out.println("b :: " + Arrays.toString(b));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }



    }
}
