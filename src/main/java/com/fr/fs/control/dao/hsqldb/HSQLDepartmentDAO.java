/*
 * Stores departments in the platform database through FSDAO sessions. Negative ids give false or
 * null before any session is opened; only deletion runs in an explicit transaction.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * 平台库中Department的访问类
 */
public class HSQLDepartmentDAO extends FSDAO implements DepartmentDAO {
	private static HSQLDepartmentDAO instance = null;

	public static HSQLDepartmentDAO getInstance() {
		if (instance == null) {
			instance = new HSQLDepartmentDAO();
		}
		return instance;
	}

	private HSQLDepartmentDAO() {
	}

	public void save(Department bean) throws Exception {
		this.createSession().save(bean);
	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		// Deletion commits its own transaction; on failure it rolls back and rethrows, and the
		// session is closed in every case.
		DAOSession session = null;
		boolean result;
		try {
			session = this.createSession();
			session.beginTransaction();
			result = session.deleteByPrimaryKey(Department.class, id);
			session.commit();
		} catch (Exception e) {
			this.rollbackSession(session);
			throw e;
		} finally {
			this.closeSession(session);
		}
		return result;
	}

	public Department findByID(long id) throws Exception {
		if (id < 0) {
			return null;
		}
		return (Department) this.createSession().load(Department.class, id);
	}

	public List findAll() throws Exception {
		return this.createSession().list(Department.class);
	}

	public Department findByDepartmentName(String name) throws Exception {
		List list = this.createSession().listByFieldValue(Department.class, "name", name);
		// When several departments share the name, the first one the session lists is returned; no
		// match gives null.
		return list.isEmpty() ? null : (Department) list.get(0);
	}

	public boolean updateName(long id, String name) throws Exception {
		if (id < 0) {
			return false;
		}
		// Only the name field is written; the result is whatever the session reports for the
		// update.
		java.util.Map map = new java.util.HashMap();
		map.put("name", name);
		return this.createSession().update(Department.class, id, map);
	}
}
