/*
 * Runs a console check of one username and password through LdapOper, where each step is reached
 * only if the previous one returned true.
 */
package cl.eldedex.backofficeSV.rest.utils;

public class Clase2 {

    public static void main(String[] args) throws Exception {
        String username = "123456789";
		String password = "CHANGE_ME";

        System.out.println("Start hashCred(String)->entrada v\ufffdlida::" + password);

        LdapOper lo = LdapOper.getInstance();
        if (lo.isUserExistLDAP(username)) { // valido que exista en LDAP
            if (lo.isUserActive(username)) { // valido que este activo
                System.out.println("Hola Mundo LDAP");
                // The password is checked only for a user found to exist and be active.
                if (lo.validarPass(username,password)){
                    System.out.println("Credenciales validas");
                }
	        }
        }
    }
    
}
