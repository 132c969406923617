/*
 * Defines a fixed-interval schedule trigger and converts it to and from three forms: a JSON
 * object, a row in its own table described by OBJECT_MAPPER, and a Quartz SimpleTrigger.
 * analyzeJSON reads JSON into a new instance rather than filling this one. createJSONConfig writes
 * the settings back and emits either repeatCount or endTime, never both. createTrigger checks the
 * start settings, copies the repeat count and end time, and turns the interval and its unit into
 * milliseconds.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.text.ParseException;
import java.util.Date;

public class SimpleITrigger extends ITrigger {
	
	public static final String TABLE_NAME = "fr_simple_itrigger";
	public static final int TYPE = 2;

	public static final int MINUTES = 1;
	public static final int HOURS = 2;
	public static final int DAYS = 3;
	public static final int WEEKS = 4;
	public static final String NAME = "simple";
	
    /**
     * The four extra columns are appended to the inherited ITRIGGER_FIELDMAPPER columns.
     * repeat_count is sized 5 and the interval columns are sized 10.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = 
    new ObjectTableMapper(
        SimpleITrigger.class, 
        new Table(TABLE_NAME),
        ArrayUtils.addAll(ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{
            new CommonFieldColumnMapper("repeatCount", java.sql.Types.INTEGER, "repeat_count", new ColumnSize(5), true),
            EndTimeFieldMapper,
            new CommonFieldColumnMapper("recurrenceInterval", java.sql.Types.INTEGER, "recurrence_interval", new ColumnSize(10), true),
            new CommonFieldColumnMapper("recurrenceIntervalUnit", java.sql.Types.INTEGER, "recurrence_interval_unit", new ColumnSize(10), true)
        })); 
	
    private static final long serialVersionUID = 1L;
	
	//重复次数
	private long repeatCount = -1;
	//任务执行的时间间隔（单位由recurrenceIntervalUnit决定）
	private long recurrenceInterval = 1; 
	//任务执行的时间间隔单位，该值对应上面的四种常量
	private long recurrenceIntervalUnit;
	
	/**
	 * These are the conversion factors createTrigger uses to build milliseconds: 60 for seconds
	 * and minutes, 24 hours, 7 days and 1000 milliseconds.
	 */
	private int timesteps = 60;
	private int hoursteps = 24;
	private int weeksteps = 7;
	private int thousand = 1000;

	{
		// With the default interval of 1, an unconfigured trigger steps once per day.
		recurrenceIntervalUnit = DAYS;
	}

	/**
	 * Returns a new trigger, or null when reading any value raises JSONException; the exception is
	 * logged. A start or end time string that fails to parse is only logged, and that time stays
	 * unset.
	 */
	public ITrigger analyzeJSON(JSONObject jo) {
		try {
			SimpleITrigger ti = new SimpleITrigger();
			long startType = jo.getLong("startType");
			ti.setStartType(startType);
			// The start time is parsed only for the ON start type; other types leave it null.
			if (startType == ON) {
				String startTimeStr = jo.getString("startTime");
				try {
					ti.setStartTime(DateUtils.DATETIMEFORMAT2.parse(startTimeStr));
				} catch (ParseException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			if(jo.has("repeatCount")){
				ti.setRepeatCount(jo.getLong("repeatCount"));
			}
			if(jo.has("endTime")){
				String endTimeStr = jo.getString("endTime");
				try {
					ti.setEndTime(DateUtils.DATETIMEFORMAT2.parse(endTimeStr));
				} catch (ParseException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			// Unlike repeatCount, endTime and id, these two keys are read without a has() check. A
			// missing key therefore takes the JSONException path and yields null.
			ti.setRecurrenceInterval(jo.getLong("recurrenceInterval"));
			ti.setRecurrenceIntervalUnit(jo.getLong("recurrenceIntervalUnit"));
			if(jo.has("id")){
				ti.setId(jo.getLong("id"));				
			}

			return ti;
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();
		jo.put("recurrenceType", SimpleITrigger.NAME);
        // With an end time set, repeatCount is left out even if it holds a value. Readers of this
        // JSON see one limit or the other.
        if (this.getEndTime() == null) {
            jo.put("repeatCount", this.getRepeatCount());
        }else{
            Date endDate = this.getEndTime();
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endDate));
        }
        jo.put("recurrenceInterval", this.getRecurrenceInterval());
        jo.put("recurrenceIntervalUnit", this.getRecurrenceIntervalUnit());
        return jo;
	}

	public Trigger createTrigger() {
        // For example, id 5 gives the name "trigger_5_2", because the prefix is TYPE (2). All such
        // triggers are placed in the group "ReportJobs".
        String name = "trigger_" + getId() + "_" + getITriggerIdPrefix();
		SimpleTrigger t = new SimpleTrigger(name, "ReportJobs");

		// IMMEDIATE leaves the Quartz default start time. ON without a start time, or any other
		// start type, throws IllegalStateException.
		if(getStartType() == IMMEDIATE){
		} else if (getStartType() == ON && (getStartTime()!= null)) {
			t.setStartTime(getStartTime());
		} else {
			throw new IllegalStateException("The statemenet is illegal.");
		}
		// Quartz REPEAT_INDEFINITELY is -1, so any count from -1 upward is passed on, and -1
		// itself means repeat forever. The long is narrowed to int by the cast.
		if (getRepeatCount() > SimpleTrigger.REPEAT_INDEFINITELY - 1){
			t.setRepeatCount((int) getRepeatCount());
		}
		if (getEndTime() != null){
			t.setEndTime(getEndTime());
		}
        // Example: interval 2 with HOURS gives 2*60*60*1000 = 7,200,000 ms. The first factor is a
        // long, so the product is computed in long. An unknown unit leaves the span at 0.
        long recurrenceIntervalSpan = 0;
		switch ((int)getRecurrenceIntervalUnit()) {
		case MINUTES :
            recurrenceIntervalSpan = getRecurrenceInterval() * timesteps * thousand;
			break;
		case HOURS :
            recurrenceIntervalSpan = getRecurrenceInterval() * timesteps * timesteps * thousand;
			break;
		case DAYS :
            recurrenceIntervalSpan = getRecurrenceInterval() * hoursteps * timesteps * timesteps * thousand;
			break;
		case WEEKS :
            recurrenceIntervalSpan = getRecurrenceInterval() * weeksteps * hoursteps * timesteps * timesteps * thousand;
			break;
		default : break;
		}
		t.setRepeatInterval(recurrenceIntervalSpan);
		return t;
	}
	
	public int getITriggerIdPrefix(){
		return SimpleITrigger.TYPE;
	}
	
	public void setRepeatCount(long repeatCount) {
		this.repeatCount = repeatCount;
	}

	public long getRepeatCount() {
		return repeatCount;
	}

	public void setRecurrenceInterval(long interval) {
		this.recurrenceInterval = interval;
	}

	public long getRecurrenceInterval() {
		return recurrenceInterval;
	}

	public void setRecurrenceIntervalUnit(long unit) {
		this.recurrenceIntervalUnit = unit;
	}

	public long getRecurrenceIntervalUnit() {
		return recurrenceIntervalUnit;
	}

	/**
	 * Only the repeat count, the end time (compared null-aware through ComparatorUtils), the
	 * interval and the unit are compared. The id and the start settings do not affect equality.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleITrigger)) {
			return false;
		}
		SimpleITrigger simpleITrigger = (SimpleITrigger) obj;

		return this.getRepeatCount() == simpleITrigger.getRepeatCount()
			&& ComparatorUtils.equals(this.getEndTime(), simpleITrigger.getEndTime())
			&& this.getRecurrenceInterval() == simpleITrigger.getRecurrenceInterval()
			&& this.getRecurrenceIntervalUnit() == simpleITrigger.getRecurrenceIntervalUnit();
	}
}
