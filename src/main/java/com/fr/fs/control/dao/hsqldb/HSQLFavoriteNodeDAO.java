/*
 * Stores favourite nodes in the platform database through FSDAO sessions. Saving and listing use a
 * plain session, while deletion commits its own transaction, rolling back and rethrowing on
 * failure and closing the session in every case.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * 平台库中收藏节点的访问类
 */
public class HSQLFavoriteNodeDAO extends FSDAO implements FavoriteNodeDAO {
	private static HSQLFavoriteNodeDAO instance = null;

	public static HSQLFavoriteNodeDAO getInstance() {
		if (instance == null) {
			instance = new HSQLFavoriteNodeDAO();
		}
		return instance;
	}

	private HSQLFavoriteNodeDAO() {
	}

	public void save(FavoriteNode node) throws Exception {
		this.createSession().save(node);
	}

	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false without opening a session.
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		boolean result;
		try {
			session = this.createSession();
			session.beginTransaction();
			result = session.deleteByPrimaryKey(FavoriteNode.class, id);
			session.commit();
		} catch (Exception e) {
			this.rollbackSession(session);
			throw e;
		} finally {
			this.closeSession(session);
		}
		return result;
	}

	/**
	 * Matches the user id, boxed as a Long, against the FIELD_USERID column.
	 */
	public List findByUserID(long userID) throws Exception {
		// the system manager (a negative id) keeps its favourites here as well
		return this.createSession().listByFieldValue(FavoriteNode.class, EntityDAOConstants.FAVORITENODE.FIELD_USERID, new Long(userID));
	}

	public List findAll() throws Exception {
		return this.createSession().list(FavoriteNode.class);
	}
}
