/*
 * Stores and queries TaskInfoUser records through one DaoAccess bound to the TaskInfoUser class. A
 * single instance is created lazily by getInstance. Lookups filter on the fields userID and
 * taskInfoID.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

public class HSQLTaskUserInfoDAO implements TaskInfoUserDAO {

	private static HSQLTaskUserInfoDAO hsqlTaskUser = null;
	private DaoAccess daoAccess = new DaoAccess(TaskInfoUser.class);

	public static HSQLTaskUserInfoDAO getInstance() {
		if (hsqlTaskUser == null)
			hsqlTaskUser = new HSQLTaskUserInfoDAO();
		return hsqlTaskUser;
	}

	@Override
	public void save(TaskInfoUser taskinfoUser) {
		// The id returned by save is written back onto the object, so later update and remove
		// calls can find the row.
		taskinfoUser.setId(daoAccess.save(taskinfoUser));
	}

	@Override
	public void update(TaskInfoUser taskinfoUser) {
		daoAccess.update(taskinfoUser);
	}

	@Override
	public void remove(TaskInfoUser taskinfoUser) {
		// Only the id is used, so the object must already have been saved or loaded.
		daoAccess.removeByID(taskinfoUser.getId());
	}

	@Override
	public List findByUserId(Long userID) {
		return daoAccess.findByKey("userID", userID);
	}

	@Override
	public List findByTaskId(Long taskID) {
		return daoAccess.findByKey("taskInfoID", taskID);
	}

	@Override
	public List findAll() {
		return daoAccess.findAll();
	}

}
