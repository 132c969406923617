/*
 * Singleton DAO that stores BIReportNode records through sessions from FSDAO. Saving and lookups
 * each open a fresh session with no explicit transaction. Deletion runs in its own transaction,
 * which is rolled back on failure, and its session is closed on every path. Lookups go by user id,
 * primary key or report name.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.FSDAO;

import java.util.List;

public class HSQLBIReportDAO extends FSDAO implements BIReportDAO {

    private static HSQLBIReportDAO instance;

    /**
     * 构造函数
     */
    private HSQLBIReportDAO() {
    }

    public static HSQLBIReportDAO getInstance() {
        if (HSQLBIReportDAO.instance == null) {
            HSQLBIReportDAO.instance = new HSQLBIReportDAO();
        }
        return HSQLBIReportDAO.instance;
    }

    public void saveOrUpdate(BIReportNode bd) throws Exception {
        createSession().saveOrUpdate(bd);
    }
    
    public List findByUserID(long userID) throws Exception {
    	// A negative user id gives null rather than an empty list.
    	if (userID < 0 ){
    		return null;
    	} else {
    		return createSession().listByFieldValue(BIReportNode.class,"userId",new Long(userID));
    	}
    }
   
	public BIReportNode findByID(long id) throws Exception {
		return (BIReportNode) createSession().load(BIReportNode.class, id);
	}

	public boolean delete(BIReportNode report) throws Exception {
		if( report == null ){
			return false;
		}
		// Delegates by id, so a node with a negative id returns false without touching storage.
		return deleteByID( report.getId() );
	}
	

	public boolean deleteByID(long id) throws Exception {
		if( id < 0 ){
			return false;
		}
		
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean dela = session.deleteByPrimaryKey(BIReportNode.class, id);
			session.commit();
			return dela;
		} catch (Exception e) {
			// Undoes the partial delete before rethrowing, and the finally block still closes the
			// session.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	public BIReportNode findByName(String name) throws Exception {
		if (name == null){
			return null;
		} else {
			List list = createSession().listByFieldValue(BIReportNode.class, "reportname",name);
			// Zero or several matches both give null, so only a unique name finds a report.
			if (list.size() != 1) {
				return null;
			} else {
				return (BIReportNode)list.get(0);
			}
		}
	}
}
