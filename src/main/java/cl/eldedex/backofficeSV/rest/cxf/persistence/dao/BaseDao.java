/*
 * Implements Dao on a JPA EntityManager that must be set through setEntityManager first, since
 * every method reads that one field. Most lookups build JPQL text from an entity's simple class
 * name and a property path, bind the caller's value as a named or positional parameter, and return
 * a list, a first element or a single result. Writes go straight to persist, merge, refresh,
 * remove or executeUpdate, and none of them begins or commits a transaction.
 */
package cl.eldedex.backofficeSV.rest.cxf.persistence.dao;

import cl.eldedex.backofficeSV.rest.utils.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class BaseDao implements Dao {
	
	private EntityManager entityManager;

	private static final Logger log = Logger.getLogger(BaseDao.class);
	
	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/**
	 * Binds params to positional placeholders from 1, so params[0] fills ?1 and params[1] fills
	 * ?2; a null array runs the query as given.
	 */
	public <T> List<T> executeQuery(Query query, String... params) {
		if (params != null) {
			for (int i=0; i<params.length; i++)
				query.setParameter(i+1, params[i]);
		}
		return query.getResultList();
	}
	
	/**
	 * Binds params as ?1, ?2 and so on, then pages with a page number counted from 1: page 3 with
	 * size 20 skips (3 - 1) * 20 = 40 rows and returns at most 20.
	 */
	public <T> List<T> executeQuery(String sQuery, List<String> params, int page, int size) {
		Query query = entityManager.createQuery(sQuery);
		if (params != null) {
			for (int i=0; i<params.size(); i++) 
				query.setParameter(i+1, params.get(i));
		}
		query.setFirstResult((page - 1) * size);
		query.setMaxResults(size); 
		return query.getResultList();
	}	

	public <T> List<T> executeNamedQuery(String name, Object[] params) {
		Query query = entityManager.createNamedQuery(name);
		if (params != null) {
			for (int i=0; i<params.length; i++)
				query.setParameter(i+1, params[i]);
		}
		log.info(query.toString());
		@SuppressWarnings("unchecked")
		List<T> retorno = (List<T>) query.getResultList();
		return retorno;
	}

	/**
	 * Binds like executeNamedQuery but expects exactly one row; getSingleResult throws
	 * NoResultException on none and NonUniqueResultException on several.
	 */
	public <T> T executeNamedQuerySingle(String name, Object[] params) {
		Query query = entityManager.createNamedQuery(name);
		if (params != null) {
			for (int i=0; i<params.length; i++)
				query.setParameter(i+1, params[i]);
		}
		log.info(query.toString());
		@SuppressWarnings("unchecked")
		T retorno = (T) query.getSingleResult();
		return retorno;
	}

	public <T> List<T> executeMaxQuery(String name, int size, Object[] params) {
		Query query = entityManager.createNamedQuery(name);
		if (params != null) {
			for (int i=0; i<params.length; i++)
				query.setParameter(i+1, params[i]);
		}
		query.setMaxResults(size);
		log.info(query.toString());
		@SuppressWarnings("unchecked")
		List<T> retorno = (List<T>) query.getResultList();
		return retorno;
	}

	/**
	 * Loads the entity first because EntityManager.remove needs a managed instance; an unknown id
	 * is only reported on standard error and does not throw.
	 */
	public void remove(Class<?> clazz, Object id) {
		Object entitySession = entityManager.find(clazz, id);
		if (entitySession != null)
			entityManager.remove(entitySession);
		else
			System.err.println("Se intenta eliminar una entidad [" + id.toString() + "] que no existe.");
	}
	
	public void refreshEntity(Object entity) {
		entityManager.refresh(entity);
	}

	public <T> T persistEntity(T entity) {
		try {
			entityManager.persist(entity);
		} catch (Exception ex) {
			log.error("Error : " + ex.getCause());
			throw ex;
		}
		return entity;
	}

	/**
	 * Persists each element in list order, then returns every stored row of the first element's
	 * type, found by simple class name, so the result can hold rows beyond the input.
	 */
	public <T> List<T> persistMultipleEntity(List<T> entities) {
		if (entities.isEmpty())
			return entities;
		try {
			log.info("proceed to persist " + entities.size() + " entities of " + entities.get(0).getClass().getSimpleName());
			for (T entity : entities) {
				log.info("Esta es la entidad : " + entity);
				entityManager.persist(entity);
			}
		} catch (Exception ex) {
			log.error("Error : " + ex.getCause());
			// la transaccion que rodea la llamada hace el rollback
			throw ex;
		}
		String query = "select o from " + entities.get(0).getClass().getSimpleName() + " o";
		return findEntitiesByString(query);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findEntitiesByString(String sQuery) {
		Query query = entityManager.createQuery(sQuery);
		List<T> lista = (List<T>) query.getResultList();
		return lista;
	}

	@SuppressWarnings("unchecked")
	public <T> T findEntityByString(String sQuery) {
		Query query = entityManager.createQuery(sQuery);
		T result = (T) query.getSingleResult();
		return result;
	}

	@Override
	public Object findByIdString(String clazz, String id) {
		String query = "select o from " + clazz + " o where o.id = :id";
		return entityManager.createQuery(query).setParameter("id", id).getSingleResult();
	}

	public <T> T findById(Class<T> clazz, Object id) {
		return entityManager.find(clazz, id);
	}

	/**
	 * Returns the first match of findByProperty or null when none match; with no order by, which
	 * of several matches comes first is left to the database.
	 */
	public <T> T findByIdProperty(Class<T> clazz, String propertyName, Object propertyValue) {
		List<T> lista = findByProperty(clazz, propertyName, propertyValue);
		T object = null;
		if (lista != null && !lista.isEmpty())
			object = lista.get(0);
		return object;
	}

	/**
	 * Builds "select o from Name o where o.property = :value" and binds the value's toString form,
	 * so propertyValue must not be null.
	 */
	public <T> List<T> findByProperty(Class<T> clazz, String propertyName, Object propertyValue) {
		String query = "select o from " + clazz.getSimpleName() + " o";
		query += " where o." + propertyName + " = :value";
		Query createQuery = entityManager.createQuery(query);
		createQuery.setParameter("value", propertyValue.toString());
		@SuppressWarnings("unchecked")
		List<T> lista = (List<T>) createQuery.getResultList();
		return lista;
	}

	public <T> T findByPropertySingle(Class<T> clazz, String propertyName, Object propertyValue) {
		String query = "select o from " + clazz.getSimpleName() + " o";
		query += " where o." + propertyName + " = :value";
		Query createQuery = entityManager.createQuery(query);
		createQuery.setParameter("value", propertyValue.toString());
		@SuppressWarnings("unchecked")
		T result = (T) createQuery.getSingleResult();
		return result;
	}

	/**
	 * With clazz "Item" and propertyName "code" this yields "select count(o.id) from Item o  where
	 * o.code=:value"; the count is turned into an Integer through its string form, so a count
	 * above Integer.MAX_VALUE throws NumberFormatException.
	 */
	@Override
	public Integer cantidadEntidades(String clazz, String propertyName, Object propertyValue) {
		String formato = "select count(o.id) from {0} o  where o.{1}=:value";
		String query = MessageFormat.format(formato, clazz, propertyName);
		Query createQuery = entityManager.createQuery(query);
		createQuery.setParameter("value", propertyValue.toString());
		
		return Integer.parseInt("" + createQuery.getSingleResult());
	}

	@Override
	public boolean existeEntidad(String clazz, String propertyName, Object propertyValue) {
		return cantidadEntidades(clazz, propertyName, propertyValue) > 0;
	}
	
	/**
	 * Matches on the id of a referenced entity: propertyRefName "owner" gives o.owner.id = :value.
	 * Returns the first match, or null when none match.
	 */
	public <T> T findByIdPropertyRef(Class<T> clazz, String propertyRefName, Object propertyRefValue) {
		String query = "select o from " + clazz.getSimpleName() + " o";
		query += " where o." + propertyRefName + ".id = :value";
		Query createQuery = entityManager.createQuery(query);
		createQuery.setParameter("value", propertyRefValue.toString());
		@SuppressWarnings("unchecked")
		List<T> lista = (List<T>) createQuery.getResultList();
		T object = null;
		if (lista != null && !lista.isEmpty())
			object = lista.get(0);
		return object;
	}

	public <T> List<T> findAll(Class<T> clazz) {
		String query = "select o from " + clazz.getSimpleName() + " o";
		return findEntitiesByString(query);
	}

	/**
	 * An order that StringUtil treats as empty leaves the query unsorted; otherwise the text
	 * follows "o.", so "name desc" sorts by o.name descending.
	 */
	public <T> List<T> findAll(Class<T> clazz, String order) {
		String query = "select o from " + clazz.getSimpleName() + " o";
		if (!StringUtil.isEmpty(order))
			query += " order by o." + order;
		return findEntitiesByString(query);
	}

	public <T> List<T> findBy(Class<T> clazz, Map<String, Object> restricciones) {
		if (restricciones.isEmpty())
			return findAll(clazz);
		else {
			String query = "select o from " + clazz.getSimpleName() + " o where ";
			StringBuilder builder = new StringBuilder();
			List<String> valores = new ArrayList<String>();
			
			Iterator<Map.Entry<String, Object>> iterator = restricciones.entrySet().iterator();
			String comparador = "";
			String valorBusqueda = "";
			while (iterator.hasNext()) {
				// Reset for each entry so that a LIKE chosen for one value does not carry over to
				// the next.
				comparador = " = ";
				Map.Entry<String, Object> entry = iterator.next();
				valorBusqueda = entry.getValue().toString();
				if (!StringUtil.isEmpty(valorBusqueda)) {
					// An asterisk marks a wildcard: "Ju*" becomes "Ju%" and switches the
					// comparison to LIKE.
					if (valorBusqueda.indexOf("*") != -1) {
						valorBusqueda = valorBusqueda.replace('*', '%');
						comparador = " LIKE ";
					}
					builder.append("and o." + entry.getKey());
					builder.append(comparador);
					// Numbering placeholders by valores.size() rather than per entry keeps them
					// contiguous when entries are skipped: with {a="", b="x*"} the only condition
					// is o.b LIKE :p0, bound to "x%".
					builder.append(":p" + valores.size() + " ");
					valores.add(valorBusqueda);
				}
			}
			// When every value was skipped as empty, no condition remains and all rows are
			// returned.
			if (builder.length() == 0)
				return findAll(clazz);
			// drop the leading "and "
			query += builder.substring(4);
			Query createQuery = entityManager.createQuery(query);
			for (int i = 0; i < valores.size(); i++)
				createQuery.setParameter("p" + i, valores.get(i));
			@SuppressWarnings("unchecked")
			List<T> lista = (List<T>) createQuery.getResultList();
			return lista;
		}
	}

	/**
	 * Copies the state onto a managed instance and returns that instance; callers should go on
	 * using the returned object.
	 */
	public <T> T mergeEntity(T entity) {
		return entityManager.merge(entity);
	}
	
	@Override
	public <T> T mergeEntity(T entity, String idUsuario) {
		return null;
	}

	@Override
	public boolean executeUpdateQuery(String sQuery) {
		log.info("-> executeUpdateQuery");
		Query query = entityManager.createQuery(sQuery);
		query.executeUpdate();
		log.info(sQuery + " EXECUTED!!");
		return true;
	}
	
	@Override
	public boolean executeNativeQuery(String sQuery) {
		log.info("-> executeUpdateQuery");
		Query query = entityManager.createNativeQuery(sQuery);
		query.executeUpdate();
		log.info(sQuery + " EXECUTED!!");
		return true;
	}	
}
