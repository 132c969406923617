/*
 * Base class for scheduled tasks. It holds the shared task fields and the FieldColumnMapper
 * constants that tie them to table columns, which subclasses such as SAPSynTask combine into their
 * ObjectTableMapper. The ITRIGGER mapper stores the trigger as one integer that joins a type digit
 * with the trigger's id. It saves the trigger when writing and loads it through a DAO session when
 * reading. createJSONConfig writes the common fields and hands the running state to the subclass's
 * setTriggerState, except when the trigger has not started yet.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.base.ReflectionUtils;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;

import java.io.Serializable;
import java.sql.Types;

/**
 * 调度任务,最基本的类
 */
public abstract class ItriggerTask implements Cloneable, Serializable {

	// id为-1表示还没有任务的ID
	private long id = -1;
	private String name;
	private String description;
	private int counts;
	
	/**
	 * Both default to "0"; the six-argument constructor overwrites them with whatever it is given,
	 * including null.
	 */
	private String repeatTime = "0";
	private String repeatTimes = "0";

	private ITrigger iTrigger;
	private TransmitParameters taskParameters;

	protected static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20),
			false, true);

	/**
	 * The three-argument CommonFieldColumnMapper uses one name for both field and column; ITRIGGER
	 * and TASKPARAMETERS give a separate column name where the two differ, e.g. field iTrigger to
	 * column itriggerId.
	 */
	protected static final FieldColumnMapper NAME = new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(
			255));

	protected static final FieldColumnMapper DES = new CommonFieldColumnMapper("description", Types.VARCHAR,
			new ColumnSize(255));

	protected static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper("repeatTime", Types.VARCHAR,
			new ColumnSize(20));

	protected static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper("repeatTimes", Types.VARCHAR,
			new ColumnSize(20));

	protected static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper("counts", Types.INTEGER, new ColumnSize(5));

	protected static final FieldColumnMapper ITRIGGER = new CompatiableIDFCMapper(ITrigger.class, "iTrigger",
			Types.INTEGER, "itriggerId", new ColumnSize(20), true, new FCValueMapper() {
				// 以数字代表的是ITrigger的真实类型,将值转成对象
				public Object value2Field(Object value) {
					// The number is turned into decimal text so its first character can pick the
					// trigger class and the rest can be parsed as the id; e.g. 315 loads
					// CalendarITrigger 15 through a new DAO session.
					String strValue = String.valueOf(((Number) value).longValue());
					if (strValue.length() > 0 && strValue.charAt(0) == '1') {
						long id = Long.parseLong(strValue.substring(1));
						return ScheduleContext.createDAOSession().load(OnceITrigger.class, id);
					} else if (strValue.length() > 0 && strValue.charAt(0) == '2') {
						long id = Long.parseLong(strValue.substring(1));
						return ScheduleContext.createDAOSession().load(SimpleITrigger.class, id);
					} else if (strValue.length() > 0 && strValue.charAt(0) == '3') {
						long id = Long.parseLong(strValue.substring(1));
						return ScheduleContext.createDAOSession().load(CalendarITrigger.class, id);
					} else if (strValue.length() > 0 && strValue.charAt(0) == '4') {
						long id = Long.parseLong(strValue.substring(1));
						return ScheduleContext.createDAOSession().load(CronExpressionITrigger.class, id);
					}

					// Any other leading character, including the '-' of the -1 that field2Value
					// writes for a missing trigger, yields null, so an unset trigger reads back as
					// null.
					return null;
				}

				public Object field2Value(Object field) {
					if(field == null){
						return new Long(-1);
					}
					// The trigger is saved before its private id field is read by reflection, so
					// the id used is the one present after the save; a reflection failure is
					// rethrown unchecked.
					ScheduleContext.createDAOSession().saveOrUpdate(field);
					long id = -1;
					try {
						id = ((Number) ReflectionUtils.getPrivateFieldValue(field, "id")).longValue();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// The result is the trigger's prefix text followed by its id, parsed back into
					// a long; e.g. prefix "2" and id 15 give 215, which value2Field maps back to
					// SimpleITrigger 15.
					String strValue = ((ITrigger) field).getITriggerIdPrefix() + String.valueOf(id);
					return new Long(Long.parseLong(strValue));

				}
			});

	/**
	 * Task parameters are converted to and from the task_parameters text column by
	 * TransmitParameters.TRANPARAM_VALUE_MAPPER.
	 */
	protected static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "task_parameters",
			new ColumnSize(255), true, TransmitParameters.TRANPARAM_VALUE_MAPPER);

	public ItriggerTask() {

	}
	public ItriggerTask(String name) {
		this.name = name;
	}

	public ItriggerTask(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * counts is not set here and stays 0, and id stays -1 until setId is called.
	 */
	public ItriggerTask(String name, String description, ITrigger trigger, TransmitParameters parameters,
			String repeatTime, String repeatTimes) {
		this.name = name;
		this.description = description;
		this.repeatTime = repeatTime;
		this.repeatTimes = repeatTimes;
		this.iTrigger = trigger;
		this.taskParameters = parameters;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setITrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	public ITrigger getITrigger() {
		return iTrigger;
	}

	public void setTaskParameters(TransmitParameters tp) {
		this.taskParameters = tp;
	}
	
	public TransmitParameters getTaskParameters() {
		return taskParameters;
	}

	public Parameter[] getParametersToArray() {
		// A null parameter set gives an empty array, so callers can loop without a null check.
		return this.getTaskParameters() == null ? new Parameter[0] : this.getTaskParameters().toArray();
	}

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(String repeatTimes) {
		this.repeatTimes = repeatTimes;
	}
	
	public int getCounts() {
		return counts;
	}
	
	public void setCounts(int counts) {
		this.counts = counts;
	}

	public JSONObject createJSONConfig(JSONObject jo) throws JSONException {
		// If the trigger's start time is still ahead, the task is marked as waiting without asking
		// the subclass. Otherwise setTriggerState decides, and SAPSynTask's version can leave
		// state out.
		if (getITrigger() != null && getITrigger().getStartTime() != null
				&& getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
			jo.put("state", ITrigger.WAITSTATE);
		} else {
			setTriggerState(jo);
		}
		// A task that has not been given an id is written with id -1.
		jo.put("id", this.getId());
		jo.put("name", this.getName());
		jo.put("description", this.getDescription());
		jo.put("repeatTime", this.repeatTime);
		jo.put("repeatTimes", this.repeatTimes);
		
		if (this.getITrigger() != null) {
			jo.put("iTrigger", getITrigger().createJSONConfig());
		}
		// Like the trigger, taskParameters is only written when it is set.
		if (this.getTaskParameters() != null) {
			jo.put("taskParameters", this.getTaskParameters().createJSON());
		}
		return jo;
	}

	protected abstract void setTriggerState(JSONObject jo) throws JSONException;

	public boolean equals(Object obj) {
		if (!(obj instanceof ItriggerTask)) {
			return false;
		}
		ItriggerTask rhs = (ItriggerTask) obj;
		// Equality covers id, name, description, trigger and parameters only; repeatTime,
		// repeatTimes and counts are not compared, and nullable fields go through ComparatorUtils.
		return id == rhs.id && ComparatorUtils.equals(name, rhs.name)
				&& ComparatorUtils.equals(description, rhs.description)
				&& ComparatorUtils.equals(iTrigger, rhs.iTrigger)
				&& ComparatorUtils.equals(rhs.getTaskParameters(), getTaskParameters());
	}
}
