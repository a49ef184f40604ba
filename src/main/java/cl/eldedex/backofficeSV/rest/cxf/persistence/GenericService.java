/*
 * Declares a generic persistence API keyed by entity class, entity name or query text, covering
 * lookups by id or property, counts and existence checks, named, paged and update queries, and
 * persist, merge, refresh and remove. Its operations match the Dao interface one for one, with the
 * same names, return types and parameters. The one difference is how executeMaxQuery takes its
 * query parameters.
 */
package cl.eldedex.backofficeSV.rest.cxf.persistence;

import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public interface GenericService {

	public void remove(Class<?> clazz, Object id);

	public <T> T persistEntity(T entity);

	public <T> List<T> findEntitiesByString(String sQuery);

	public <T> T findById(Class<T> clazz, Object id);

	public <T> List<T> findAll(Class<T> clazz);

	public <T> List<T> findAll(Class<T> clazz, String order);

	public <T> T findByIdProperty(Class<T> clazz, String propertyName, Object propertyValue);

	public <T> List<T> findBy(Class<T> clazz, Map<String, Object> restricciones);
	
	public <T> T findByIdPropertyRef(Class<T> clazz, String propertyRefName, Object propertyRefValue);
	
	public void refreshEntity(Object entity);
	
	public Object findByIdString(String clazz, String id);

	public <T> List<T> findByProperty(Class<T> clazz, String propertyName, Object propertyValue);

	public <T> T findByPropertySingle(Class<T> clazz, String propertyName, Object propertyValue);

	public <T> List<T> executeQuery(Query query, String... params);

	public boolean existeEntidad(String clazz, String propertyName, Object propertyValue);

	public Integer cantidadEntidades(String clazz, String propertyName, Object propertyValue);

	public <T> T mergeEntity(T entity, String idUsuario);
	
	public <T> T mergeEntity(T entity);
	
	public <T> List<T> executeNamedQuery(String name, Object... params);

	public <T> T executeNamedQuerySingle(String name, Object... params);

	/**
	 * Declared with varargs, where Dao declares this method with an Object[], so callers here may
	 * list parameters directly while callers of Dao must build the array.
	 */
	public <T> List<T> executeMaxQuery(String name, int size, Object... params);

	public <T> List<T> executeQuery(String sQuery, List<String> params, int page, int size);

	public boolean executeUpdateQuery(String sQuery);

	public boolean executeNativeQuery(String sQuery);
	
	public <T> List<T> persistMultipleEntity(List<T> entities);
}
