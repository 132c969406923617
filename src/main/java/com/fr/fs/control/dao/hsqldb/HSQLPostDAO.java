/*
 * Stores posts in the platform database through FSDAO sessions. Negative ids give false or null up
 * front, and deletion runs in a committed transaction that rolls back and rethrows on failure.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * 平台库中Post的访问类
 */
public class HSQLPostDAO extends FSDAO implements PostDAO {
	private static HSQLPostDAO instance = null;

	public static HSQLPostDAO getInstance() {
		if (instance == null) {
			instance = new HSQLPostDAO();
		}
		return instance;
	}

	private HSQLPostDAO() {
	}

	public void save(Post bean) throws Exception {
		this.createSession().save(bean);
	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		// The session is closed in finally, even when the rollback path rethrows.
		DAOSession session = null;
		boolean result;
		try {
			session = this.createSession();
			session.beginTransaction();
			result = session.deleteByPrimaryKey(Post.class, id);
			session.commit();
		} catch (Exception e) {
			this.rollbackSession(session);
			throw e;
		} finally {
			this.closeSession(session);
		}
		return result;
	}

	public Post findByID(long id) throws Exception {
		if (id < 0) {
			return null;
		}
		return (Post) this.createSession().load(Post.class, id);
	}

	public List findAll() throws Exception {
		return this.createSession().list(Post.class);
	}

	public Post findByPostName(String name) throws Exception {
		// Matches the postname field; with duplicates the first listed post wins, and no match
		// gives null.
		List list = this.createSession().listByFieldValue(Post.class, "postname", name);
		return list.isEmpty() ? null : (Post) list.get(0);
	}
}
