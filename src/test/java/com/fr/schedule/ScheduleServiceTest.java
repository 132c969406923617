/*
 * Adds, lists and removes a scheduled task through the fr_schedule actions, on a Quartz scheduler
 * held in memory that the test itself puts into ScheduleContext. It also checks which actions are
 * refused to a user without a signed-in session and to a user whose role gives only the schedule
 * module. All tests share the scheduler, the database and the planner user set up once for the
 * class.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.schedule.web.ScheduleService;
import com.fr.web.ServiceCall;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A task added, listed and removed through the actions of op=fr_schedule, starting behind the
 * schedule licence check (ScheduleService sets the scheduler up only where it passes).
 */
public class ScheduleServiceTest {

	/**
	 * Built in setUp and shut down in tearDown; the service reaches it through ScheduleContext.
	 */
	private static Scheduler scheduler;

	/**
	 * A user whose role gives the schedule module but not the management of reports and tasks.
	 */
	private static long planner;

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = File.createTempFile("schedule-service", "");
		dir.delete();
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		new SchedulePlate().mappers4Register();
		// An in-memory job store with a single thread, under its own instance name so that no
		// other scheduler built in the same JVM is reused. The scheduler is never started, so
		// stored jobs are kept without firing.
		Properties prop = new Properties();
		prop.put("org.quartz.scheduler.instanceName", "ScheduleServiceTest");
		prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		prop.put("org.quartz.threadPool.threadCount", "1");
		prop.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(prop).getScheduler();
		// Handing the scheduler to ScheduleContext lets the service use this one without the
		// licence-checked setup.
		ScheduleContext.setScheduler(scheduler);
		User user = new User("planner", "pw", "Planner");
		UserControl.getInstance().addUser(user);
		// The role grants only the schedule module and passes null for entry privileges, which
		// gives the planner nothing that allows task management.
		CustomRoleControl.getInstance().addCustomRole(new CustomRole("planners", ""), new long[]{user.getId()},
				Collections.singleton(new Long(FSConstants.MODULEID.SCHEDULE)), null);
		planner = user.getId();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		scheduler.shutdown();
		// Clearing the context keeps the shut-down scheduler from being handed to later tests.
		ScheduleContext.setScheduler(null);
	}

	/**
	 * Sends one fr_schedule command as the given user, with at most one extra parameter, and
	 * returns the response text.
	 */
	private static String call(String cmd, String name, String value, long userID) throws Exception {
		Map params = new HashMap();
		params.put("op", "fr_schedule");
		params.put("cmd", cmd);
		if (name != null) {
			params.put(name, value);
		}
		ServiceCall call = new ServiceCall(params, userID);
		new ScheduleService().process(call.req, call.res, "fr_schedule", null);
		return call.text();
	}

	/**
	 * Returns true only when the call throws NoPrivilegeException. A normal return gives false,
	 * and any other exception fails the test.
	 */
	private static boolean refusedToPlanner(String cmd, String name, String value) throws Exception {
		try {
			call(cmd, name, value, planner);
		} catch (NoPrivilegeException e) {
			return true;
		}
		return false;
	}

	@Test
	public void taskIsAddedListedAndRemovedThroughTheActions() throws Exception {
		long admin = UserControl.getInstance().getSuperManagerID();
		// Adds the weekly task as the super manager; its trigger starts in the future, and the
		// task names the report /weekly.cpt.
		call("se_aoutask", "taskJason", "{name:'weekly', description:'', repeatTime:'5', repeatTimes:'0',"
				+ " iTrigger:{recurrenceType:'simple', startType:2, startTime:'2030-01-01 08:00:00', repeatCount:3,"
				+ " recurrenceInterval:1, recurrenceIntervalUnit:3}, reportletPath:'/weekly.cpt', showType:1,"
				+ " transmitParameters:[], scheduledOutput:{}}", admin);

		JSONArray all = new JSONArray(call("se_getalltask", null, null, admin));
		assertEquals(1, all.length());
		assertEquals("weekly", all.getJSONObject(0).getString("name"));
		// The job is stored in Quartz under the task name, in a group named after the report path.
		assertNotNull(scheduler.getJobDetail("weekly", "/weekly.cpt"));

		// Deletes the task by the id the listing returned, after which the listing must be empty.
		call("se_deltask", "taskIds", String.valueOf(all.getJSONObject(0).getLong("id")), admin);
		assertEquals(0, new JSONArray(call("se_getalltask", null, null, admin)).length());
	}

	@Test(expected = NoPrivilegeException.class)
	public void aRequestWithoutASignedInUserIsRefused() throws Exception {
		// A call without a user id must be refused before any task is read.
		call("se_getalltask", null, null, ServiceCall.NOBODY);
	}

	@Test
	public void tasksAndTheirLogAreRefusedWithoutTaskManagement() throws Exception {
		// Each action that manages tasks or reads their log must be refused to the planner, whose
		// role grants only the schedule module.
		assertTrue(refusedToPlanner("se_aou_st_task", "taskJason", "{name:'daily', transfers:['orders']}"));
		assertTrue(refusedToPlanner("se_del_st_task", "taskIds", "1"));
		assertTrue(refusedToPlanner("se_deltask", "taskIds", "1"));
		assertTrue(refusedToPlanner("se_getalltask", null, null));
		assertTrue(refusedToPlanner("schedule_monitorquery", "taskname", "daily"));
		assertTrue(refusedToPlanner("se_getall_st_task", null, null));
	}
}
