/*
 * Turns trigger JSON into ITrigger objects through EntryManager.parseITrigger or TriggerFactory
 * and creates the Quartz trigger from each. TriggerUtils.computeFireTimes then lists up to a given
 * number of fire times, with no calendar, to check when and how often it fires. It also covers the
 * refusals: an unknown recurrence name throws, and JSON without recurrenceType parses to null.
 */
package com.fr.schedule;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import org.junit.Test;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScheduleTaskTriggerTest {

	/**
	 * Long, so i * 2 * HOUR is computed in long arithmetic.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	@Test
	public void taskWithSimpleTriggerComputesItsNextFireTimes() throws Exception {
		// repeatCount 3 means the first firing plus 3 repeats, 2 hours apart: 08:00, 10:00, 12:00
		// and 14:00.
		JSONObject jo = new JSONObject("{recurrenceType:'simple', startType:2, startTime:'2030-01-01 08:00:00',"
				+ " repeatCount:3, recurrenceInterval:2, recurrenceIntervalUnit:" + SimpleITrigger.HOURS + "}");
		ITrigger iTrigger = EntryManager.parseITrigger(jo);
		ScheduleTask task = new ScheduleTask("daily", "report", iTrigger, null, null, "/a.cpt", 1, "5", "3");

		Trigger trigger = task.getITrigger().createTrigger();
		// Asking for up to 10 lets the trigger's own end stop the list at 4.
		List times = TriggerUtils.computeFireTimes(trigger, null, 10);

		Date start = DateUtils.DATETIMEFORMAT2.parse("2030-01-01 08:00:00");
		assertEquals(4, times.size());
		for (int i = 0; i < times.size(); i++) {
			assertEquals(start.getTime() + i * 2 * HOUR, ((Date) times.get(i)).getTime());
		}
	}

	@Test
	public void cronTriggerFromItsNameFiresAtTheExpression() throws Exception {
		JSONObject jo = new JSONObject("{recurrenceType:'cronexpression', startType:2, startTime:'2030-01-01 00:00:00',"
				+ " cronExpression:'0 30 9 * * ?'}");
		ITrigger iTrigger = EntryManager.parseITrigger(jo);
		List times = TriggerUtils.computeFireTimes(iTrigger.createTrigger(), null, 2);

		assertEquals(DateUtils.DATETIMEFORMAT2.parse("2030-01-01 09:30:00"), times.get(0));
		assertEquals(DateUtils.DATETIMEFORMAT2.parse("2030-01-02 09:30:00"), times.get(1));
	}

	@Test
	public void cronTriggerStopsAtItsEndTime() throws Exception {
		JSONObject jo = new JSONObject("{recurrenceType:'cronexpression', startType:2, startTime:'2030-01-01 00:00:00',"
				+ " endTime:'2030-01-03 00:00:00', cronExpression:'0 30 9 * * ?'}");
		// The end time, midnight two days after the start, leaves two daily firings out of the 5
		// asked for.
		List times = TriggerUtils.computeFireTimes(EntryManager.parseITrigger(jo).createTrigger(), null, 5);

		assertEquals(2, times.size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownRecurrenceTypeIsRefused() {
		TriggerFactory.createTriggerByName("yearly");
	}

	@Test
	public void triggerWithoutRecurrenceTypeParsesToNull() throws Exception {
		assertNull(EntryManager.parseITrigger(new JSONObject("{startType:1}")));
	}

	@Test
	public void onceTriggerNamedOnceFiresOneTime() throws Exception {
		ITrigger once = TriggerFactory.createTriggerByName("once").analyzeJSON(
				new JSONObject("{startType:2, startTime:'2030-05-01 10:00:00'}"));
		List times = TriggerUtils.computeFireTimes(once.createTrigger(), null, 5);
		assertEquals(1, times.size());
		// The JSON written back names the once type somewhere past its first character.
		assertTrue(once.createJSONConfig().toString().indexOf("once") > 0);
	}
}
