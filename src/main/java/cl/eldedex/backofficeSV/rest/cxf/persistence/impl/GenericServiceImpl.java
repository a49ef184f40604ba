/*
 * Implements the generic persistence service by forwarding each call, with the same arguments, to
 * the data-access object from getBaseDao(). Each method calls getBaseDao() afresh, so a DAO set
 * through setBaseDao before the first call is the one used; otherwise a BaseDao is created on
 * first use and then kept. No method adds checks, transactions or exception handling of its own.
 * Results, nulls and exceptions from the DAO reach the caller unchanged.
 */
package cl.eldedex.backofficeSV.rest.cxf.persistence.impl;

import cl.eldedex.backofficeSV.rest.cxf.persistence.GenericService;

import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class GenericServiceImpl extends BaseServiceImpl implements
		GenericService {

	private static final Logger log = Logger
			.getLogger(GenericServiceImpl.class);

	/**
	 * Removal goes by entity class and identifier; what happens when no row matches is decided by
	 * the DAO.
	 */
	@Override
	public void remove(Class<?> clazz, Object id) {
		getBaseDao().remove(clazz, id);
	}

	@Override
	public <T> T persistEntity(T entity) {
		return getBaseDao().persistEntity(entity);
	}

	
	/**
	 * The query text goes to the DAO as given, so its syntax and any parameters must already be
	 * embedded in the string.
	 */
	@Override
	public <T> List<T> findEntitiesByString(String query) {
			return getBaseDao().findEntitiesByString(query);
	}

	@Override
	public <T> T findById(Class<T> clazz, Object id) {
		return getBaseDao().findById(clazz, id);
	}

	@Override
	public <T> List<T> findAll(Class<T> clazz) {
		return getBaseDao().findAll(clazz);
	}

	@Override
	public <T> List<T> findAll(Class<T> clazz, String order) {
		return getBaseDao().findAll(clazz, order);
	}

	@Override
	public <T> T findByIdProperty(Class<T> clazz, String propertyName,
			Object propertyValue) {
		return getBaseDao().findByIdProperty(clazz, propertyName, propertyValue);
	}
	
	/**
	 * Each map entry is passed as a property name and value restriction; how several entries
	 * combine is up to the DAO.
	 */
	@Override
	public <T> List<T> findBy(Class<T> clazz, Map<String, Object> restricciones) {
		return getBaseDao().findBy(clazz, restricciones);
	}

	@Override
	public <T> T findByIdPropertyRef(Class<T> clazz, String propertyRefName, Object propertyRefValue) {
		return getBaseDao().findByIdPropertyRef(clazz, propertyRefName, propertyRefValue);
	}

	@Override
	public void refreshEntity(Object entity) {
		getBaseDao().refreshEntity(entity);
	}

	/**
	 * Unlike the typed finders, the class is named by a String and the result comes back as
	 * Object, so callers must cast.
	 */
	@Override
	public Object findByIdString(String clazz, String id) {
		return getBaseDao().findByIdString(clazz, id);
	}

	@Override
	public <T> List<T> findByProperty(Class<T> clazz, String propertyName,
			Object propertyValue) {
		return getBaseDao().findByProperty(clazz, propertyName, propertyValue);
	}
	
	@Override
	public <T> T findByPropertySingle(Class<T> clazz, String propertyName, Object propertyValue){
		return getBaseDao().findByPropertySingle(clazz, propertyName, propertyValue);
	}

	/**
	 * This overload runs an already prepared JPA Query with string parameters; the overload
	 * further down builds the query from a string and adds paging.
	 */
	@Override
	public <T> List<T> executeQuery(Query query, String... params) {
		return getBaseDao().executeQuery(query, params);
	}

	@Override
	public boolean existeEntidad(String clazz, String propertyName,
			Object propertyValue) {
		return getBaseDao().existeEntidad(clazz, propertyName, propertyValue);
	}

	@Override
	public Integer cantidadEntidades(String clazz, String propertyName,
			Object propertyValue) {
		return getBaseDao().cantidadEntidades(clazz, propertyName, propertyValue);
	}

	/**
	 * This overload passes the user identifier through to the DAO together with the entity; the
	 * one-argument form below leaves it out.
	 */
	@Override
	public <T> T mergeEntity(T entity, String idUsuario) {
		return getBaseDao().mergeEntity(entity, idUsuario);

	}

	@Override
	public <T> T mergeEntity(T entity) {
		return getBaseDao().mergeEntity(entity);
	}

	@Override
	public <T> List<T> executeNamedQuery(String name, Object... params) {
		return getBaseDao().executeNamedQuery(name, params);
	}

	@Override
	public <T> T executeNamedQuerySingle(String name, Object... params) {
		return getBaseDao().executeNamedQuerySingle(name, params);
	}
	

	@Override
	public <T> List<T> executeQuery(String sQuery, List<String> params, int page,
			int size) {
		return getBaseDao().executeQuery(sQuery, params, page, size);
	}
	
	@Override
	public <T> List<T> executeMaxQuery(String name, int size, Object... params) {
		return getBaseDao().executeMaxQuery(name, size, params);
	}

	/**
	 * The update and native variants return the DAO's boolean outcome unchanged.
	 */
	@Override
	public boolean executeUpdateQuery(String query) {
		return getBaseDao().executeUpdateQuery(query);
	}

	@Override
	public boolean executeNativeQuery(String query) {
		return getBaseDao().executeNativeQuery(query);
	}

	@Override
	public <T> List<T> persistMultipleEntity(List<T> entities) {
		return getBaseDao().persistMultipleEntity(entities);
	}


}
