/*
 * Schedule task kind that adds a transfers field, a JSON array of names kept as text, to the
 * shared ItriggerTask fields. OBJECT_MAPPER maps all of them to the fr_schedule_sapsyn_task table.
 * Its running state comes from the Quartz scheduler, which looks up the job by the task's name in
 * the "SAPSyn" group.
 */
package com.fr.schedule.task;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

public class SAPSynTask extends ItriggerTask {
	private static final long serialVersionUID = 1L;

	/** 表名  */
	public static final String TABLE_NAME = "fr_schedule_sapsyn_task";

	private String transfers;

	/**
	 * The mapper order follows the column list of FR_SAP_SYN_TASK, and transfers gets the same
	 * 511-character size as that table's column.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
			SAPSynTask.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[] { ID, NAME, DES, REPEATTIME, REPEATTIMES, COUNTS,
			ITRIGGER, TASKPARAMETERS,
			new CommonFieldColumnMapper("transfers", Types.VARCHAR, new ColumnSize(511)) },
			0);

	public SAPSynTask() {

	}

	public SAPSynTask(String name, String description, ITrigger trigger, TransmitParameters tp, String repeatTime,
			String repeatTimes, String transfers) {
		super(name, description, trigger, tp, repeatTime, repeatTimes);
		this.transfers = transfers;
	}

	public String getTransfers() {
		return this.transfers;
	}

	/**
	 * Parses the stored text as a JSON array; e.g. ["a","b"] gives {"a","b"}. Null text gives
	 * null, and text that fails to parse is logged and also gives null.
	 */
	public String[] getTransferNames() {
		if (this.transfers != null) {
			try {
				JSONArray array = new JSONArray(this.transfers);
				String[] names = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					names[i] = array.getString(i);
				}
				return names;
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	public void setTransfers(String transfers) {
		this.transfers = transfers;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		super.createJSONConfig(jo);
		// Unset transfers are left out. Unlike getTransferNames, this does not guard against bad transfers text.
		if (this.transfers != null) {
			jo.put("transfers", new JSONArray(this.transfers));
		}
		return jo;
	}

	protected void setTriggerState(JSONObject jo) throws JSONException {
		try {
			Scheduler scheduler = ScheduleContext.getScheduler();
			// Only the first trigger of the job is read; with no trigger, or on a
			// SchedulerException (which is logged), no state is put into the JSON.
			Trigger[] triggers = scheduler.getTriggersOfJob(getName(), "SAPSyn");
			if (triggers.length > 0) {
				Trigger trigger = triggers[0];
				int state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
				jo.put("state", state);
			}
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public boolean equals(Object obj) {
		// On top of the base-class checks, the other object must be a SAPSynTask with equal
		// transfers text.
		if (!(obj instanceof SAPSynTask)) {
			return false;
		}
		SAPSynTask rhs = (SAPSynTask) obj;
		return super.equals(obj) && ComparatorUtils.equals(transfers, rhs.transfers);
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares its trigger and parameter objects
		// with the original.
		return super.clone();
	}
}
