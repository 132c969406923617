package com.fr.bi.fs;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Users link to the BI report tables, which only a started BI plate maps; without the plate
 * (the licence refuses it) a user is still deleted.
 */
public class BIPlateNotStartedTest {

	@Test
	public void userIsDeletedWithoutTheBIReportTables() throws Exception {
		File dir = File.createTempFile("fs-env", "");
		dir.delete();
		dir.mkdirs();
		// A temporary file is made only to reserve a unique name, then deleted and recreated as
		// the environment directory.
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		User user = new User("erin", "pw", "Erin");
		// No BI plate mappers are registered here, yet the user is added and then deleted.
		assertTrue(UserControl.getInstance().addUser(user));

		assertTrue(UserControl.getInstance().deleteUser(user.getId()));
		// The deletion is checked in the store itself, not only by the returned flag.
		assertEquals(0, FSDAOManager.createSession().listByFieldValue(User.class, "username", "erin").size());
	}
}
