/*
 * Wraps JNDI access to an LDAP directory of user, profile and company-contact entries. Each public
 * operation opens a fresh LdapContext through ldapConnection(), runs its searches, modifications
 * or LdapBase calls on it, and then closes it with closeConnection(). Instances are handed out per
 * thread by getInstance(), so the shared dctx and env fields are used by one thread at a time. DNs
 * are built by concatenating a "uid=" or "cn=" prefix, a branch read from PropertyUtil (with
 * hard-coded fallbacks when that lookup throws) and a base suffix. Passwords are compared as
 * stored text or as the double-Base64 MD5 value from hashPassword(), and lockout is tracked
 * through pwdFailureTime and pwdAccountLockedTime values.
 */
package cl.eldedex.backofficeSV.rest.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Cannot be built from outside because the constructor is private, so callers always go through
 * getInstance() and share the per-thread instance and its connection fields.
 */
public class LdapOper 
{
	private static  final String COMMA_DELIMITER = ",";
	private static final String UNIQUEMEMBER_ATTR = "uniquemember";
	private static final String SERVICES_CACHE_SV_CACHE = "services/cache/SVCache";
	private static final String CN_EMPRESA = "cn=empresa";
	private static final String UID_ATTR = "uid";
	private static final String PERFIL_ADM = "ADM";
	private static final String GRP_ADM_EMP = "GRP-ADM-EMP";
	private static final String RAMA_BASE_PARAM = "RAMA_BASE";
	/**
	 * Holds the same "GRP-PRD" prefix as GRUPO_PRODUCTO; the product-group filters below use
	 * GRUPO_PRODUCTO.
	 */
	private final String PREFIX_GRUPO_PRODUCTO = "GRP-PRD";
	private static final String GRP_PRD_ADMUSUEM = "GRP-PRD-ADMUSUEM";
	private static final String RAMA_USER_SEARCH = "cn=usuarios,cn=users,cn=sv";
	private static final String GRP_PRODUCTOS = "GRP-PRODUCTOS";
	/**
	 * Starts with a comma, so appending it straight after a branch such as "cn=users,cn=sv" gives
	 * a valid DN suffix without an extra separator. It is passed to PropertyUtil.getParameter as a
	 * key and is also used as the fallback base.
	 */
	private static final String BASE_LDAP_CONSTANT = ",DC=CLH,DC=CL";
	private static final String RAMA_EMPRESA_PARAM = "RAMA_EMPRESA";
	private static final String PERFIL_PEN = "PEN";
	private static final String GRP_TRABAJA = "GRP-TRABAJA";
	private static final String GRP_PENSIONA = "GRP-PENSIONA";
	private static final String CN_SEARCH = "cn=";
	private static final String CN_IBMPOLICIES = "CN=IBMPOLICIES";
	private static final String PWD_MAX_FAILURE = "pwdMaxFailure";
	private static final String CN_SV_PWD_POLICY = "cn=sv-pwdPolicy";
	private static final String PWD_ACCOUNT_LOCKED_TIME = "pwdAccountLockedTime";
	private static final String PWD_FAILURE_TIME = "pwdFailureTime";
	/**
	 * Quoted text is literal, so format() prints 14 digits of year, month, day, hour, minute and
	 * second, followed by ".000000Z". The digits come from the JVM's default time zone, even
	 * though the suffix ends in Z.
	 */
	private static final String YYYYMMDDHHMMSS_000000Z = "yyyyMMddHHmmss'.000000Z'";
	private static final String EMPLOYEE_NUMBER_ATTR = "employeeNumber";
	private static final String DEPARTMENT_NUMBER_ATTR = "departmentNumber";
	private static final String LDAP_PASS = "";
	private static final String LDAP_USER_ADMIN = "";
	private static final String LDAP_HOST = "";
	private static final String BUSINESS_CATEGORY_ATTR = "businessCategory";
	private static final String LOCALITYNAME_ATTR = "localityName";
	private static final String USERPASSWORD_ATTR = "userpassword";
	private static final String UID_SEARCH = "uid=";
	
	/**
	 * JNDI provider class for LDAP that ships with the JDK, placed in the environment as
	 * INITIAL_CONTEXT_FACTORY.
	 */
	private static final String INITIAL_LDAP_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
    private static Logger logger = Logger.getLogger(LdapOper.class);	
    private static final String BASE_ORGN_SEARCH = ",DC=CLH,DC=CL";
    private static final String BASE_USER_SEARCH = "cn=users,cn=sv";
	private final String GRUPO_PRODUCTO = "GRP-PRD";
    private static final String RAMA_PERFILES_SEARCH = "cn=perfiles,cn=users,cn=sv";
    private static final String PORTLETSERVICE_COM_IBM_PORTAL = "portletservice/com.ibm.portal.um.portletservice.PumaHome";
    public static final int GRPS_ROLES = 0;
    public static final int GRPS_FUNCIONES = 1;    
	/**
	 * Variable de implementacion del Singleton, una instancia por hilo: cada una tiene su propia conexion dctx
	 */
	private static final ThreadLocal<LdapOper> instance = ThreadLocal.withInitial(LdapOper::new);
	/**
	 * Punto de entrada a directorio LDAP
	 */
	private LdapContext dctx = null;
	/**
	 * Environment of the most recent connection; it is rebuilt by every ldapConnection() call and
	 * read only by toString().
	 */
	private Hashtable<String, String>    env = null;
	private String urlLdap = null;
	private String authid = null;
	private String authpw= null;
    /**
     * Second target for setTrace(). It starts as the same static logger, so messages sent through
     * setTrace and direct logger calls end up in the same log.
     */
    private Logger loggerOrg = logger;
	
    /**
     * ThreadLocal.withInitial runs the private constructor the first time each thread calls this,
     * so each thread gets its own instance and its own dctx. Threads never share a connection
     * through this accessor.
     */
    public static LdapOper getInstance() {
    	logger.debug("Start getInstance()");
        return instance.get();
    }
  
	/**
	 * Only stores the URL, bind DN and encoded credential. No directory connection exists until
	 * ldapConnection() runs.
	 */
	private LdapOper()
	{
		super();
		logger.debug("Start Constructor");
		
		urlLdap ="ldap://ldap.example:389";
		authid= "cn=root";
		// Base64-encoded password, decoded in ldapConnection()
		authpw = "LDAP_PASSWORD_PLACEHOLDER";
	}

	/**
	 * Callers pair every call with closeConnection(), because the previous dctx is replaced
	 * without being closed. Creating the InitialLdapContext performs a simple bind with authid and
	 * the decoded credential, and a failed connect or bind reaches the caller as NamingException.
	 */
	public void ldapConnection()
	throws NamingException 
	{
		// Initial capacity 5 matches the five entries put below.
		env = new Hashtable<String, String>(5);
        env.put(Context.INITIAL_CONTEXT_FACTORY,
				INITIAL_LDAP_CTX_FACTORY);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.PROVIDER_URL, urlLdap);
        env.put(Context.SECURITY_PRINCIPAL, authid);
        // The local copy shadows the field, so the decoded value is used only for this bind and
        // the stored field keeps its encoded form.
        String authpw = this.authpw;
        try {
        	// new String(byte[]) decodes with the platform default charset. If decoding throws,
        	// the catch below falls back to the raw field value.
        	authpw = new String(Base64.decodeBase64(this.authpw));
		} catch (Exception e)
		{
			authpw = this.authpw;
			// A null credential is only logged here. Hashtable.put then rejects the null value
			// with NullPointerException, so the method still fails.
			if(authpw == null )
			{
				setTrace(true, loggerOrg, "End ldapConnection() with Error the authpw variable is NULL");
			}
		}
        env.put(Context.SECURITY_CREDENTIALS, authpw);
        dctx = new InitialLdapContext(env, null);
	}

	/**
	 * Does not reset dctx to null. Several methods call this in both a catch and a finally block,
	 * or after an inner operation has already closed the context, so it can run more than once on
	 * the same dctx. A NamingException on close is logged and not rethrown.
	 */
	public void closeConnection()
	{
		// Closing the context connection
        if (dctx != null) 
        {
            try 
            {
                dctx.close();
            } 
            catch (NamingException e) 
            {
            	logger.warn("closeConnection()->Warning::" + e.getMessage());
				setTrace(false, loggerOrg, "closeConnection()->Warning::" + e.getMessage());
            }
        }
	}

	/**
	 * Returns true only when mapAttributes holds a non-blank "uid" and LdapBase.createAccount
	 * reports success. A null or empty map, a missing key or a blank uid yields false, although
	 * the connection is still opened first. Exceptions are logged and swallowed, so callers see
	 * false rather than an exception.
	 */
	public boolean crearUsuario(HashMap<String, String> mapAttributes, String sDnParent)
	throws Exception
	{
		logger.debug("Start crearUsuario(HashMap<String, String>)->mapAttributes::" + mapAttributes);
		setTrace(false, loggerOrg, "Start crearUsuario(HashMap<String, String>)->mapAttributes::" + mapAttributes);
		boolean estado = false;
		try 
		{
			ldapConnection();
			// Nos buscamos el campo del uid para determinar el DN del Usuario
			// segun la convencion ya establecida anteriormente
			if(mapAttributes != null && mapAttributes.size() > 0 && mapAttributes.containsKey(UID_ATTR))
			{
				String sUid = mapAttributes.get(UID_ATTR);
				if(sUid != null && !sUid.trim().isEmpty())
				{
					estado = LdapBase.createAccount(mapAttributes, sDnParent, dctx);
				}
				else
				{
					logger.debug("mapAttributes:: key '" + UID_ATTR + "' -> value is Null or Empty");
					setTrace(false, loggerOrg, "mapAttributes:: key '" + UID_ATTR + "' -> value is Null or Empty");
				}
			}
			else
			{
				logger.debug("mapAttributes:: key '" + UID_ATTR + "' -> Not Found");
				setTrace(false, loggerOrg, "mapAttributes:: key '" + UID_ATTR + "' -> Key Not Found");
			}
		}
		catch (Exception e)
		{
			// Closes early on failure. The finally block closes the same context again.
			closeConnection();
			logger.warn("crearUsuario(HashMap<String, String>, String)->Error::" + e.getMessage());
			setTrace(true, loggerOrg, "crearUsuario(HashMap<String, String>, String)->Error::" + e.getMessage());
		}
		finally 
		{
			closeConnection();
			logger.debug("End crearUsuario(HashMap<String, String>)->mapAttributes::" + mapAttributes);
			setTrace(false, loggerOrg, "End crearUsuario(HashMap<String, String>)->mapAttributes::" + mapAttributes);
		}
		return estado;
	}
	
	/**
	 * Has no catch, so any NamingException from the bind or from LdapBase.getGroupsForDn
	 * propagates after the finally block closes the connection. The result is passed through as
	 * returned, so it may be null.
	 */
	public List<GrupoVO> getListaGruposDn(String sDn)
		throws Exception
	{
		logger.debug("Start getListaGruposDn(String)->sDn::" + sDn);
		setTrace(false, loggerOrg, "Start getListaGruposDn(String)->sDn::" + sDn);
		
		List<GrupoVO> listaGrupos = null;
		
		try 
		{
			ldapConnection();
			listaGrupos = LdapBase.getGroupsForDn(sDn, dctx);
		}
		finally 
		{
			closeConnection();
			logger.debug("End getListaGruposDn(String)->sDn::" + sDn + ",listaGrupos::" + listaGrupos);
			setTrace(false, loggerOrg, "End getListaGruposDn(String)->sDn::" + sDn + ",listaGrupos::" + listaGrupos);
		}
		return listaGrupos;
	}
	
	/**
	 * Relies on getListaGruposDn for the whole connection lifecycle and only filters its result.
	 * It keeps a group DN when it contains "GRP-PRD" and does not contain cnGroupExclude. For
	 * example, excluding "GRP-PRD-ADMUSUEM" keeps "cn=GRP-PRD-X,..." but drops
	 * "cn=GRP-PRD-ADMUSUEM,...". A null cnGroupExclude makes String.contains throw
	 * NullPointerException.
	 */
	public List<String> getListaGruposProductosDn(String sDn, String cnGroupExclude)
		throws Exception
	{
		logger.debug("Start getListaGruposProductosDn(String)->sDn::" + sDn);
		setTrace(false, loggerOrg, "Start getListaGruposProductosDn(String)->sDn::" + sDn);
		// Starts empty, so a null group list or one with no matches returns an empty list rather
		// than null.
		List<String> listaResp = new ArrayList<String>(0);
		try 
		{
			List<GrupoVO> listaGrupos = getListaGruposDn(sDn);
			if(listaGrupos != null)
			{
				for(GrupoVO grupoVO : listaGrupos)
				{
					if( grupoVO != null ) 
					{
						if( !grupoVO.getDn().contains(cnGroupExclude) )
						{
							if(grupoVO.getDn().contains(GRUPO_PRODUCTO))
							{
								listaResp.add(grupoVO.getDn());
							}
						}
					}
				}
			}
		}
		finally 
		{
			logger.debug("End getListaGruposProductosDn(String)->sDn::" + sDn + ",listaResp::" + listaResp);
			setTrace(false, loggerOrg, "End getListaGruposProductosDn(String)->sDn::" + sDn + ",listaResp::" + listaResp);
		}
		return listaResp;
	}
	
	/**
	 * Exceptions propagate to the caller after the connection is closed. The boolean is whatever
	 * LdapBase.addDnToGroup reports.
	 */
	public boolean agregarDnAGrupo(String sDnMiembro, String sDnGrupo )
		throws Exception 
	{
		logger.debug("Start agregarDnAGrupo(String, String)->sDnMiembro::" + sDnMiembro + ", sDnGrupo::" + sDnGrupo);
		setTrace(false, loggerOrg, "Start agregarDnAGrupo(String, String)->sDnMiembro::" + sDnMiembro + ", sDnGrupo::" + sDnGrupo);
		boolean retorno = false;
		try 
		{
			ldapConnection();
			retorno = LdapBase.addDnToGroup(sDnMiembro, sDnGrupo, this.dctx);
		}
		finally 
		{
			closeConnection();
			logger.debug("End agregarDnAGrupo(String, String)->retorno::" + retorno);
			setTrace(false, loggerOrg, "End agregarDnAGrupo(String, String)->retorno::" + retorno);
		}
		return retorno;
	}

	/**
	 * Sets the password on the principal entry and then on every clone entry listed in its
	 * businessCategory values. If none of those clone DNs carries a "T-" or "P-" prefix, it also
	 * updates a matching "T-" or "P-" profile entry. Every step opens and closes its own
	 * connection. estado is AND-ed across the steps, so one failed write makes the result false.
	 * nuevaPass must be non-null, because its length is read before any try block.
	 */
	public boolean actualizarPass( String dnUser, String nuevaPass )
	{
		boolean estado = false;
		// Only the password length is logged, never its value.
		logger.debug("Start actualizarPass(String, String)->sDn::" + dnUser + ", nuevaPass::" + nuevaPass.length() + " Characters");
		setTrace(false, loggerOrg, "Start actualizarPass(String, String)->sDn::" + dnUser + ", nuevaPass::" + nuevaPass.length() + " Characters");
		String BASE_LDAP = null;
		String RAMA_USER = null;
		String RAMA_PERFILES = null;
		try
		{
			// The property keys are the constant strings themselves. On failure the fallbacks
			// differ from the keys: the user branch falls back to "cn=users,cn=sv" rather than
			// "cn=usuarios,cn=users,cn=sv".
			BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
			RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
		}
		catch (Exception ex)
		{
			BASE_LDAP = BASE_LDAP_CONSTANT;
			RAMA_USER = BASE_USER_SEARCH;
			RAMA_PERFILES = RAMA_PERFILES_SEARCH;
			logger.warn("actualizarPass(String, String)->Warning::" + ex.getMessage());
			setTrace(false, loggerOrg, "actualizarPass(String, String)->Warning::" + ex.getMessage());
		}
		
		logger.debug("->BASE_LDAP::" + BASE_LDAP + ", RAMA_USER::" + RAMA_USER);
		setTrace(false, loggerOrg, "->BASE_LDAP::" + BASE_LDAP + ", RAMA_USER::" + RAMA_USER);
		
		StringBuffer ramaCompleta = new StringBuffer(UID_SEARCH);
		// With the fallbacks and dnUser "12345678", this gives
		// "uid=12345678,cn=users,cn=sv,DC=CLH,DC=CL".
		ramaCompleta.append(dnUser).append(COMMA_DELIMITER).append(RAMA_USER).append(BASE_LDAP);
		
		String dnUserPrincipal = ramaCompleta.toString(); 
		
		logger.info("Esto es la Base de busqueda[" + ramaCompleta +"][dnUser="+ dnUser+"][dnUserPrincipal="+ dnUserPrincipal+"]");
		setTrace(false, loggerOrg, "Esto es la Base de busqueda[" + ramaCompleta + "][dnUser=" + dnUser + "][dnUserPrincipal="+ dnUserPrincipal+ "]");
		
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		map.put(USERPASSWORD_ATTR, nuevaPass);
		
		try {
			ldapConnection();
			// The last argument false is passed as isInsert to LdapBase.updateAccount for the
			// principal entry.
			estado = LdapBase.updateAccount(loggerOrg, map, dnUserPrincipal, dctx, false);
			// Closed right away because every later step opens its own connection, and
			// isUserExistLDAP closes the shared dctx on its own.
			closeConnection();
			boolean hasTraOrPen = false;
			if(estado)
			{ 
				// The buffer is reused. After these steps dnUserPrincipal holds only
				// "uid=<dnUser>" and ramaCompleta holds the search base, which is the form
				// getMultiValueByAttribute takes.
				ramaCompleta.delete(0, ramaCompleta.length());
				ramaCompleta.append(UID_SEARCH);
				ramaCompleta.append(dnUser);
				dnUserPrincipal = ramaCompleta.toString();
				
				ramaCompleta.delete(0, ramaCompleta.length());
				ramaCompleta.append(RAMA_USER).append(BASE_LDAP);
				ldapConnection();
				// Each businessCategory value read here is treated as the DN of a clone entry
				// whose password must follow the principal's.
				List<String> multiValueByAttribute = LdapBase.getMultiValueByAttribute(logger, dnUserPrincipal, ramaCompleta.toString(), BUSINESS_CATEGORY_ATTR, dctx);
				closeConnection();
				logger.debug("========>Data # 1 Para Clones multiValueByAttribute::" + multiValueByAttribute);
				setTrace(false, loggerOrg, "========>Data # 2 Para Clones multiValueByAttribute::" + multiValueByAttribute);
				
				for (String dnClonUser : multiValueByAttribute)
				{
					logger.debug("========>Data # 3 dnClonUser::" + dnClonUser);
					setTrace(false, loggerOrg, "========>Data # 3 dnClonUser::" + dnClonUser);
					if(dnClonUser != null && !dnClonUser.trim().isEmpty())
					{
						// Remembers whether any clone DN contains "T-" or "P-". For example,
						// "uid=T-12345678,..." sets the flag, and that skips the profile-entry
						// step further down.
						hasTraOrPen = hasTraOrPen || dnClonUser.contains("T-") || dnClonUser.contains("P-");
						setTrace(false, loggerOrg, "========>Data # 4 ABRIENDO CONEXION::dnClonUser->"+dnClonUser);
						ldapConnection();
						setTrace(false, loggerOrg, "========>Data # 5 CONEXION ABIERTA::dnClonUser->"+dnClonUser);
						// The existing userpassword is removed first and the new value is then
						// written with isInsert true. The single & evaluates updateAccount even
						// when estado is already false, so each clone is still updated.
						LdapBase.deleteAttributes(logger, USERPASSWORD_ATTR, dnClonUser, dctx);
						estado = estado & LdapBase.updateAccount(loggerOrg, map, dnClonUser, dctx, true);
						setTrace(false, loggerOrg, "========>Data # 6 DESPUES DE ACTUALIZAR::dnClonUser->"+dnClonUser+", estado::" + estado);
						closeConnection();
						setTrace(false, loggerOrg, "========>Data # 7 CERRANDO CONEXION::dnClonUser->"+dnClonUser);
					}
				}
			}
			
			// Runs only when every write so far succeeded and no clone DN had a T- or P- prefix.
			if( estado && !hasTraOrPen )
			{
				ramaCompleta.delete(0, ramaCompleta.length());
				
				ramaCompleta.append(RAMA_PERFILES);
				ramaCompleta.append(BASE_LDAP);
				// Each insert(0, ...) puts text in front of the last one, so the order is
				// reversed. The buffer ends as
				// "uid=--uid--,cn=perfiles,cn=users,cn=sv,DC=CLH,DC=CL" with the fallbacks, and
				// the marker is replaced below.
				ramaCompleta.insert(0, COMMA_DELIMITER).insert(0, "--uid--").insert(0, UID_SEARCH); 
				
				// isUserExistLDAP opens and closes the connection itself, so it is called before
				// this method opens its own. The "T-" entry is tried first, and the "P-" entry
				// only when no "T-" entry exists.
				if (this.isUserExistLDAP("T-"+dnUser))
				{
					logger.info("Actualizando pass de Trabajador T-"+ dnUser);
					setTrace(false, loggerOrg, "Actualizando pass de Trabajador T-"+ dnUser);
					// Only the DN is upper-cased. For example, dnUser "12345k" is looked up as
					// "T-12345k" but written to "uid=T-12345K,...".
					String dnUserPrepared = ramaCompleta.toString().replace("--uid--", "T-"+dnUser.toUpperCase());
					ldapConnection();
					estado = estado & LdapBase.updateAccount(loggerOrg, map, dnUserPrepared, dctx, false);
					closeConnection();
				}
				else if (this.isUserExistLDAP("P-"+dnUser))
				{
					logger.info("Actualizando pass de Pensionado P-"+ dnUser);
					setTrace(false, loggerOrg, "Actualizando pass de Pensionado P-" + dnUser);
					String dnUserPrepared = ramaCompleta.toString().replace("--uid--", "P-"+dnUser.toUpperCase());
					ldapConnection();
					estado = estado & LdapBase.updateAccount(loggerOrg, map, dnUserPrepared, dctx, false);
					closeConnection();
				} 
			} 
		}
		catch (Exception e) 
		{
			logger.warn("Warning::" + StringUtil.getStackTrace(e));
			setTrace(false, loggerOrg, "Warning::" + StringUtil.getStackTrace(e));
		}
		finally 
		{
			closeConnection();
		}
		
		logger.debug("End actualizarPass(String, String)->estado::" + estado);
		setTrace(false, loggerOrg, "End actualizarPass(String, String)->estado::" + estado);
		return estado;
	}
	/**
	 * Removes the company-contact entry from every product group it belongs to. Returns true when
	 * the profile groups were read and eliminarProductos finished without throwing, and false on
	 * any exception.
	 */
	public boolean gruposProductos(String uid, String rutEmpresa)
	
	{
		boolean isBorrado = false;
		boolean estado = false;
		String BASE_LDAP = null;
		String RAMA_USER = null;
		String RAMA_EMPRESA = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
				RAMA_EMPRESA = PropertyUtil.getParameter(RAMA_EMPRESA_PARAM);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				// The fallback company branch is "cn=empresa,cn=users,cn=sv".
				RAMA_EMPRESA = CN_EMPRESA + COMMA_DELIMITER + BASE_USER_SEARCH;
				setTrace(true, loggerOrg, "gruposProductos(String uid,String rutEmpresa)->Error::" + ex.getMessage());
			}
			String uidPersona=UID_SEARCH+uid+COMMA_DELIMITER+RAMA_USER+BASE_LDAP;
			// With the fallbacks, rutEmpresa "76543210" and uid "12345678", this gives
			// "uid=76543210-12345678,cn=empresa,cn=users,cn=sv,DC=CLH,DC=CL".
			String uidEmpresa=UID_SEARCH+rutEmpresa+"-"+uid+COMMA_DELIMITER+RAMA_EMPRESA+BASE_LDAP;
			loggerOrg.info("uidPersona[" + uidPersona+"]");
			loggerOrg.info("uidEmpresa[" + uidEmpresa+"]");
			String grupos="";
			try {
				ldapConnection();
				grupos = grupos + LdapBase.getGruposPerfiles(loggerOrg,uidEmpresa, "", dctx);
				// deleteUserFromGroup abre su propia conexion
				closeConnection();
				// deleteUserFromGroup opens a new dctx for each group, which is why the connection
				// used to read the groups is closed first.
				eliminarProductos(grupos, uidEmpresa);
				isBorrado=true;
			} catch (Exception e) {
				logger.warn("Error::" + StringUtil.getStackTrace(e));
				setTrace(true, loggerOrg, "Error::" + StringUtil.getStackTrace(e));
			}
			finally 
			{
				closeConnection();
			}
			logger.debug("End Eliminar Productos(String, String)->estado::" + estado);
			setTrace(false, loggerOrg, "End Eliminar Productos(String, String)->estado::" + estado);
			return isBorrado;
		
	
	}
	
	/**
	 * Splits the ";"-joined group names and, for each one that starts with "GRP-PRD", builds
	 * "cn=<name>,<product branch><base>" and removes the member DN from it. For example,
	 * "GRP-PRD-ABC;GRP-ADM-EMP" touches only the first group. The uid parameter receives the full
	 * member DN built by gruposProductos. Unlike the other methods, the property lookups here have
	 * no fallback, so a failed lookup propagates.
	 */
	private void eliminarProductos(String grupos, String uid) throws Exception
	{
		loggerOrg.info("Eliminando de Grupo");
			try 
			{

				String BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				String RAMA_PRODUCTOS = PropertyUtil.getParameter(GRP_PRODUCTOS);
				
				// An empty string skips all work. Split results are matched by prefix only.
				if(!grupos.isEmpty())
				{
					String[] productoPerfiles = grupos.split(";");
					
					for (int i = 0; i < productoPerfiles.length; i++) 
					{
						if(productoPerfiles[i].startsWith(GRUPO_PRODUCTO))
						{
							loggerOrg.info(grupos);
							String dnGrupo = CN_SEARCH + productoPerfiles[i] + COMMA_DELIMITER + RAMA_PRODUCTOS + BASE_LDAP ;
							deleteUserFromGroup(uid, dnGrupo);
						}
					}
				}
				
				
			} 
			catch (IOException e) 
			{
				// Every catch logs the exception and rethrows the same object. The order from
				// specific to general only changes which clause logs it.
				loggerOrg.error("eliminarProductos: " + e);
				throw e;
			} 
			catch (NoSuchAttributeException e) 
			{
				loggerOrg.error("eliminarProductos: " + e);
				throw e;
			} 
			catch (NamingException e) 
			{
				loggerOrg.error("eliminarProductos: " + e);
				throw e;
			}
			catch (Exception e) 
			{
				loggerOrg.error("eliminarProductos: " + e);
				throw e;
			}
		
	}

	/**
	 * Builds the entry DN from dnUser and passes map and isInsert to LdapBase.updateAccount on a
	 * fresh connection. A dnUser containing "-" is placed under the profiles branch and any other
	 * under the users branch. For example, "T-12345678" becomes
	 * "uid=T-12345678,cn=perfiles,cn=users,cn=sv,DC=CLH,DC=CL". All exceptions are logged and
	 * reported as false.
	 */
	public boolean actualizarAccount(String dnUser, HashMap<String, String> map, boolean isInsert)
	{
		boolean estado = false;
		logger.debug("Start actualizarAccount(String, HashMap<String, String>, boolean)->sDn::" + dnUser + ", map::" + map);
		setTrace(false, loggerOrg, "Start actualizarAccount(String, HashMap<String, String>, boolean)->sDn::" + dnUser + ", map::" + map);
		String BASE_LDAP = null;
		String RAMA_USER = null;
		String RAMA_PERFILES = null;
		try
		{
			BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
			RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
		}
		catch (Exception ex)
		{
			BASE_LDAP = BASE_LDAP_CONSTANT;
			RAMA_USER = BASE_USER_SEARCH;
			logger.warn("actualizarAccount(String, HashMap<String, String>)->Error::" + ex.getMessage());
			setTrace(true, loggerOrg, "actualizarAccount(String, HashMap<String, String>)->Error::" + ex.getMessage());
		}
		
		logger.debug("->BASE_LDAP::" + BASE_LDAP + ", RAMA_USER::" + RAMA_USER);
		setTrace(false, loggerOrg, "->BASE_LDAP::" + BASE_LDAP + ", RAMA_USER::" + RAMA_USER);
		
		StringBuffer ramaCompleta = new StringBuffer();
		
		if (dnUser.contains("-"))//"T","P"
		{
			ramaCompleta.append(RAMA_PERFILES);
		} else
		{
			ramaCompleta.append(RAMA_USER);
		}
		ramaCompleta.append(BASE_LDAP);
		// Reversed insert(0, ...) calls leave "uid=--uid--," in front of the branch, and the
		// replace() below swaps the marker for dnUser.
		ramaCompleta.insert(0, COMMA_DELIMITER).insert(0, "--uid--").insert(0, UID_SEARCH); 
		
		String dnUserPrepared = ramaCompleta.toString().replace("--uid--", dnUser);
		
		logger.info("Esto es la Base de busqueda[" + ramaCompleta +"][dnUser="+ dnUser+"][dnUserPrepared="+ dnUserPrepared+"]");
		setTrace(false, loggerOrg, "Esto es la Base de busqueda[" + ramaCompleta + "][dnUser=" + dnUser + "][dnUserPrepared="+ dnUserPrepared+ "]");
		
		try {
			ldapConnection();
			estado = LdapBase.updateAccount(loggerOrg, map, dnUserPrepared, dctx, isInsert);
		}  catch (Exception e) {
			logger.warn("Error::" + StringUtil.getStackTrace(e));
			setTrace(true, loggerOrg, "Error::" + StringUtil.getStackTrace(e));
		}
		finally 
		{
			closeConnection();
		}
		
		logger.debug("End actualizarAccount(String, HashMap<String, String>)");
		setTrace(false, loggerOrg, "End actualizarAccount(String, HashMap<String, String>)");
		return estado;
	}
	
	/**
	 * Modifies existing values, because isInsert is false.
	 */
	public boolean actualizarAccount(String dnUser, HashMap<String, String> map)
	{
		return actualizarAccount(dnUser, map, false);
	}
	
	/**
	 * The search base always comes from getSearcherContext(sUid, false), so it is
	 * "cn=users,cn=sv,DC=CLH,DC=CL" whatever the properties hold. A bind failure throws before the
	 * try block. A failure inside LdapBase.isUserExistLDAP propagates after the connection is
	 * closed.
	 */
	public boolean isUserExistLDAP( String sUid)
	throws Exception
	{
		boolean retorno = false;
		StringBuffer ramaCompleta = this.getSearcherContext(sUid, false);
		ldapConnection();
		try {
			retorno = LdapBase.isUserExistLDAP(sUid, ramaCompleta.toString(), dctx);
		} finally {
			closeConnection();
		}
		
		logger.debug("End isUserExistLDAP(String, String)->retorno::" + retorno);
		setTrace(false, loggerOrg, "End isUserExistLDAP(String, String)->retorno::" + retorno);
		return retorno;
	}
	
	/**
	 * Works on the dctx the caller has already opened and never opens or closes it. With a null
	 * businessCat it returns true when any businessCategory value contains both "cn=empresa" and
	 * uidClonContacto. With a non-null businessCat it instead refills businessCat with the
	 * "cn=empresa" values and localityName with all locality values, and returns false. It returns
	 * false when nothing matches and throws NameNotFoundException when the returned entry lacks a
	 * uid.
	 */
	public boolean isUserEmpresaExistLDAP_WithoutConnection(Logger loggerOn, String sUid, String uidClonContacto, ArrayList<String> businessCat, ArrayList<String> localityName)
	throws NamingException
	{
		boolean value = false;
		// SearchControls for the search
		// which can have a search scope
		// and the attributes for which search is to be done
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String[] attrIDs = { BUSINESS_CATEGORY_ATTR, UID_ATTR, LOCALITYNAME_ATTR };
		constraints.setReturningAttributes(attrIDs);
		
		String BASE_LDAP = null;
		String RAMA_USER = null;
		String RAMA_PERFILES = null;
		try
		{
			BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
			RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
		}
		catch (Exception ex)
		{
			RAMA_PERFILES = RAMA_PERFILES_SEARCH;
			BASE_LDAP = BASE_LDAP_CONSTANT;
			RAMA_USER = BASE_USER_SEARCH;
		}
		
		StringBuffer ramaCompleta = this.getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
		
		// The search base is the user's own entry, "uid=<sUid>,<branch><base>", with a subtree
		// scope. The "{0}" in the filter is filled from the argument array, so JNDI escapes sUid
		// inside the filter.
		ramaCompleta.insert(0,COMMA_DELIMITER).insert(0, sUid).insert(0, UID_SEARCH);
		loggerOn.debug("SEARCH BASE :: " + ramaCompleta);
		NamingEnumeration<SearchResult> answer = dctx.search(ramaCompleta.toString(), UID_SEARCH + "{0}",
		new Object[] { sUid }, constraints);
		loggerOn.debug("Answer::" + answer);
		// if there is a result
		if (answer.hasMore())
		{
			// returned attributes
			Attributes attrs = answer.next().getAttributes();
			if(attrs.size() > 0)
			{
				if(attrs.get(UID_ATTR) != null)
				{
					NamingEnumeration e;
					Attribute attr = attrs.get(BUSINESS_CATEGORY_ATTR);
					if (attr != null)
					{
						e = attr.getAll();
						// A null businessCat selects the yes/no check. Any other value selects the
						// mode that collects values into the caller's lists.
						if(businessCat == null)
						{
							while (e.hasMore())
							{
								String business = e.next().toString();
								if(!business.trim().isEmpty() && business.contains(CN_EMPRESA) && business.contains(uidClonContacto) )
								{
									value = true;
									break;
								}
							}
						}
						else
						{
							// Cleared before filling, so the lists hold only this entry's values.
							// localityName must also be non-null in this mode, because it is
							// cleared unconditionally.
							businessCat.clear();
							while (e.hasMore())
							{
								String business = e.next().toString();
								if(!business.trim().isEmpty() && business.contains(CN_EMPRESA))
								{
									businessCat.add(business);
								}
							}
							
							attr = attrs.get(LOCALITYNAME_ATTR);
							localityName.clear();
							if (attr != null)
							{
								e = attr.getAll();
								localityName.clear();
								while (e.hasMore())
								{
									localityName.add(e.next().toString());
								}
							}
						}
					}
				}
				else
				{
					// Reached when a result comes back without a uid attribute. An empty result
					// returns false instead.
					throw new NameNotFoundException("NO EXISTE EL USUARIO PERSONA");
				}
		    }
	    }
	    return value;
	}

	/**
	 * Returns a fresh buffer holding only a search base built from constants. The base is
	 * "cn=users,cn=sv,DC=CLH,DC=CL" for users and "cn=empresa,cn=users,cn=sv,DC=CLH,DC=CL" for
	 * companies. sUid is only logged and never placed into the base.
	 */
	public StringBuffer getSearcherContext( String sUid, boolean isForEmpresa)
	{
		String BASE_LDAP = null;
		String RAMA_BASE = null;
		String RAMA_EMPRESA = null;
		try
		{
			BASE_LDAP = BASE_LDAP_CONSTANT;
			// The returned value is not assigned, so BASE_LDAP stays equal to the constant.
			PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
			if( !isForEmpresa )
			{
				RAMA_BASE = BASE_USER_SEARCH;
			}
			if( RAMA_BASE == null || RAMA_BASE.trim().isEmpty() )
			{
				RAMA_BASE = BASE_USER_SEARCH;
			}
			if( isForEmpresa )
			{
				RAMA_EMPRESA = CN_EMPRESA + COMMA_DELIMITER + BASE_USER_SEARCH;
			}
		}
		catch (Exception ex)
		{
			BASE_LDAP = BASE_LDAP_CONSTANT;
			RAMA_BASE = BASE_USER_SEARCH;
		}
		
		StringBuffer ramaCompleta = null;
		if(isForEmpresa) 
		{
			ramaCompleta = new StringBuffer(RAMA_EMPRESA);
		}
		else 
		{
			ramaCompleta = new StringBuffer(RAMA_BASE);
		}
		ramaCompleta.append(BASE_LDAP);
		
		logger.info("Esto es la Base de busqueda[" + ramaCompleta +"]");
		setTrace(false, loggerOrg, "Esto es la Base de busqueda[" + ramaCompleta +"]");
		
		logger.info("Esto es sUid[" + sUid +"]");
		setTrace(false, loggerOrg, "Esto es sUid[" + sUid +"]");
		
		return ramaCompleta;
	}
	
	
	/**
	 * Returns "uid=" followed by the result of StringUtil.removeRutFormat(rutValue), and a
	 * trailing comma when withComma is true, ready for a branch to be appended.
	 */
	public StringBuffer getUidFormat( String rutValue, boolean withComma)
	{
		
		
		StringBuffer resp = new StringBuffer(UID_SEARCH);
		
		resp.append(StringUtil.removeRutFormat(rutValue));
		
		if( withComma ) { resp.append(COMMA_DELIMITER); }
		
		return resp;
	}
	
	/**
	 * Checks for sUid under the company branch from the properties plus the base. Unlike
	 * isUserExistLDAP, the branch is not fixed here, and the connection is closed without a
	 * finally block.
	 */
	public boolean isUserEmpresaExistLDAP( String sUid)
	throws Exception
	{
		logger.debug("Start isUserExistLDAP(String, String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start isUserExistLDAP(String, String)->sUid::" + sUid);
		boolean retorno = false;
		
		String BASE_LDAP = null;
		String RAMA_EMPRESA = null;
		try
		{
			BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
			RAMA_EMPRESA = PropertyUtil.getParameter(RAMA_EMPRESA_PARAM);
		}
		catch (Exception ex)
		{
			BASE_LDAP = BASE_LDAP_CONSTANT;
			logger.warn("isUserExistLDAP(String)->Error::" + ex.getMessage());
			setTrace(true, loggerOrg, "isUserExistLDAP(String)->Error::" + ex.getMessage());
		}
		
		String ramaCompleta = RAMA_EMPRESA + BASE_LDAP;
		logger.info("Esto es ramaCompleta[" + ramaCompleta +"]");
		setTrace(false, loggerOrg, "Esto es ramaCompleta[" + ramaCompleta + "]");
		ldapConnection();
		retorno = LdapBase.isUserExistLDAP(sUid.toString(), ramaCompleta, dctx);
		closeConnection();
		
		logger.debug("Start isUserExistLDAP(String, String)->retorno::" + retorno);
		setTrace(false, loggerOrg, "Start isUserExistLDAP(String, String)->retorno::" + retorno);
		return retorno;
	}
	
	/**
	 * Returns true when the stored userpassword equals pass as plain text and is not in
	 * hashPassword's shape, or when it equals hashPassword(pass). A missing user, a missing
	 * attribute or any exception gives false.
	 */
	public boolean validarPass( String sUid, String pass )
	{
		logger.debug("Start verifyPassword(String, String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start verifyPassword(String, String)->sUid::" + sUid);
		boolean active = false;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { USERPASSWORD_ATTR };
			constraints.setReturningAttributes(attrIDs);
			
			String BASE_LDAP = null;
			String RAMA_USER = null;
			String RAMA_PERFILES = null;
			try
			{
				// The branches come straight from constants, not from PropertyUtil. A plain uid is
				// therefore searched under "cn=usuarios,cn=users,cn=sv,DC=CLH,DC=CL", and a
				// hyphenated one under the profiles branch.
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = RAMA_USER_SEARCH;
				RAMA_PERFILES = RAMA_PERFILES_SEARCH;
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("verifyPassword(String, String)->Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "verifyPassword(String, String)->Error::" + ex.getMessage());
			}
			
			StringBuffer ramaSearch = this.getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
			ldapConnection();
			// The subtree search below the branch uses filter "uid={0}" with sUid as the argument,
			// so JNDI escapes it. Only the first result is examined.
			NamingEnumeration<SearchResult> answer = dctx.search(ramaSearch.toString(), UID_SEARCH + "{0}",
			new Object[] { sUid }, constraints);

			// if there is a result
			if (answer.hasMore())
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
			    Attribute attr = attrs.get(USERPASSWORD_ATTR);
			    logger.debug("->GET ATTRIBUTE::" + attr);
			    setTrace(false, loggerOrg, "->GET ATTRIBUTE::" + attr);
			    Object objVal = attr.get();
			    
			    String bdPass = null;
			    // These branches only log the runtime type. The byte[] cast below runs in every
			    // case.
			    if(objVal instanceof Byte) 
			    {
			    	logger.debug("->GET objVal is Byte::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is Byte::" + objVal);
			    }
			    else if(objVal instanceof Byte[]) 
			    {
			    	logger.debug("->GET objVal is Byte[]::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is Byte[]::" + objVal);
			    }
			    else if(objVal instanceof byte[]) 
			    {
			    	logger.debug("->GET objVal is byte[]::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is byte[]::" + objVal);
			    }
			    else
			    {
			    	logger.debug("->GET objVal is undefined::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is undefined::" + objVal);
			    }
			    // The cast throws ClassCastException for any value that is not byte[], and the
			    // outer catch turns that into false. The bytes are decoded with the platform
			    // default charset.
			    bdPass = new String( (byte[]) objVal ); 
			    
			    if(bdPass != null)
			    {
			    	// un valor guardado en la forma de hashPassword solo vale con la clave que da ese hash, no consigo mismo
			    	boolean guardadoComoHash = bdPass.matches("[A-Za-z0-9+/]{32}") && new String(Base64.decodeBase64(bdPass)).matches("[A-Za-z0-9+/]{22}==");
			    	if(bdPass.equals(pass) && !guardadoComoHash)
				    {
			    		active = true;
				    }
			    	else 
			    	{
			    		// Reassigning pass means the hashed form is what the second comparison
			    		// uses.
			    		pass = hashPassword(pass);
			    		if(bdPass.equals(pass))
					    {
				    		active = true;
					    }
			    	}
			    }
			}
			else
			{
				 logger.error("Error verifyPassword(String, String)->" + "Invalid User");
				 setTrace(false, loggerOrg, "Error verifyPassword(String, String)->" + "Invalid User");
			}
		} catch (Exception ex) {
			logger.error("Error verifyPassword(String, String)->" + StringUtil.getStackTrace(ex));
			setTrace(false, loggerOrg, "Error verifyPassword(String, String)->" + StringUtil.getStackTrace(ex));
		}
		finally 
		{
			closeConnection();
			logger.debug("End verifyPassword(String, String)->active::" + active);
			setTrace(false, loggerOrg, "End verifyPassword(String, String)->active::" + active);
		}
		return active;
	}
	
	/**
	 * Reads the stored userpassword of sUid as text, decoded from byte[] with the platform default
	 * charset. It uses the property-based branches, unlike validarPass. Returns null when the user
	 * is not found, the value is not byte[], or any exception occurs.
	 */
	public String obtenerPass( String sUid)
	{
		logger.debug("Start verifyPassword(String, String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start verifyPassword(String, String)->sUid::" + sUid);
		String bdPass = null;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { USERPASSWORD_ATTR };
			constraints.setReturningAttributes(attrIDs);
			
			String BASE_LDAP = null;
			String RAMA_USER = null;
			String RAMA_PERFILES = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
				RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("verifyPassword(String, String)->Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "verifyPassword(String, String)->Error::" + ex.getMessage());
			}
			
			StringBuffer ramaSearch = this.getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
			ldapConnection();
			NamingEnumeration<SearchResult> answer = dctx.search(ramaSearch.toString(), UID_SEARCH + "{0}",
			new Object[] { sUid }, constraints);

			// if there is a result
			if (answer.hasMore())
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
			    Attribute attr = attrs.get(USERPASSWORD_ATTR);
			    logger.debug("->GET ATTRIBUTE::" + attr);
			    setTrace(false, loggerOrg, "->GET ATTRIBUTE::" + attr);
			    Object objVal = attr.get();
			    
			    if(objVal instanceof Byte) 
			    {
			    	logger.debug("->GET objVal is Byte::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is Byte::" + objVal);
			    }
			    else if(objVal instanceof Byte[]) 
			    {
			    	logger.debug("->GET objVal is Byte[]::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is Byte[]::" + objVal);
			    }
			    else if(objVal instanceof byte[]) 
			    {
			    	logger.debug("->GET objVal is byte[]::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is byte[]::" + objVal);
			    }
			    else
			    {
			    	logger.debug("->GET objVal is undefined::" + objVal);
			    	setTrace(false, loggerOrg, "->GET objVal is undefined::" + objVal);
			    }
			    bdPass = new String( (byte[]) objVal ); 
			}
			else
			{
				 logger.error("Error verifyPassword(String, String)->" + "Invalid User");
				 setTrace(false, loggerOrg, "Error verifyPassword(String, String)->" + "Invalid User");
			}
		} catch (Exception ex) {
			logger.error("Error verifyPassword(String, String)->" + StringUtil.getStackTrace(ex));
			setTrace(false, loggerOrg, "Error verifyPassword(String, String)->" + StringUtil.getStackTrace(ex));
		}
		finally 
		{
			closeConnection();
		}
		return bdPass;
	}
	
	/**
	 * Returns Base64(Base64(MD5(UTF-8 bytes of password))) as a 32-character string, or null for a
	 * null password. The second encoding uses the ASCII characters of the first one.
	 * NoSuchAlgorithmException and encoding exceptions propagate to the caller.
	 */
	public String hashPassword(String password)
		throws Exception
	{
		logger.debug("Start hashCred(String)");
		setTrace(false, loggerOrg, "hashCred(String)->start");
		String md5Password = null;
		try
		{
			if(password != null)
			{
				// Get the MessageDigest for the MD5 algorithm
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(password.getBytes("UTF8"));
			    md5Password = Base64.encodeBase64String(digest.digest());
			}
			if(md5Password != null)
			{
				// The Base64 digest is Base64-encoded a second time
				md5Password = Base64.encodeBase64String(md5Password.getBytes());
			}
		}
		finally {
			logger.debug("End hashCred(String)");
			setTrace(false, loggerOrg, "hashCred(String)->end");
		}
		return md5Password;
	}
	
	/**
	 * Active means the first departmentNumber value of the entry equals "1". A missing user, a
	 * missing attribute or any exception returns false without logging.
	 */
	public boolean isUserActive(String sUid)
	{
		boolean active = false;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { DEPARTMENT_NUMBER_ATTR };
			constraints.setReturningAttributes(attrIDs);
			
			String BASE_LDAP = null;
			String RAMA_USER = null;
			String RAMA_PERFILES = null;
			try
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = RAMA_USER_SEARCH;
				RAMA_PERFILES = RAMA_PERFILES_SEARCH;
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
			}
			
			StringBuffer ramaCompleta = this.getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
			ldapConnection();
			NamingEnumeration<SearchResult> answer = dctx.search(ramaCompleta.toString(), UID_SEARCH + "{0}",
			new Object[] { sUid }, constraints);

			// if there is a result
			if (answer.hasMore()) 
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
			    Attribute attr = attrs.get(DEPARTMENT_NUMBER_ATTR);
			    String sEstado = (String) attr.get();
			    if("1".equals(sEstado))
			    {
			    	active = true;
			    }
			}
		} catch (Exception ex) {
			// Returning from the catch still runs the finally block, so the connection is closed
			// on this path too.
			return active;
		}
		finally 
		{
			closeConnection();
		}
		return active;
	}
	
	
	/**
	 * True when the principal entry has at least one businessCategory value.
	 * getMultiValoresByUserPrincipal opens and closes its own connection, so the closeConnection
	 * below only closes an already closed dctx again.
	 */
	public boolean hasPerfilesActivo(String sUid)
	{
		logger.debug("Start hasPerfilesActivo(String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start hasPerfilesActivo(String)->sUid::" + sUid);
		boolean hasActive = false;
		try 
		{
			// businessCategory
			List<String> multiValoresByUserPrincipal = this.getMultiValoresByUserPrincipal(BUSINESS_CATEGORY_ATTR, sUid);
			if(multiValoresByUserPrincipal.size() > 0)
			{
				hasActive = true;	
			}
		} catch (Exception ex) {
			logger.error("Error hasPerfilesActivo(String)->" + StringUtil.getStackTrace(ex));
			setTrace(false, loggerOrg, "Error hasPerfilesActivo(String)->" + StringUtil.getStackTrace(ex));
		}
		finally 
		{
			closeConnection();
			logger.debug("End hasPerfilesActivo(String)->active::" + hasActive);
			setTrace(false, loggerOrg, "End hasPerfilesActivo(String)->active::" + hasActive);
		}
		return hasActive;
	}
	
	/**
	 * Returns true only when the first employeeNumber value is exactly "0".
	 * setPrimerIngresoDisabled stores "1", after which this returns false. A missing user or any
	 * error also gives false.
	 */
	public boolean isPrimerIngresoActive( String sUid )
	{
		logger.debug("Start isPrimerIngresoActive(String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start isPrimerIngresoActive(String)->sUid::" + sUid);
		boolean active = false;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { EMPLOYEE_NUMBER_ATTR };
			constraints.setReturningAttributes(attrIDs);
			
			String BASE_LDAP = null;
			String RAMA_USER = null;
			String RAMA_PERFILES = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
				RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("isPrimerIngresoActive(String)->Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "isPrimerIngresoActive(String)->Error::" + ex.getMessage());
			}
			
			StringBuffer ramaCompleta = getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
			ldapConnection();
			NamingEnumeration<SearchResult> answer = dctx.search(ramaCompleta.toString(), UID_SEARCH + "{0}",
			new Object[] { sUid }, constraints);

			// if there is a result
			if (answer.hasMore()) 
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
			    Attribute attr = attrs.get(EMPLOYEE_NUMBER_ATTR);
			    logger.debug("->GET ATTRIBUTE::" + attr);
			    setTrace(false, loggerOrg, "->GET ATTRIBUTE::" + attr);
			    String sEstado = (String) attr.get();
			    if("0".equals(sEstado))
			    {
			    	active = true;
			    }
			}
			else
			{
				 logger.error("Error isPrimerIngresoActive(String)->" + "Invalid User");
				 setTrace(false, loggerOrg, "Error isPrimerIngresoActive(String)->" + "Invalid User");
			}
		} catch (Exception ex) {
			logger.error("Error isPrimerIngresoActive(String)->" + StringUtil.getStackTrace(ex));
			setTrace(false, loggerOrg, "Error isPrimerIngresoActive(String)->" + StringUtil.getStackTrace(ex));
		}
		finally 
		{
			closeConnection();
			logger.debug("End isPrimerIngresoActive(String)->active::" + active);
			setTrace(false, loggerOrg, "End isPrimerIngresoActive(String)->active::" + active);
		}
		return active;
	}
	
	/**
	 * Writes employeeNumber "1" through actualizarAccount, so the branch is chosen by the presence
	 * of "-" in sUid. Failures are swallowed there and nothing is reported to the caller.
	 */
	public void setPrimerIngresoDisabled( String sUid )
	{
		logger.debug("Start setPrimerIngresoDisabled(String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start setPrimerIngresoDisabled(String)->sUid::" + sUid);
		try {
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		map.put(EMPLOYEE_NUMBER_ATTR, "1");
		
		actualizarAccount(sUid, map, false);
		}
		finally 
		{
			logger.debug("End setPrimerIngresoDisabled(String)");
			setTrace(false, loggerOrg, "End setPrimerIngresoDisabled(String)");
		}
	}
	
	/**
	 * Returns the first value of attrName as a String. A missing user, a missing attribute, or a
	 * value that is not a String, such as byte[], ends in the catch and returns null.
	 */
	public String getAttributeValue(String sUid, String attrName)
	{
		logger.debug("Start getAttributeValue(String, String)->sUid::" + sUid);
		setTrace(false, loggerOrg, "Start getAttributeValue(String, String)->sUid::" + sUid);
		String value = null;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { attrName };
			constraints.setReturningAttributes(attrIDs);
			
			String BASE_LDAP = null;
			String RAMA_USER = null;
			String RAMA_PERFILES = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
				RAMA_PERFILES = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("getAttributeValue(String, String)->Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "getAttributeValue(String, String)->Error::" + ex.getMessage());
			}
			
			StringBuffer ramaCompleta = this.getRamaSearch(sUid, BASE_LDAP, RAMA_USER, RAMA_PERFILES);
			
			ldapConnection();
			NamingEnumeration<SearchResult> answer = dctx.search(ramaCompleta.toString(), UID_SEARCH + "{0}",
					new Object[] { sUid }, constraints);
			
			// if there is a result
			if (answer.hasMore()) 
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
				Attribute attr = attrs.get(attrName);
				logger.debug("->GET ATTRIBUTE::" + attr);
				setTrace(false, loggerOrg, "->GET ATTRIBUTE::" + attr);
				value = (String) attr.get();
			}
			else
			{
				logger.error("Error getAttributeValue(String, String)->" + "Invalid User");
				setTrace(false, loggerOrg, "Error getAttributeValue(String, String)->" + "Invalid User");
			}
		} catch (Exception ex) {
			logger.error("Error getAttributeValue(String, String)->" + StringUtil.getStackTrace(ex));
			setTrace(false, loggerOrg, "Error getAttributeValue(String, String)->" + StringUtil.getStackTrace(ex));
		}
		finally 
		{
			closeConnection();
			logger.debug("End getAttributeValue(String, String)->active::" + value);
			setTrace(false, loggerOrg, "End getAttributeValue(String, String)->active::" + value);
		}
		return value;
	}
	
	/**
	 * Picks the profiles branch when sUid contains "-" anywhere and the users branch otherwise,
	 * then appends the base. For example, "P-12345678" gives
	 * "cn=perfiles,cn=users,cn=sv,DC=CLH,DC=CL" and "12345678" gives "cn=users,cn=sv,DC=CLH,DC=CL"
	 * with the fallbacks. The uid itself is not included.
	 */
	private StringBuffer getRamaSearch(String sUid, String BASE_LDAP, String RAMA_USER, String RAMA_PERFILES)
	{
		logger.debug("->BASE_LDAP::" + BASE_LDAP +  ", RAMA_USER::" + RAMA_USER + ", RAMA_PERFILES=" + RAMA_PERFILES);
		setTrace(false, loggerOrg, "->BASE_LDAP::" + BASE_LDAP +  ", RAMA_USER::" + RAMA_USER + ", RAMA_PERFILES=" + RAMA_PERFILES);
		
		StringBuffer ramaCompleta = new StringBuffer(0);
		if(sUid.contains("-"))
		{
			ramaCompleta.append(RAMA_PERFILES);
		}
		else
		{
			ramaCompleta.append(RAMA_USER);
		}
		ramaCompleta.append(BASE_LDAP);
		
		return ramaCompleta;
	}
	
	/**
	 * Removes pwdAccountLockedTime and pwdFailureTime from every clone DN listed in the user's
	 * businessCategory and then from the principal entry, all on one connection. An exception
	 * other than a missing attribute stops the remaining removals and is only logged.
	 */
	public void changeUserToUnlocked( String uid )
	{
		logger.debug("Start changeUserToUnlocked(String)->uid::" + uid);
		setTrace(false, loggerOrg, "Start changeUserToUnlocked(String)->uid::" + uid);
		String BASE_LDAP = null;
		String RAMA_USER = null;

		try
		{
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			
			StringBuffer base = new StringBuffer(RAMA_USER);
			base.append(BASE_LDAP);
			String dnBase = base.toString();
			logger.debug("========>Data # 1 dnBase::" + dnBase);
			setTrace(false, loggerOrg, "========>Data # 1 dnBase::" + dnBase);
			base.delete(0,base.length());
			// The buffer first holds the relative "uid=<uid>" for the lookup, and is later
			// extended to the full principal DN.
			base.append(UID_SEARCH).append(uid);
			
			logger.debug("========>Data # 2 uid::" + base);
			setTrace(false, loggerOrg, "========>Data # 2 uid::" + base);
			
			ldapConnection();
			List<String> multiValueByAttribute = LdapBase.getMultiValueByAttribute(logger, base.toString() , dnBase, BUSINESS_CATEGORY_ATTR, dctx);
			logger.debug("========>Data # 3 multiValueByAttribute::" + multiValueByAttribute);
			setTrace(false, loggerOrg, "========>Data # 3 multiValueByAttribute::" + multiValueByAttribute);
			HashSet<String> attrs = new HashSet<String>(2);
			attrs.add(PWD_ACCOUNT_LOCKED_TIME);
			attrs.add(PWD_FAILURE_TIME);
			for (String dnClonUser : multiValueByAttribute)
			{
				logger.debug("========>Data # 4 dnClonUser::" + dnClonUser);
				setTrace(false, loggerOrg, "========>Data # 4 dnClonUser::" + dnClonUser);
				if(dnClonUser != null && !dnClonUser.trim().isEmpty())
				{
					// eliminarAtributosPresentes uses the shared dctx, so it must run while the
					// connection opened above is still open.
					eliminarAtributosPresentes(attrs, dnClonUser);
				}
			}
			
			base.append(COMMA_DELIMITER).append(RAMA_USER).append(BASE_LDAP);
			logger.debug("========>Data # 5 userPrincipal::" + base);
			setTrace(false, loggerOrg, "========>Data # 4 userPrincipal::" + base);
			eliminarAtributosPresentes(attrs, base.toString());
			logger.debug("========>Data # 6 Fin de eliminar Attributos");
			setTrace(false, loggerOrg, "========>Data # 6 Fin de eliminar Attributos");
		}
		catch (Exception ex)
		{
			logger.error("Error changeUserToUnlocked(String)->" + ex.getMessage());
			setTrace(false, loggerOrg, "Error changeUserToUnlocked(String)->" + ex.getMessage());
		}
		finally 
		{
			closeConnection();
			logger.debug("End changeUserToUnlocked(String)");
			setTrace(false, loggerOrg, "End changeUserToUnlocked(String)");
		}
	}
	
	/**
	 * Elimina cada atributo por separado; el que la entrada no tiene no hay que eliminarlo
	 * @param attrs - nombres de atributos a eliminar
	 * @param dn - DN de la entrada
	 * @throws Exception
	 */
	private void eliminarAtributosPresentes( HashSet<String> attrs, String dn ) throws Exception
	{
		// Each name gets its own try, so a missing pwdFailureTime does not stop
		// pwdAccountLockedTime from being removed. Any other exception leaves the loop and
		// propagates to the caller.
		for (String attr : attrs)
		{
			try
			{
				LdapBase.deleteAttributes(logger, attr, dn, dctx);
			}
			catch (NoSuchAttributeException ex)
			{
				logger.debug("========>Atributo no existe::" + attr + ", dn::" + dn);
			}
		}
	}
	
	/**
	 * Adds the current timestamp as a new pwdFailureTime value, with isInsert true, and then asks
	 * verifyStatusByLock whether that failure reached the limit. The same timestamp string is
	 * reused as the lock time, and the method returns true only when the lock was written.
	 */
	public boolean addUserPwdFailureTime( String uid )
	{
		boolean isLocked = false;
		logger.debug("Start addUserPwdFailureTime(String)->uid::" + uid);
		setTrace(false, loggerOrg, "Start addUserPwdFailureTime(String)->uid::" + uid);
		
		String dateTime = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>(1);
			
			SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSS_000000Z);
	        
	        dateTime = sdf.format(new Date() );
	        
			map.put(PWD_FAILURE_TIME, dateTime);
			
			actualizarAccount(uid, map, true);
			
			isLocked = verifyStatusByLock(uid, dateTime);
		}
		finally 
		{
			logger.debug("End addUserPwdFailureTime(String)->dateTime::" + dateTime);
			setTrace(false, loggerOrg, "End addUserPwdFailureTime(String)->dateTime::" + dateTime);
		}
		return isLocked;
	}
	
	/**
	 * Counts the user's pwdFailureTime values and, when the count is at least the limit, adds
	 * pwdAccountLockedTime with dateTime. For example, with the default limit of 5, four earlier
	 * failures plus the new one give 5 values, so the account is locked. Errors are logged and
	 * return false.
	 */
	private boolean verifyStatusByLock( String uid, String dateTime )
	{
		boolean locked = false;
		logger.debug("Start verifyStatusByLock(String, String)->uid::" + uid + ", dateTime::" + dateTime);
		setTrace(false, loggerOrg, "Start verifyStatusByLock(String, String)->uid::" + uid + ", dateTime::" + dateTime);
		try {
			String BASE_LDAP = null;
			String RAMA_USER = null;
			
			
			
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			
			StringBuffer base = new StringBuffer(RAMA_USER);
			base.append(BASE_LDAP);
			String dnBase = base.toString();
			logger.debug("========>Data # 1 dnBase::" + dnBase);
			setTrace(false, loggerOrg, "========>Data # 1 dnBase::" + dnBase);
			base.delete(0,base.length());
			base.append(UID_SEARCH).append(uid);
			
			logger.debug("========>Data # 2 uid::" + base);
			setTrace(false, loggerOrg, "========>Data # 2 uid::" + base);
			
			ldapConnection();
			List<String> list = LdapBase.getMultiValueByAttribute(logger, base.toString() , dnBase, PWD_FAILURE_TIME, dctx);
			closeConnection();
			
			
			// Default maximum of failures, used when the password policy value cannot be read
			int MAX = 5;
			
			// The three-argument getAttributeValue uses "cn=sv-pwdPolicy" as the whole search
			// filter below "CN=IBMPOLICIES" and reads pwdMaxFailure from the first match.
			String value = getAttributeValue(CN_SV_PWD_POLICY, PWD_MAX_FAILURE, CN_IBMPOLICIES);
			
			if(value != null)
			{
				try {
					// A value that cannot be parsed leaves MAX at 5. A stored "0" makes every
					// count qualify, so the first recorded failure locks the account.
					MAX = Integer.valueOf(value);
				} catch (Exception e) {
				}
			}
			
			if(list != null)
			{
				if( list.size() >= MAX )
				{
					HashMap<String, String> map = new HashMap<String, String>(1);
			        
			        map.put(PWD_ACCOUNT_LOCKED_TIME, dateTime);
					actualizarAccount(uid, map, true);
					
					locked = true;
				}
			}
		} catch (Exception ex) {
			logger.warn("verifyStatusByLock(String, String)->Error::" + ex.getMessage());
			setTrace(true, loggerOrg, "verifyStatusByLock(String, String)->Error::" + ex.getMessage());
		}
		finally 
		{
			logger.debug("End verifyStatusByLock(String, String)->uid::" + uid + ", locked::" + locked);
			setTrace(false, loggerOrg, "End verifyStatusByLock(String, String)->uid::" + uid + ", locked::" + locked);
		}
		return locked;
	}
	
	/**
	 * Owns the connection for getMultiValoresByPerfil_WithoutConnection. Errors are printed and
	 * the empty initial list is returned unless the inner call had already returned.
	 */
	public List<String> getMultiValoresByPerfil( String nameAttr, String namePerfil )
	{
		List<String> resp = new ArrayList<String>(0);
		try 
		{
			ldapConnection();
			resp = this.getMultiValoresByPerfil_WithoutConnection(nameAttr, namePerfil);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
		}
		return resp;
	}
	
	/**
	 * Needs an open dctx from the caller. Reads nameAttr from one group entry under the
	 * "GRP_PERFILES" branch: "PEN" selects GRP-PENSIONA and "ADM" selects GRP-ADM-EMP, compared
	 * case-insensitively, while null or any other value selects GRP-TRABAJA.
	 */
	public List<String> getMultiValoresByPerfil_WithoutConnection( String nameAttr, String namePerfil )
	{
		List<String> resp = new ArrayList<String>(0);
		logger.debug("Start getMultiValoresByPerfil(String, String)->nameAttr::" + nameAttr + ", namePerfil::" + namePerfil);
		setTrace(false, loggerOrg, "Start getMultiValoresByPerfil(String, String)->nameAttr::" + nameAttr + ", namePerfil::" + namePerfil);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter("GRP_PERFILES");
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			StringBuffer base = new StringBuffer(RAMA_PERFIL);
			base.append(BASE_LDAP);
			String dnBase = base.toString();
			base.delete(0,base.length());
			if(namePerfil != null && PERFIL_PEN.equalsIgnoreCase(namePerfil))
			{
				base.append(CN_SEARCH).append(GRP_PENSIONA);
			}
			else if(namePerfil != null && PERFIL_ADM.equalsIgnoreCase(namePerfil))
			{
				base.append(CN_SEARCH).append(GRP_ADM_EMP);
			}
			else
			{
				base.append(CN_SEARCH).append(GRP_TRABAJA);
			}
			
			// The relative "cn=<group>" and the branch DN are passed separately, in the same form
			// the user lookups use with "uid=<uid>".
			resp = LdapBase.getMultiValueByAttribute(loggerOrg, base.toString() , dnBase, nameAttr, dctx);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			logger.debug("End getMultiValoresByPerfil(String, String)->resp::" + resp);
			setTrace(false, loggerOrg, "End getMultiValoresByPerfil(String, String)->resp::" + resp);
		}
		return resp;
	}
	
	/**
	 * Reads nameAttr from the user's entry under the users branch, falling back to
	 * "cn=users,cn=sv". getMultiValoresByAttr opens and closes the connection.
	 */
	public List<String> getMultiValoresByUserPrincipal( String nameAttr, String uid )
	{
		List<String> resp = new ArrayList<String>(0);
		logger.debug("Start getMultiValoresByUserPrincipal(String, String)->nameAttr::" + nameAttr + ", uid::" + uid);
		setTrace(false, loggerOrg, "Start getMultiValoresByUserPrincipal(String, String)->nameAttr::" + nameAttr + ", uid::" + uid);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			
			StringBuffer base = new StringBuffer(RAMA_PERFIL);
			base.append(BASE_LDAP);
			
			String dnBase = base.toString();
			
			resp = this.getMultiValoresByAttr(nameAttr, uid, dnBase);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			logger.debug("End getMultiValoresByUserPrincipal(String, String)->resp::" + resp);
			setTrace(false, loggerOrg, "End getMultiValoresByUserPrincipal(String, String)->resp::" + resp);
		}
		return resp;
	}
	
	/**
	 * Like getMultiValoresByUserPrincipal but under the profiles branch. The fallback here is also
	 * "cn=users,cn=sv".
	 */
	public List<String> getMultiValoresByUserProfile( String nameAttr, String uid )
	{
		List<String> resp = new ArrayList<String>(0);
		logger.debug("Start getMultiValoresByUserProfile(String, String)->nameAttr::" + nameAttr + ", uid::" + uid);
		setTrace(false, loggerOrg, "Start getMultiValoresByUserProfile(String, String)->nameAttr::" + nameAttr + ", uid::" + uid);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter(RAMA_PERFILES_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			
			StringBuffer base = new StringBuffer(RAMA_PERFIL);
			base.append(BASE_LDAP);
			
			String dnBase = base.toString();
			
			resp = this.getMultiValoresByAttr(nameAttr, uid, dnBase);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			logger.debug("End getMultiValoresByUserProfile(String, String)->resp::" + resp);
			setTrace(false, loggerOrg, "End getMultiValoresByUserProfile(String, String)->resp::" + resp);
		}
		return resp;
	}
	
	/**
	 * Reads the contact's profile groups as a ";"-joined string. Returns true when it contains
	 * "GRP-PRD-" and holds either several entries, or a single entry other than GRP-PRD-ADMUSUEM.
	 * For example, "GRP-PRD-ADMUSUEM" gives false, while "GRP-PRD-ADMUSUEM;GRP-PRD-X" gives true.
	 * Errors give false.
	 */
	public boolean hasProductByCompanyContact( Logger otherLogger, String uid )
	{
		boolean hasProduct = false;
		logger.debug("Start hasProductByCompanyContact(String)->uid::" + uid);
		setTrace(false, loggerOrg, "Start hasProductByCompanyContact(String)->uid::" + uid);
		setTrace(false, otherLogger, "Start hasProductByCompanyContact(String)->uid::" + uid);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter(RAMA_EMPRESA_PARAM);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
				setTrace(true, otherLogger, "========>Error::" + ex.getMessage());
			}
			StringBuffer base = new StringBuffer(UID_SEARCH);
			base.append(uid).append(COMMA_DELIMITER).append(RAMA_PERFIL);
			base.append(BASE_LDAP);
			
			setTrace(false, otherLogger, "====>base::" + base);
			
			ldapConnection();
			String grupos = LdapBase.getGruposPerfiles(otherLogger, base.toString(), "", dctx);
			
			setTrace(false, otherLogger, "LdapBase.getGruposPerfiles->uid::" + uid + ", response_grupos::" + grupos);
			
			if(grupos != null && grupos.contains("GRP-PRD-"))
			{	
				// String.split drops trailing empty strings, so "GRP-PRD-X;" yields one element,
				// not two.
				String[] str = grupos.split(";");
				if(str.length==1)
				{

					if(!str[0].contains(GRP_PRD_ADMUSUEM))
					{
						hasProduct = true;
					}

				}
				else if(str.length > 1)
				{
					hasProduct = true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
			logger.debug("End hasProductByCompanyContact(String)->hasProduct::" + hasProduct);
			setTrace(false, loggerOrg, "End hasProductByCompanyContact(String)->hasProduct::" + hasProduct);
			setTrace(false, otherLogger, "End hasProductByCompanyContact(String)->hasProduct::" + hasProduct);
		}
		
		return hasProduct;
	}
	
	
	/**
	 * Returns true when any of the contact's ";"-separated profile groups contains GRP-ADM-EMP.
	 * Errors give false.
	 */
	public boolean hasProductByCompanyContactAdm( Logger otherLogger, String uid )
	{
		boolean hasProduct = false;
		logger.debug("Start hasProductByCompanyContactAdm(String)->uid::" + uid);
		setTrace(false, loggerOrg, "Start hasProductByCompanyContactAdm(String)->uid::" + uid);
		setTrace(false, otherLogger, "Start hasProductByCompanyContactAdm(String)->uid::" + uid);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter(RAMA_EMPRESA_PARAM);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
				setTrace(true, otherLogger, "========>Error::" + ex.getMessage());
			}
			StringBuffer base = new StringBuffer(UID_SEARCH);
			base.append(uid).append(COMMA_DELIMITER).append(RAMA_PERFIL);
			base.append(BASE_LDAP);
			
			setTrace(false, otherLogger, "====>base::" + base);
			
			ldapConnection();		
			String grupos = LdapBase.getGruposPerfiles(otherLogger, base.toString(), "", dctx);
			
			setTrace(false, otherLogger, "LdapBase.getGruposPerfiles->uid::" + uid + ", response_grupos::" + grupos);
			
			if(grupos != null)
			{	
				String[] str = grupos.split(";");
				
				// split never returns an empty array for a non-null string ("" yields one empty
				// element), so str[0] is always present here.
				if(str.length >0)
				{
					
					setTrace(false, otherLogger, "LdapBase.getGruposPerfiles->Perfil::" + str[0] );
					for (int i = 0; i < str.length; i++) {
						
						if(str[i].contains(GRP_ADM_EMP))
						{
							setTrace(false, otherLogger, "Es Admin");
							hasProduct = true;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
			logger.debug("End hasProductByCompanyContactAdm(String)->hasProduct::" + hasProduct);
			setTrace(false, loggerOrg, "End hasProductByCompanyContactAdm(String)->hasProduct::" + hasProduct);
			setTrace(false, otherLogger, "End hasProductByCompanyContactAdm(String)->hasProduct::" + hasProduct);
		}
		
		return hasProduct;
	}
	
	/**
	 * Tests groupName as a substring of the whole ";"-joined group string. A name that is the
	 * prefix of another group also matches: for example, "GRP-PRD-A" matches "GRP-PRD-AB".
	 */
	public boolean hasAssignedGroupByCompanyContact( Logger otherLogger, String uid, String groupName )
	{
		boolean hasProduct = false;
		logger.debug("Start hasAssignedGroupByCompanyContact(Logger, String, String)->uid::" + uid + ", groupName::" + groupName);
		setTrace(false, loggerOrg, "Start hasAssignedGroupByCompanyContact(Logger, String, String)->uid::" + uid + ", groupName::" + groupName);
		setTrace(false, otherLogger, "Start hasAssignedGroupByCompanyContact(Logger, String, String)->uid::" + uid + ", groupName::" + groupName);
		try 
		{
			String BASE_LDAP = null;
			String RAMA_PERFIL = null;
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_PERFIL = PropertyUtil.getParameter(RAMA_EMPRESA_PARAM);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_PERFIL = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
				setTrace(true, otherLogger, "========>Error::" + ex.getMessage());
			}
			StringBuffer base = new StringBuffer(UID_SEARCH);
			base.append(uid).append(COMMA_DELIMITER).append(RAMA_PERFIL);
			base.append(BASE_LDAP);
			
			setTrace(false, otherLogger, "====>base::" + base);
			
			ldapConnection();		
			String grupos = LdapBase.getGruposPerfiles(otherLogger, base.toString(), "", dctx);
			
			setTrace(false, otherLogger, "LdapBase.getGruposPerfiles->uid::" + uid + ", response_grupos::" + grupos);
			
			hasProduct = grupos != null && grupos.contains(groupName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
			logger.debug("End hasAssignedGroupByCompanyContact(Logger, String, String)->hasProduct::" + hasProduct);
			setTrace(false, loggerOrg, "End hasAssignedGroupByCompanyContact(Logger, String, String)->hasProduct::" + hasProduct);
			setTrace(false, otherLogger, "End hasAssignedGroupByCompanyContact(Logger, String, String)->hasProduct::" + hasProduct);
		}
		
		return hasProduct;
	}
	
	/**
	 * Looks up nameAttr for "uid=<uid>" below dnBase on its own connection, which it opens and
	 * closes. Errors are printed, and the list is empty if the failure came before assignment.
	 */
	private List<String> getMultiValoresByAttr( String nameAttr, String uid, String dnBase )
	{
		List<String> resp = new ArrayList<String>(0);
		logger.debug("Start getMultiValoresByAttr(String, String, String)->nameAttr::" + nameAttr + ", uid::" + uid + ", dnBase::" + dnBase );
		setTrace(false, loggerOrg, "Start getMultiValoresByAttr(String, String, String)->nameAttr::" + nameAttr + ", uid::" + uid + ", dnBase::" + dnBase );
		try 
		{
			StringBuffer base = new StringBuffer(UID_SEARCH);
			base.append(uid);
			
			ldapConnection();
			resp = LdapBase.getMultiValueByAttribute(loggerOrg, base.toString() , dnBase, nameAttr, dctx);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
			logger.debug("End getMultiValoresByAttr(String, String, String)->resp::" + resp);
			setTrace(false, loggerOrg, "End getMultiValoresByAttr(String, String, String)->resp::" + resp);
		}
		return resp;
	}
	
	/**
	 * The uid argument is used as the entire search filter, without "uid=" added. Callers
	 * therefore pass a complete expression, as verifyStatusByLock does with "cn=sv-pwdPolicy".
	 * Only the first value of the first match is returned, and the result is null when nothing
	 * matches, the attribute is absent, or the value is not a String.
	 */
	public String getAttributeValue(String uid, String nameAttr, String baseSearch )
	{
		String value = null;
		try 
		{
			// SearchControls for the search
			// which can have a search scope
			// and the attributes for which search is to be done
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { nameAttr };
			constraints.setReturningAttributes(attrIDs);
			
			ldapConnection();
			NamingEnumeration<SearchResult> answer = dctx.search(baseSearch, uid,
					constraints);
			
			// if there is a result
			if (answer.hasMore()) 
			{
				// returned attributes
				Attributes attrs = answer.next().getAttributes();
				Attribute attr = attrs.get(nameAttr);
				value = (String) attr.get();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally 
		{
			closeConnection();
		}
		return value;
	}
	
	/**
	 * A null logger silently drops the message. isError selects error level, and every other call
	 * logs at debug.
	 */
	private static void setTrace(boolean isError, Logger logger, String message)
	{
		if( logger != null )
		{
			if(!isError)
			{
				logger.debug(message);
			}
			else
			{
				logger.error(message);
			}
		}
	}
	
	/**
	 * For every businessCategory value of uid that contains rutEmpresa and splits into more than
	 * two parts on "-" (so "a-b-c" qualifies and "a-b" does not), it adds that DN to the admin
	 * group or removes it. The result reflects only the last such change. The loggerOrg parameter
	 * and the local GRP_ADM_EMP hide the field and constant of the same names.
	 */
	public boolean updateLikeAdministrator(Logger loggerOrg, String uid, String rutEmpresa, boolean isDelete)
	{
		boolean update = false;
		List<String> listBusiness = this.getMultiValoresByUserPrincipal(BUSINESS_CATEGORY_ATTR, uid);
		try 
		{
			String BASE_LDAP = PropertyUtil.getParameter("BASE_LDAP");
			String GRP_ADM_EMP = PropertyUtil.getParameter("GRP-ADM-EMP");
			String GRP_PERFILES = PropertyUtil.getParameter("GRP_PERFILES");
			// The three property values are concatenated directly, with no separator added between
			// them.
			String sdnGroup = GRP_ADM_EMP + GRP_PERFILES + BASE_LDAP;
			loggerOrg.info("sdnGroup::" + sdnGroup);
			for (String business : listBusiness)
			{
				if(business.contains(rutEmpresa))
				{
					String[] split = business.split("-");
					if( split.length > 2 )
					{
						loggerOrg.info("business::" + business);
						// Es Administrador
						if( isDelete )
						{
							update = deleteUserFromGroup(business, sdnGroup);
						}
						else
						{
							update = agregarDnAGrupo(business, sdnGroup);
						}
					}
				}
			}
			loggerOrg.info("Estatus Final::" + update);
		}
		catch (IOException e) {
			logger.error("updateLikeAdministrator (IOException)::" + StringUtil.getStackTrace(e));
		} catch (Exception e) {
			logger.error("updateLikeAdministrator (Exception)::" + StringUtil.getStackTrace(e));
		}	
		
		return update;
	}
	
	/**
	 * Opens its own connection, lists the groups the member belongs to, and removes the member
	 * only when a group equals sDnGroup, ignoring case. Returns false without writing when the
	 * member is not in that group. Exceptions are rethrown unchanged, and the context is closed
	 * directly in the finally block.
	 */
	public boolean deleteUserFromGroup(String  sDnUser,String sDnGroup )throws NoSuchAttributeException, NamingException,Exception 
	{
		boolean bOk=false;
		boolean bRemoveGroup=false;
		boolean bIsUserInGroup=false;
		int iCantGrupos=-1;
		List<String> listaGrupos=null;
		StringBuilder sb=null;
       
        logger.info("sDnUser["+sDnUser+"]");
        logger.info("sDnGroup["+sDnGroup+"]");
               
        try {
    			ldapConnection();
    			
    			listaGrupos=  LdapBase.getGroupsForMember(sDnUser,  dctx);
    			if(listaGrupos!=null) {
    				iCantGrupos=listaGrupos.size();
    			}
    		
    			if (iCantGrupos > 0) {
    				for (int i = 0; i < iCantGrupos; i++) {
    					if (listaGrupos.get(i).equalsIgnoreCase(sDnGroup)) {
    						bIsUserInGroup = true;
    						break;
    					}
    				}
    			}
    			if (bIsUserInGroup) {
    				bRemoveGroup = LdapBase.removeDnFromGroup(sDnUser,sDnGroup, dctx);
    			}
    		
    			if(bRemoveGroup) {
    				bOk=true;
    			}
        } catch (NoSuchAttributeException e) {
            throw e;
        } catch (NamingException e) {
        	 throw e;
        } catch (Exception e) {
   		 throw e;
        }  finally {

			if (dctx != null) {
				try {
					dctx.close();
				} catch (NamingException e) {
					sb = new StringBuilder();
					sb.append("deleteUserFromGroup.Exception= ");
					sb.append(e);

					System.out.println(sb.toString());

				}
			}
		}		
		return bOk;
	}

	/**
	 * True when LdapBase.deleteUser returns without throwing. Failures are logged to the passed
	 * logger, which must be non-null because it is used before the try block.
	 */
	public boolean deleteuser(Logger loggerOrg, String user)
	{
		boolean isDelete = false;
		loggerOrg.debug("Start deleteuser(Logger, String)->user::" + user);
		try 
		{
			ldapConnection();
			LdapBase.deleteUser(user, dctx);
			isDelete = true;
		} catch (NamingException e) 
		{
			loggerOrg.error(e);
		}
		catch (Exception e) 
		{
			loggerOrg.error(StringUtil.getStackTrace(e));
		}
		finally 
		{
			closeConnection();
			loggerOrg.debug("End deleteuser(Logger, String)->isDelete::" + isDelete);
		}
		
		return isDelete;
	}
	
	
/**
 * Returns the localityName values of "uid=<uid>" under the users branch, or null when the lookup
 * fails, because the list starts as null.
 */
public List<String> ObtenerFaenas(String uid)
	{
		logger.debug("Start changeUserToUnlocked(String)->uid::" + uid);
		List<String> multiValueByAttribute = null;
		String BASE_LDAP = null;
		String RAMA_USER = null;
		StringBuffer base;
		String dnBase;

		try
		{
			try
			{
				BASE_LDAP = PropertyUtil.getParameter(BASE_LDAP_CONSTANT);
				RAMA_USER = PropertyUtil.getParameter(RAMA_USER_SEARCH);
			}
			catch (Exception ex)
			{
				BASE_LDAP = BASE_LDAP_CONSTANT;
				RAMA_USER = BASE_USER_SEARCH;
				logger.warn("========>Error::" + ex.getMessage());
				setTrace(true, loggerOrg, "========>Error::" + ex.getMessage());
			}
			
			 base = new StringBuffer(RAMA_USER);
			base.append(BASE_LDAP);
			 dnBase = base.toString();
			logger.debug("========>Data # 1 dnBase::" + dnBase);
			setTrace(false, loggerOrg, "========>Data # 1 dnBase::" + dnBase);
			base.delete(0,base.length());
			base.append(UID_SEARCH).append(uid);
			
			logger.debug("========>Data # 2 uid::" + base);
			setTrace(false, loggerOrg, "========>Data # 2 uid::" + base);
			
			ldapConnection();
			 multiValueByAttribute = LdapBase.getMultiValueByAttribute(logger, base.toString() , dnBase, LOCALITYNAME_ATTR, dctx);
			logger.debug("========>Data # 3 multiValueByAttribute::" + multiValueByAttribute);
			setTrace(false, loggerOrg, "========>Data # 3 multiValueByAttribute::" + multiValueByAttribute);
		}
		catch (Exception ex)
		{
			logger.error("Error changeUserToUnlocked(String)->" + ex.getMessage());
			setTrace(false, loggerOrg, "Error changeUserToUnlocked(String)->" + ex.getMessage());
		}
		finally 
		{
			closeConnection();
			logger.debug("End changeUserToUnlocked(String)");
			setTrace(false, loggerOrg, "End changeUserToUnlocked(String)");
		}
		return multiValueByAttribute;
	}
    
    /**
     * Copies env before masking the credential, so the live environment used by the connection
     * stays unchanged. The authpw field is never printed.
     */
    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LdapOper [dctx=");
		builder.append(dctx);
		builder.append(", env=");
		Hashtable<String, String> envSafe = env == null ? null : new Hashtable<String, String>(env);
		if (envSafe != null && envSafe.containsKey(Context.SECURITY_CREDENTIALS)) {
			envSafe.put(Context.SECURITY_CREDENTIALS, "--REMOVED-BY-SECURITY--");
		}
		builder.append(envSafe);
		builder.append(", urlLdap=");
		builder.append(urlLdap);
		builder.append(", authid=");
		builder.append(authid);
		builder.append(", authpw=");
		builder.append("--REMOVED-BY-SECURITY--");
		builder.append("]");
		return builder.toString();
	}
    
    
	
}
