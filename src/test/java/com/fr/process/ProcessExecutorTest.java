/*
 * Deploys small process definitions and runs instances of them for two users added in a fresh
 * environment. deploy builds each definition from JSON, and openTasks reads the users' open tasks
 * from the platform database. The tests follow an instance from start to end, and check what
 * happens when the next task has no user or a sub-process cannot start. They also check that a
 * running instance can be restored from the database, and that removing a definition clears its
 * caches and rows. All tests share one database, so each deploys under its own process name.
 */
package com.fr.process;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.exception.NoUserException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.FormTask;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A process deployed and run on the platform database, starting behind the workflow licence
 * check (ProcessPlate's tables are only registered when it passes).
 */
public class ProcessExecutorTest {

	/**
	 * Ids of the two users created in setUp.
	 */
	private static long starter;
	private static long checker;

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = File.createTempFile("process-env", "");
		dir.delete();
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		// The workflow mappers are registered directly, so the workflow tables exist without going
		// through the plate's start.
		FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
		User a = new User("starter", "a", "Starter");
		UserControl.getInstance().addUser(a);
		starter = a.getId();
		User b = new User("checker", "b", "Checker");
		UserControl.getInstance().addUser(b);
		checker = b.getId();
	}

	/**
	 * Builds a four-task process: Start passes automatically to apply, apply submits to check, and
	 * check agrees on to done or goes back to apply. The days parameter defaults to "1".
	 * checkUsers is pasted into the JSON user list as it stands, so a caller can pass one id or
	 * several ids separated by commas. The name is pasted inside single quotes.
	 */
	private static ProcessOB deploy(String name, Object checkUsers) throws Exception {
		ProcessOB ob = new ProcessOB();
		ob.parseJSON(new JSONObject("{name:'" + name + "', parameters:[{name:'days', value:'1'}], tasks:["
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'Start', transitions:[{name:'begin', to:'apply'}]},"
				+ "{'class':'com.fr.process.pdl.task.FormTask', name:'apply', form:'apply.cpt', users:{users:[]},"
				+ " transitions:[{name:'submit', to:'check'}]},"
				+ "{'class':'com.fr.process.pdl.task.FormTask', name:'check', form:'check.cpt', users:{users:[" + checkUsers + "]},"
				+ " transitions:[{name:'agree', to:'done'}, {name:'back', to:'apply', back:true}]},"
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'done'}]}"));
		// Deploying stores the definition so it can be looked up by name and started.
		ob.deployment();
		return ob;
	}

	/**
	 * Collects the user's open tasks of one task name in one process. It walks the user's task
	 * links and loads each linked TaskInfo by id. It keeps only rows that exist, have no end time
	 * and match both names. A link whose TaskInfo row is missing is skipped.
	 */
	private static List openTasks(long userID, String process, String name) {
		List result = new java.util.ArrayList();
		List links = TaskInfoUser.getUserTasks(userID);
		for (int i = 0; i < links.size(); i++) {
			List infos = TaskInfo.getDaoAccess().findByKey("id", new Long(((TaskInfoUser) links.get(i)).getTaskInfoID()));
			if (infos.size() > 0 && ((TaskInfo) infos.get(0)).getEndTime() == null
					&& name.equals(((TaskInfo) infos.get(0)).getName())
					&& process.equals(((TaskInfo) infos.get(0)).getProcessName())) {
				result.add(infos.get(0));
			}
		}
		return result;
	}

	@Test
	public void processRunsFromStartThroughItsTasksToTheEnd() throws Exception {
		ProcessOB ob = deploy("leave", checker);
		assertNotNull(ProcessDefineCache.getInstance().getProcess("leave"));

		// Starting runs the automatic Start task, so the instance already waits at apply.
		ProcessExecutor pe = ob.startInstance(starter);
		assertTrue(pe.isActive("apply"));
		// apply lists no users, yet the starter gets exactly one open apply task.
		assertEquals(1, openTasks(starter, "leave", "apply").size());

		FormTask apply = (FormTask) pe.getActiveTask("apply");
		// Continuing with days = 3 and the branch submit sets the process variable and moves the
		// instance to check.
		apply.continueTask(pe, starter, new ProceedInfo(new Parameter[]{new Parameter("days", "3")}, new String[]{"submit"}));
		assertFalse(pe.isActive("apply"));
		assertTrue(pe.isActive("check"));
		assertEquals("3", pe.getVariableValue("days"));
		// The check task goes to the user listed in the definition.
		assertEquals(1, openTasks(checker, "leave", "check").size());

		FormTask check = (FormTask) pe.getActiveTask("check");
		check.continueTask(pe, checker, new ProceedInfo(new Parameter[0], new String[]{"agree"}));
		// agree leads to the automatic done task, which ends the instance with no task left
		// active.
		assertEquals(0, pe.getActiveTaskNum());
		// A finished instance is no longer held in the executor cache.
		assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(pe.getId()));
	}

	@Test
	public void usersListedAfterTheSuperManagerGetTheTaskToo() throws Exception {
		// The super manager's id comes first in the check task's user list; the checker listed
		// after it must still get the task.
		ProcessOB ob = deploy("both", UserControl.getInstance().getSuperManagerID() + ", " + checker);
		ProcessExecutor pe = ob.startInstance(starter);
		FormTask apply = (FormTask) pe.getActiveTask("apply");
		apply.continueTask(pe, starter, new ProceedInfo(new Parameter[0], new String[]{"submit"}));
		assertEquals(1, openTasks(checker, "both", "check").size());
	}

	@Test
	public void taskIsNotFinishedWhenTheNextTaskHasNoUser() throws Exception {
		// 123456 is not the id of any user added in setUp, so the check task has no one to go to.
		ProcessOB ob = deploy("nouser", 123456L);
		ProcessExecutor pe = ob.startInstance(starter);
		FormTask apply = (FormTask) pe.getActiveTask("apply");
		try {
			// The transition must throw NoUserException instead of moving on.
			apply.continueTask(pe, starter, new ProceedInfo(new Parameter[0], new String[]{"submit"}));
			fail();
		} catch (NoUserException e) {
			// expected
		}
		// The failed transition leaves apply active and check not started.
		assertTrue(pe.isActive("apply"));
		assertFalse(pe.isActive("check"));
	}

	@Test
	public void subProcessThatCannotStartFailsTheStart() throws Exception {
		ProcessOB ob = new ProcessOB();
		// The sub-process task names a sub-process called nosuch, which is never deployed.
		ob.parseJSON(new JSONObject("{name:'parent', tasks:[{'class':'com.fr.process.pdl.task.AutoTask', name:'Start',"
				+ " transitions:[{name:'begin', to:'sub'}]}, {'class':'com.fr.process.pdl.task.SubProTask', name:'sub',"
				+ " subname:'nosuch', parentname:'parent'}]}"));
		ob.deployment();
		try {
			// Starting the parent must throw, because the sub-process cannot start.
			ob.startInstance(starter);
			fail();
		} catch (RuntimeException e) {
			// expected
		}
	}

	@Test
	public void runningProcessIsRestoredFromTheDatabase() throws Exception {
		ProcessOB ob = deploy("restore", checker);
		long id = ob.startInstance(starter).getId();

		// Clearing the cache makes the next lookup rebuild the instance from the database.
		ProcessExecutorCache.clearCache();
		ProcessExecutor restored = ProcessExecutorCache.getInstance().getProcessExecutorByID(id);
		assertTrue(restored.isActive("apply"));
		// the task was executed before, so restoring it makes no second task for the user
		assertEquals(1, openTasks(starter, "restore", "apply").size());
		FormTask apply = (FormTask) restored.getActiveTask("apply");
		// The restored instance must still accept a continue and reach check.
		apply.continueTask(restored, starter, new ProceedInfo(new Parameter[0], new String[]{"submit"}));
		assertTrue(restored.isActive("check"));
	}

	@Test
	public void removedProcessLeavesTheCacheAndItsSystem() throws Exception {
		ProcessOB ob = deploy("gone", checker);
		// Deploying registers a system under the process's own name.
		assertEquals("gone", SystemCache.getSystemNameOfProcess("gone"));

		// Removing the definition must clear the definition cache, the system and the stored rows.
		ob.remove();
		assertNull(ProcessDefineCache.getInstance().getProcess("gone"));
		assertNull(SystemCache.getSystem("gone"));
		assertTrue(ProcessOB.getDaoAccess().findByKey("name", "gone").isEmpty());
	}
}
