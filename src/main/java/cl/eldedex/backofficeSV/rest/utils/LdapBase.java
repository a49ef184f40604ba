package cl.eldedex.backofficeSV.rest.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

public class LdapBase {
	private static final String GROUP_CLASS = "groupOfUniqueNames";
	private static final String ID_UNICO = "uid";
	private static final String USER_PASSWORD ="userpassword";
	private static final String PERSON_TOP ="top";
	private static final String PERSON_CLASS ="inetOrgPerson";

	// Escapa los caracteres especiales de un valor para usarlo dentro de un filtro LDAP
	private static String escapeFilterValue(String value){
		if(value==null){
			return null;
		}
		StringBuilder sb=new StringBuilder();
		for(char c: value.toCharArray()){
			switch(c){
				case '\\':
					sb.append("\\5c");
					break;
				case '*':
					sb.append("\\2a");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\0':
					sb.append("\\00");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// Escapa un valor para un filtro LDAP conservando los comodines '*'
	private static String escapeFilterPattern(String value){
		if(value==null){
			return null;
		}
		StringBuilder sb=new StringBuilder();
		// The limit of -1 keeps empty leading and trailing pieces, so "*abc*" splits into "",
		// "abc" and "". Rejoining them with '*' puts both wildcards back while the text between
		// them is escaped.
		String[] parts=value.split("\\*",-1);
		for(int k=0;k<parts.length;k++){
			if(k>0){
				sb.append('*');
			}
			sb.append(escapeFilterValue(parts[k]));
		}
		return sb.toString();
	}

	/**
	 * Devuelve un conjunto de atributos de LDAP
	 * @param attrIDs 
	 * @param filter - filtro de busqueda
	 * @param base - base de busqueda
	 * @param context
	 * @return
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static HashMap <String,HashMap<String, String>> getAtributosByFilter (String[] attrIDs, String filter, String base, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		HashMap<String,HashMap<String, String>> mapKeys=null;
		HashMap<String,String> data=null;
		SearchResult result = null;
		Attributes attributes=null;
		NamingEnumeration <String> AttrIds=null;
		NamingEnumeration<SearchResult> enumeration = null;
		SearchControls ctrl = null;
		String field_id=null;
		String value=null;
		Object valueObj=null;
		try{
			ctrl = new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration = context.search(base, filter, ctrl);
			if(enumeration.hasMoreElements()){
				mapKeys=new HashMap<String,HashMap<String,String>>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				attributes = result.getAttributes();
				AttrIds=attributes.getIDs();
				data=new HashMap<String,String>();
				while(AttrIds.hasMoreElements()){
					field_id= AttrIds.next();
					// Only the first value of each attribute is read; the other values of a
					// multivalued attribute are dropped.
					valueObj=attributes.get(field_id).get();
					if(valueObj instanceof String){
						value=(String)valueObj;
					}else if(valueObj instanceof byte[]){
						// A byte[] value is turned into a String only for userpassword, using the
						// platform's default charset.
						if(field_id.toLowerCase().equals(USER_PASSWORD)){
							value=new String((byte[])valueObj);
						}
					}
					data.put(field_id, value);
				}
				mapKeys.put(base, data);
			}
			return mapKeys;
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
	}
	
	//Obtiene el nombre del convenio
	public static String getCompanyName(String sInitials, String sBase, DirContext ctx) throws NoSuchAttributeException,NamingException,Exception{
		String retorno=null;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		Attributes attr=null;
		String sUid=null;
		sbQuery=new StringBuilder();
		sbQuery.append("(&(initials="+escapeFilterValue(sInitials)+")");
		sbQuery.append("(objectclass="+PERSON_CLASS);
		sbQuery.append("))");
		try{
			String [] attrIDs={ID_UNICO,"cn"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=ctx.search(sBase,sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				retorno="";
			}
			String initials="";
			// The suffix is removed from sInitials. For example, "12345-6" becomes "12345", and
			// without a '-', "123456" becomes "12345". sInitials must not be null or empty, or
			// this line throws.
			if(sInitials.contains("-")){
				initials = sInitials.substring(0, sInitials.lastIndexOf("-"));
			}else{
				initials = sInitials.substring(0, sInitials.length() - 1);
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				attr=result.getAttributes();
				if(attr!=null){
					sUid="";
					if(attr.get(ID_UNICO)!=null){
						sUid=(String)attr.get(ID_UNICO).get();
					}
					// The uid is compared without regard to case; the first matching entry with a
					// cn wins.
					if(sUid.equalsIgnoreCase(initials)){
						if(attr.get("cn")!=null){
							retorno=(String)attr.get("cn").get();
							break;
						}
					}
				}
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return retorno;
	}
	
	//Obtiene los grupos del perifl del usuario
	public static String getGruposPerfiles(Logger loggerOrg, String uid, String sBase, DirContext ctx) throws NoSuchAttributeException,NamingException,Exception{
		loggerOrg.debug("Start getGruposPerfiles(Logger, String, String, DirContext)->uid::"+uid+", sBase::"+ sBase);
		String retorno="";
		int entrada=0;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		Attributes attr=null;
		String sUid=null;
		sbQuery=new StringBuilder();
		sbQuery.append("(&(uniquemember="+escapeFilterValue(uid)+")");
		sbQuery.append("(objectclass="+GROUP_CLASS);
		sbQuery.append("))");
		loggerOrg.debug("Esta es la QUERY: " + sbQuery.toString());
		try{
			String [] attrIDs={"cn"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=ctx.search(sBase,sbQuery.toString(),ctrl);
			loggerOrg.debug("Esto es enumeration " + enumeration);
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				attr=result.getAttributes();
				loggerOrg.debug("Esto es Attr " + attr);
				if(attr!=null){
					sUid="";
					// The separator is added only after at least one cn has been appended, so no
					// leading ';' appears.
					if(entrada>0){
						retorno+=";";
					}
					if(attr.get("cn")!=null){
						sUid=(String)attr.get("cn").get();
						loggerOrg.debug("--->sUid::"+ sUid);
						retorno+=sUid;
						entrada++;
					} 
				}
			}
		}catch(NoSuchAttributeException e){
			loggerOrg.error(e);
		}catch(NamingException e){
			loggerOrg.error(e);
		}catch(Exception e){
			loggerOrg.error(e);
		}finally{
			loggerOrg.debug("End getGruposPerfiles(Logger, String, String, DirContext)->retorno::"+ retorno);
		}
		return retorno;
	}
	
	/**
	 * Actualiza una entrada (usuario) en el Ldap
	 * @param loggerOrg - logger de la capa origen
	 * @param map - mapa de atributos y valores a modificar
	 * @param dnUser - DN de la entrada
	 * @param context - contexto al Ldap
	 * @param isInsert - true para agregar los valores, false para reemplazarlos
	 * @return
	 * @throws Exception
	 * @throws NamingException
	 */
	public static boolean updateAccount (Logger loggerOrg, HashMap<String,String>map, String dnUser,LdapContext context,boolean isInsert) throws NoSuchAttributeException,NamingException,Exception{
		loggerOrg.debug("Start LdapBase.updateAccount(Logger, HashMap<String, String>, String, DirContext)->map::" + map + ", dnUser::" + dnUser);
		boolean stat=false;
		ModificationItem[] mods=null;
		Set<Entry<String,String>> entrySet=null;
		Iterator<Entry<String,String>> i=null;
		Entry<String,String> entry=null;
		Attribute mod=null;
		int j=0;
		try{
			if(map.size()>0){
				mods=new ModificationItem[map.size()];
				entrySet=map.entrySet();
				i=entrySet.iterator();				
				while(i.hasNext()){
					entry=i.next();
					
					loggerOrg.debug("Key::"+entry.getKey()+", value::"+entry.getValue());
					mod=new BasicAttribute(entry.getKey(),entry.getValue());
					int operation=0;
					if(isInsert){
						operation=DirContext.ADD_ATTRIBUTE;
					}else{
						operation=DirContext.REPLACE_ATTRIBUTE;
					}
					mods[j]=new ModificationItem(operation,mod);
					j++;
				}
				loggerOrg.debug("LdapBase > Antes de modificar Atributos->mods::"+mods);
				ServerAdminControl myControl = new ServerAdminControl();
				// The request controls are set on the context itself, so they stay in place for
				// later operations on the same context.
				context.setRequestControls(myControl.getControls());
				context.modifyAttributes(dnUser,mods);
				stat=true;
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}finally{
			loggerOrg.debug("End LdapBase.updateAccount(Logger, HashMap<String, String>, String, DirContext)->stat::"+ stat);
		}
		
		return stat;
	}

	/**
	 * Adiciona una entrada en LDAP
	 * @param map - Atributos de la entrada
	 * @param dnUser - dn (arbol) de la entrada
	 * @param context
	 * @return -  
	 * @throws javax.naming.directory.NoSuchAttributeException
	 * @throws javax.naming.NamingException
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static boolean createAccount (HashMap map, String dnUser, DirContext context) throws NoSuchAttributeException,Exception{
		Attributes attrs=null;
		BasicAttribute battr=null;
		Set entrySet=null;
		Iterator i=null;
		Entry entry=null;
		boolean stat=false;
		try{
			if(map.size()>0){
				attrs=new BasicAttributes();
				battr=new BasicAttribute("objectClass");
				battr.add(PERSON_TOP);
				battr.add(PERSON_CLASS);
				attrs.put(battr);
				entrySet=map.entrySet();
				i=entrySet.iterator();				
				while(i.hasNext()){
					entry=(Entry)i.next();
					// A map key named objectClass would replace the class values set above.
					attrs.put((String)entry.getKey(),(String)entry.getValue());
				}
				// bind fails with a NamingException if dnUser already exists.
				context.bind(dnUser,null,attrs);
				stat=true;
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}
		return stat;
	}
	
	
	/**
	 * Obtiene todos los grupos según un ID de Usuario en el Ldap
	 * @param uid - ID de Usuario
	 * @param base - Base LDAP desde donde sacar información
	 * @param context - Contexto de conexión al LDAP
	 * @return listaGrupos - Lista de grupos según el ID de Usuario
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static List<String> getGroupsForMember(String uid, String base, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		List<String> list=null;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		sbQuery=new StringBuilder();
		// The DN parts are filter-escaped; they are not DN-escaped.
		sbQuery.append("(&(uniquemember=uid="+escapeFilterValue(uid)+","+escapeFilterValue(base)+")");
		sbQuery.append("(objectclass="+GROUP_CLASS+"))");
		try{
			String [] attrIDs={"cn"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=context.search("",sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				list=new ArrayList<String>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				list.add(result.getName());
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return list;
	}
	
	/**
	 * Obtiene todos los grupos según un ID de Usuario en el Ldap
	 * @param dnUser - Data Name de Usuario
	 * @param context - Contexto de conexión al LDAP
	 * @return listaGrupos - Lista de grupos según el ID de Usuario
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static List<String> getGroupsForMember(String dnUser, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		List<String> list=null;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		sbQuery=new StringBuilder();
		sbQuery.append("(&(uniquemember="+escapeFilterValue(dnUser)+")");
		sbQuery.append("(objectclass="+GROUP_CLASS+"))");
		try{
			String [] attrIDs={"cn"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=context.search("",sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				list=new ArrayList<String>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				list.add(result.getName());
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return list;
	}
	
	/**
	 * Añade el DN de un usuario a un Grupo en el Ldap
	 * @param sDn - DN del usuario a añadir en el Grupo
	 * @param dnGroupName - Nombre del Grupo
	 * @param context - Contexto de conexión al LDAP
	 * @return stat - true si modificó el Ldap, false en otro caso
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static boolean addDnToGroup(String sDn, String dnGroupName, LdapContext context) throws NoSuchAttributeException,NamingException,Exception{
		boolean stat=false;
		ModificationItem[] mods=null;
		Attribute mod=null;
		try{
			mods=new ModificationItem[1];
			mod=new BasicAttribute("uniqueMember",sDn);
			mods[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE,mod);
			ServerAdminControl myControl = new ServerAdminControl();
			context.setRequestControls(myControl.getControls());
			context.modifyAttributes(dnGroupName,mods);
			stat=true;
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
        }
		return stat;
	}

	
	
	/**
	 * Remueve el DN de un usuario a un Grupo en el Ldap
	 * @param sDn - DN del usuario a remover del Grupo
	 * @param dnGroupName - Nombre del Grupo
	 * @param context - Contexto de conexión al LDAP 
	 * @return stat - true si modificó el Ldap, false en otro caso
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static boolean removeDnFromGroup(String sDn, String dnGroupName, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		boolean stat=false;
		ModificationItem[] mods=null;
		Attribute mod=null;
		
		try{
			mods=new ModificationItem[1];
			mod=new BasicAttribute("uniqueMember",sDn);
			mods[0]=new ModificationItem(DirContext.REMOVE_ATTRIBUTE,mod);
			context.modifyAttributes(dnGroupName,mods);
			stat=true;
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return stat;
	}
	
	
	/**
	 * Devuelve los grupos a los que pertenece un DN
	 * @param dn - DN de usuario
	 * @param context - contexto de conexion al LDAP
	 * @return list - lista de grupos obtenidos desde LDAP
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static List<String> getGroupsForMemberByDn(String dn, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		List<String> list=null;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		sbQuery=new StringBuilder();
		sbQuery.append("(&(uniquemember="+escapeFilterValue(dn)+")");
		sbQuery.append("(objectclass="+GROUP_CLASS);
		sbQuery.append("))");
		try{
			String [] attrIDs={"cn"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=context.search("",sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				list=new ArrayList<String>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				list.add(result.getName());
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return list;
	}
	
	/**
	 * Permite eliminar un usuario del LDAP
	 * @param dnUser,
	 * @param context
	 * @throws NameNotFoundException
	 * @throws Exception
	 * @throws NamingException
	 */
	public static void deleteUser(String dnUser,LdapContext context) throws NameNotFoundException,NamingException,Exception{
		try{
			ServerAdminControl myControl = new ServerAdminControl();
			context.setRequestControls(myControl.getControls());
			context.destroySubcontext(dnUser);
		}catch(NameNotFoundException e){
			throw e;
		 }catch(NamingException e){
			 throw e;
		 }catch(Exception e){
			 throw e;
		 }
	}

	/**
	 * Se conecta al servidor LDAP
	 * @param CONNECTION_URL - url de conexión del LDAP
	 * @param SECURITY_PRINCIPAL - usuario por el cual se debe ingresar a LDAP
	 * @param SECURITY_CREDENTIALS - contraseña del usuario
	 * @return ctx - contexto levantado en el LDAP
	 * @throws NamingException 
	 */
	public static DirContext getLDAPConnection(String CONNECTION_URL, String SECURITY_PRINCIPAL, String SECURITY_CREDENTIALS) throws NamingException , Exception{
		DirContext ctx=null;
		Hashtable<String, String>  env=null;
		try{
			env=new Hashtable<String, String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.STATE_FACTORIES, "PersonStateFactory");
			env.put(Context.OBJECT_FACTORIES, "PersonObjectFactory");
			env.put(Context.PROVIDER_URL, CONNECTION_URL);
			env.put(Context.SECURITY_PRINCIPAL,SECURITY_PRINCIPAL);
			env.put(Context.SECURITY_CREDENTIALS, SECURITY_CREDENTIALS);
			env.put("java.naming.factory.control", "com.sun.jndi.ldap.ControlFactory");
			ctx= new InitialDirContext(env);
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return ctx;
	}
	
	/**
	 * Devuelve grupos de un usuario según su DN
	 * @param dn - DN de usuario
	 * @param context - contexto de conexion al LDAP
	 * @return List<GrupoVO> -lista grupos de usuario
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static List<GrupoVO> getGroupsForDn(String dn, DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		List<GrupoVO> list=null;
		StringBuilder sbQuery=null;
		SearchControls ctrl=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		Attributes attr=null;
		GrupoVO grp=null;
		sbQuery=new StringBuilder();
		sbQuery.append("(&(uniquemember="+escapeFilterValue(dn)+")");
		sbQuery.append("(objectclass="+GROUP_CLASS);
		sbQuery.append("))");
		try{
			String [] attrIDs={"cn","description"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=context.search("",sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				list=new ArrayList<GrupoVO>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				attr=result.getAttributes();
				grp=new GrupoVO();
				if(attr.get("cn")!=null){
					grp.setNombre((String)attr.get("cn").get());
				}
				if(attr.get("description")!=null){
					grp.setDescripcion((String)attr.get("description").get());
				}
				grp.setDn(result.getNameInNamespace());
				list.add(grp);
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return list;
	}
	
	/**
	 * Actualiza el estato enabled del Usuario
	 * @param map - Mapa de Atributos
	 * @param dnUser - DN de usuario
	 * @param context - contexto de conexion a LDAP
	 * @return stat-(true si actualizó el estado del usuario en LDAP, false en otro caso)
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static boolean updateAccountState (HashMap<String,Object>map, String dnUser,DirContext context) throws NoSuchAttributeException,NamingException,Exception{
		boolean stat=false;
		ModificationItem[] mods=null;
		Set<Entry<String,Object>> entrySet=null;
		Iterator<Entry<String,Object>> i=null;
		Entry<String,Object> entry=null;
		Attribute mod=null;
		int j=0;
		try{
			if(map.size()>0){
				mods=new ModificationItem[map.size()];
				entrySet=map.entrySet();
				i=entrySet.iterator();				
				while(i.hasNext()){
					entry=i.next();
					mod=new BasicAttribute(entry.getKey(), entry.getValue());
					mods[j]=new ModificationItem(DirContext.REPLACE_ATTRIBUTE,mod);
					j++;
				}
				context.modifyAttributes(dnUser,mods);
				stat=true;
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return stat;
	}
	
	/**
	 * Se conecta al servidor LDAP
	 * @param env
	 *            properties para conectarse al LDAP
	 * @return ctx - contexto levantado en el LDAP
	 * @throws NamingException
	 */
	public static DirContext getLDAPConnection(Hashtable<String, String> env) throws NamingException , Exception {
		DirContext ctx=null;
		try{
			ctx= new InitialDirContext(env);
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		return ctx;
	}
	
	/**
	 * Devuelve una lista de beans con el id interno los nombres completos de los grupos 
	 * @param sFilter - Filtro
	 * @param sBase - Base
	 * @param ctx - contexto LDAP
	 * @return List<GrupoVO> - listado de grupos obtenidos desde LDAP
	 * @throws Exception
	 */
	public static List<GrupoVO> getListaGrupos(String sFilter, String sBase, DirContext ctx) throws Exception{
		List<GrupoVO> retorno=null;
		SearchControls ctrl=null;
		StringBuilder sbQuery=null;
		NamingEnumeration<SearchResult> enumeration=null;
		SearchResult result=null;
		Attributes attr=null;
		GrupoVO grp=null;
		try{
			sbQuery=new StringBuilder();
			sbQuery.append("(&(cn="+escapeFilterPattern(sFilter)+")");
			sbQuery.append("(objectclass="+GROUP_CLASS);
			sbQuery.append("))");
			String [] attrIDs={"cn","description"};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=ctx.search(sBase,sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				retorno=new ArrayList<GrupoVO>();
			}
			while (enumeration.hasMoreElements()) {
				result = enumeration.next();
				attr=result.getAttributes();
				grp=new GrupoVO();
				grp.setNombre((String)attr.get("cn").get());
				grp.setDescripcion((String)attr.get("description").get());
				grp.setDn(result.getNameInNamespace());
				retorno.add(grp);
			}
		}catch(Exception e){
			throw e;
		}
		return retorno;
	}
	
	/***
	 * Metodo que verifica si user existe en LDAP
	 * @param sFilter
	 * @param sBase
	 * @param ctx
	 * @return
	 * @throws Exception
	 */
	
	public static boolean isUserExistLDAP(String sFilter, String sBase, DirContext ctx) throws Exception{
		boolean retorno=false;
		SearchControls ctrl=null;
		StringBuilder sbQuery=null;
		NamingEnumeration<SearchResult> enumeration=null;
		try{
			sbQuery=new StringBuilder();
			sbQuery.append("(&(uid="+escapeFilterValue(sFilter)+")");
			sbQuery.append("(objectclass="+PERSON_CLASS);
			sbQuery.append("))");
			String [] attrIDs={ID_UNICO};
			ctrl=new SearchControls();
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			ctrl.setReturningAttributes(attrIDs);
			enumeration=ctx.search(sBase,sbQuery.toString(),ctrl);
			if(enumeration.hasMoreElements()){
				retorno=true;
			}
		}catch(Exception e){
			retorno=false;
			throw e;
		}
		return retorno;
	}
	
	
	
	
	
	/**
	 * Request control attached before the modify and delete calls in this class. The control
	 * carries no encoded value, and the server must reject the operation if it does not support
	 * the control, because isCritical returns true.
	 */
	public static class ServerAdminControl implements Control  
	{
		private static final long serialVersionUID = -3146097515002421814L;

		@Override
		public byte[] getEncodedValue() {
			// No value payload; only the control's ID and criticality are sent.
			return null;
		}
		
	    @Override
	    public String getID() {
		    return( "1.3.18.0.2.10.15" );
	    }

	    @Override
	    public boolean isCritical() {
		    // Critical: the server must not ignore the control, so an operation sent with it fails
		    // outright where the control is unsupported.
		    return true;
	    }
	    
	    /**
	     * Wraps this instance in an array, as setRequestControls expects.
	     */
	    public Control[] getControls() {
	    	return new Control[]{this};
	    }
	}
	
    /**
     * Elimina atributos a un nodo del LDAP por su DN
     * @param loggerOrg
     * @param attributeName
     * @param dnUser
     * @param context
     * @throws NoSuchAttributeException
     * @throws NamingException
     * @throws Exception
     */
    public static void deleteAttributes(Logger loggerOrg, String attributeName, String dnUser, LdapContext context )throws NoSuchAttributeException,NamingException,Exception{
    	Set<String> set = new HashSet<String>(1);
    	set.add(attributeName);
    	deleteAttributes(loggerOrg, set, dnUser, context);
    }
    
	/**
	 * Elimina atributos a un nodo del LDAP por su DN
	 * @param loggerOrg - logger de la capa origen
	 * @param attributeNames - nombres de atributos a eliminar
	 * @param dnUser - DN de la entrada
	 * @param context - contexto al Ldap
	 * @throws Exception
	 * @throws NamingException
	 */
	public static void deleteAttributes (Logger loggerOrg, Set<String>  attributeNames, String dnUser,LdapContext context) throws NoSuchAttributeException,NamingException,Exception{
		if( loggerOrg != null ){
			loggerOrg.debug("Start LdapBase.deleteAttributes(Logger,  Set<String>, String, DirContext)->attributeNames::" + attributeNames + ", dnUser::" + dnUser);
		}
		ModificationItem[] mods=null;
		Iterator<String> i=null;
		String entry=null;
		int j=0;
		try{
			if(attributeNames.size()>0){
				mods=new ModificationItem[attributeNames.size()];
				i=attributeNames.iterator();				
				while(i.hasNext()){
					entry=i.next();
					if(loggerOrg!=null){
						loggerOrg.debug("Key::"+entry);
					}
					mods[j] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute( entry ) );
					j++;
				}
				if(loggerOrg!=null){
					loggerOrg.debug("LdapBase > Antes de eliminar Atributos->mods::"+mods);
				}
				ServerAdminControl myControl = new ServerAdminControl();
				context.setRequestControls( myControl.getControls() );
				context.modifyAttributes(dnUser,mods);
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch( SchemaViolationException e ){
			if(loggerOrg!=null){
				loggerOrg.error("LdapBase.deleteAttributes::Error->"+e.getMessage());
			}
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}finally{
			if(loggerOrg!=null){
				loggerOrg.debug("End LdapBase.deleteAttributes(Logger,  Set<String>, String, DirContext)");
			}
		}
	}
	
	/**
	 * Obtiene TODO los valores multivalorados de un atributo a traves del nombre del atributo
	 * @param loggerOrg
	 * @param uid - filtro de busqueda de la entrada
	 * @param dnBase - base de busqueda
	 * @param nameAttribute
	 * @param context
	 * @return
	 * @throws NoSuchAttributeException
	 * @throws NamingException
	 * @throws Exception
	 */
	public static List<String> getMultiValueByAttribute ( Logger loggerOrg, String uid, String dnBase, String nameAttribute, DirContext context)throws NoSuchAttributeException,NamingException,Exception{
		if ( loggerOrg != null ){
			loggerOrg.debug("Start LdapBase.getMultiValueByAttribute(Logger, String, String, DirContext)-> dnUser::" + uid + ", nameAttribute::" + nameAttribute );
		}
		List<String> resp = new ArrayList<String>(0);
		try{
			
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String [] attrIDs={nameAttribute};
			constraints.setReturningAttributes(attrIDs);
			NamingEnumeration<SearchResult> answer = context.search(dnBase, uid, constraints);
			if(answer.hasMore()){
				Attributes attrs = answer.next().getAttributes();
				Attribute  attr =  attrs.get(nameAttribute);
				if(attr==null){
					return resp;
				}
				if(loggerOrg!=null){
					loggerOrg.debug("====>Attribute ID:"+attr.getID());	
				}
				NamingEnumeration e = attr.getAll();
				while(e.hasMore()){
					String value = e.next().toString();
					if( loggerOrg != null ){
						loggerOrg.debug("====>Value: " + value);	
					}
					if( value != null && ! value.trim().isEmpty() ){
						resp.add(value.trim());
					}
				}
			}
		}catch(NoSuchAttributeException e){
			throw e;
		}catch(NamingException e){
			throw e;
		}catch(Exception e){
			throw e;
		}finally{
			if( loggerOrg != null ){
				loggerOrg.debug("End LdapBase.getMultiValueByAttribute(Logger, String, String, DirContext)->resp::" + resp );
			}
		}
		return resp;
	}
}
