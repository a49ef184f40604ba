/*
 * Holds the data-access object that subclasses delegate to, creating a BaseDao lazily on first get
 * unless one was injected through the setter.
 */
package cl.eldedex.backofficeSV.rest.cxf.persistence.impl;

import cl.eldedex.backofficeSV.rest.cxf.persistence.dao.BaseDao;
import cl.eldedex.backofficeSV.rest.cxf.persistence.dao.Dao;

public abstract class BaseServiceImpl {
	private Dao dbDao;

	public Dao getBaseDao() {
		if (dbDao == null) {
			dbDao = new BaseDao();
		}
		return dbDao;
	}

	public void setBaseDao(Dao dbDao) {
		this.dbDao = dbDao;
	}	
}
