/*
 * Stores ad hoc report nodes through sessions created by the FSDAO base class. It offers saving,
 * lookups by owning user or by id, and deletion. One shared instance is created lazily by
 * getInstance. Deleting a node delegates to deleteByID, which is the only method here that opens a
 * transaction, commits, rolls back and rethrows on failure, and closes the session.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * Adhoc报表访问对象
 */
public class HSQLADHOCReportDAO extends FSDAO implements ADHOCReportDAO {

	/** 应用实例 */
	private static HSQLADHOCReportDAO instance = null;
	
	/**
	 * 返回应用实例
	 * @return 应用实例
	 */
	public static HSQLADHOCReportDAO getInstance(){
		if(instance == null){
			instance = new HSQLADHOCReportDAO();
		}
		return instance;
	}
	
	public void save(ADHOCReportNode node) throws Exception{
		DAOSession session = this.createSession();
		session.save(node);
	}
	
	public List findByUserID(long userID) throws Exception {
		// A negative user id gives null instead of an empty list, so a caller iterating the result
		// has to check for null first.
		if(userID < 0) return null;
		return this.createSession().listByFieldValue(ADHOCReportNode.class, "userId", new Long(userID));
	}
	
	public ADHOCReportNode findByID(long id) throws Exception{
		return (ADHOCReportNode)this.createSession().load(ADHOCReportNode.class, id);
	}

	public boolean delete(ADHOCReportNode node) throws Exception {
		if(node == null) return false;
		return this.deleteByID(node.getId());
	}
	
	public boolean deleteByID(long id) throws Exception {
		// The id check happens before any session is opened, so an id of -1 returns false without
		// touching storage.
		if(id < 0) return false;
		DAOSession session = null;
		boolean re = false;
		try {
			session = this.createSession();
			session.beginTransaction();
			re = session.deleteByPrimaryKey(ADHOCReportNode.class, id);
			session.commit();
		} catch (Exception exc) {
			this.rollbackSession(session);
			throw exc;
		} finally {
			this.closeSession(session);
		}
		return re;
	}
}
