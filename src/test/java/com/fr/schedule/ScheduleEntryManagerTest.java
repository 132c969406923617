/*
 * Points FRContext at a fresh temporary LocalEnv, registers SchedulePlate's mappers and gives
 * ScheduleContext an in-memory Quartz scheduler. The scheduler is never started, so jobs and
 * triggers can be inspected without anything firing. Tasks go in and out through EntryManager or
 * SAPSynManager as JSON, and each test checks the Quartz side: a job named after the task, grouped
 * under the reportlet path or under SAPSYN_GROUP_NAME. Tests remove their own tasks, since the
 * second test reads the task at index 0 of the list as its own.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.entry.SAPSynManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

import java.io.File;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Tasks added, listed, changed and removed through EntryManager, starting behind the schedule
 * licence check (SchedulePlate and ScheduleService only set the scheduler up when it passes).
 */
public class ScheduleEntryManagerTest {

	private static Scheduler scheduler;

	@BeforeClass
	public static void setUp() throws Exception {
		// createTempFile only reserves a unique name; the file is deleted and a directory of the
		// same name made in its place.
		File dir = File.createTempFile("schedule-env", "");
		dir.delete();
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		new SchedulePlate().mappers4Register();
		Properties prop = new Properties();
		prop.put("org.quartz.scheduler.instanceName", "ScheduleEntryManagerTest");
		prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		prop.put("org.quartz.threadPool.threadCount", "1");
		prop.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(prop).getScheduler();
		ScheduleContext.setScheduler(scheduler);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		scheduler.shutdown();
		// Cleared so a class run afterwards does not find this shut-down scheduler in
		// ScheduleContext.
		ScheduleContext.setScheduler(null);
	}

	/**
	 * Only startTime varies between calls; every other field, including the name daily and the
	 * path /sales.cpt, stays the same.
	 */
	private static JSONObject task(String startTime) throws Exception {
		return new JSONObject("{name:'daily', description:'sales of the day', repeatTime:'5', repeatTimes:'0',"
				+ " iTrigger:{recurrenceType:'simple', startType:2, startTime:'" + startTime + "', repeatCount:3,"
				+ " recurrenceInterval:1, recurrenceIntervalUnit:3}, reportletPath:'/sales.cpt', showType:1,"
				+ " transmitParameters:[{name:'area', value:'north'}], scheduledOutput:{}}");
	}

	@Test
	public void taskIsAddedListedChangedAndRemoved() throws Exception {
		EntryManager.addOrUpdateTask(task("2030-01-01 08:00:00"));

		JSONArray all = EntryManager.getAllTasks();
		assertEquals(1, all.length());
		JSONObject listed = all.getJSONObject(0);
		assertEquals("daily", listed.getString("name"));
		Trigger[] triggers = scheduler.getTriggersOfJob("daily", "/sales.cpt");
		assertEquals(1, triggers.length);
		// The first fire time is the start time itself.
		assertEquals(DateUtils.DATETIMEFORMAT2.parse("2030-01-01 08:00:00"), triggers[0].getNextFireTime());

		JSONObject changed = task("2030-02-01 08:00:00");
		// Carrying the listed id makes addOrUpdateTask replace the task, so the list still holds
		// one task and its single trigger moves to the new start.
		changed.put("id", listed.getLong("id"));
		EntryManager.addOrUpdateTask(changed);
		assertEquals(1, EntryManager.getAllTasks().length());
		triggers = scheduler.getTriggersOfJob("daily", "/sales.cpt");
		assertEquals(1, triggers.length);
		assertEquals(DateUtils.DATETIMEFORMAT2.parse("2030-02-01 08:00:00"), triggers[0].getNextFireTime());

		EntryManager.delTasks(String.valueOf(listed.getLong("id")));
		assertEquals(0, EntryManager.getAllTasks().length());
		assertNull(scheduler.getJobDetail("daily", "/sales.cpt"));
	}

	@Test
	public void renamedTaskLeavesNoJobUnderItsOldName() throws Exception {
		EntryManager.addOrUpdateTask(task("2030-01-01 08:00:00"));
		JSONObject renamed = task("2030-01-01 08:00:00");
		renamed.put("id", EntryManager.getAllTasks().getJSONObject(0).getLong("id"));
		renamed.put("name", "weekly");
		EntryManager.addOrUpdateTask(renamed);
		// After the rename no job is left under daily, and the new name has its one trigger.
		assertNull(scheduler.getJobDetail("daily", "/sales.cpt"));
		assertEquals(1, scheduler.getTriggersOfJob("weekly", "/sales.cpt").length);
		EntryManager.delTasks(String.valueOf(renamed.getLong("id")));
	}

	@Test
	public void renamedSynchronisationLeavesNoJobUnderItsOldName() throws Exception {
		JSONObject sync = task("2030-01-01 08:00:00");
		sync.put("transfers", new JSONArray("['orders']"));
		SAPSynManager.addOrUpdateTask(sync);
		sync.put("id", SAPSynManager.getAllTasks().getJSONObject(0).getLong("id"));
		sync.put("name", "weekly");
		SAPSynManager.addOrUpdateTask(sync);
		// Synchronisation jobs sit in SAPSYN_GROUP_NAME instead of under the reportlet path.
		assertNull(scheduler.getJobDetail("daily", SAPSynManager.SAPSYN_GROUP_NAME));
		assertEquals(1, scheduler.getTriggersOfJob("weekly", SAPSynManager.SAPSYN_GROUP_NAME).length);
		SAPSynManager.delTasks(String.valueOf(sync.getLong("id")));
	}
}
