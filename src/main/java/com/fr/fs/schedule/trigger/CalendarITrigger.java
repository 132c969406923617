/*
 * Describes a job schedule as calendar fields (minute, hour, a day rule and months) and turns them
 * into a Quartz cron trigger. analyzeJSON builds a new instance from a JSON form, and
 * createJSONConfig writes the same keys back on top of the base keys. OBJECT_MAPPER maps the same
 * fields to table columns. createTrigger needs the start type and start time to agree, and it
 * assembles the cron string from the fields as they stand when it is called.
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
import com.fr.stable.StringUtils;
import org.quartz.CronTrigger;
import org.quartz.Trigger;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class CalendarITrigger extends ITrigger {
    private static final long serialVersionUID = 1;
    public static final String TABLE_NAME = "fr_calendar_itrigger";
    public static final int TYPE = 3;
    /**
     * The dayType values. The methods below compare against the literals 1, 2 and 3, which are the
     * same numbers as these constants.
     */
    public static final int EVERY_DAY = 1;
    public static final int WEEK_DAYS = 2;
    public static final int MONTH_DAYS = 3;
    public static final String NAME = "calendar";
    /**
     * Default for weekDays, monthDays and months. It is the cron wildcard, so an unset field
     * matches every value.
     */
    public static final String ALL = "*";
    private long minutes = 0;
    private long hours = 0;
    private long dayType = 1;
    private String weekDays = ALL;
    private String monthDays = ALL;
    private String months = ALL;
    /**
     * The shared ITrigger columns come first, then the end time and the calendar fields.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CalendarITrigger.class, new Table(TABLE_NAME), ArrayUtils.addAll(ITrigger.ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{ITrigger.EndTimeFieldMapper, new CommonFieldColumnMapper("minutes", java.sql.Types.INTEGER, "minutes", new ColumnSize(10), true), new CommonFieldColumnMapper("hours", java.sql.Types.INTEGER, "hours", new ColumnSize(10), true), new CommonFieldColumnMapper("dayType", java.sql.Types.INTEGER, "day_type", new ColumnSize(10), true), new CommonFieldColumnMapper("weekDays", java.sql.Types.VARCHAR, "week_days", new ColumnSize(255), true), new CommonFieldColumnMapper("monthDays", java.sql.Types.VARCHAR, "month_days", new ColumnSize(255), true), new CommonFieldColumnMapper("months", java.sql.Types.VARCHAR, "months", new ColumnSize(255), true)}));

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public ITrigger analyzeJSON(JSONObject jsonObject) {
        try {
            CalendarITrigger trigger = new CalendarITrigger();
            // A JSONException from any read in this block ends in the outer catch, which logs it
            // and returns null rather than a half-filled trigger.
            long startType = jsonObject.getLong("startType");
            trigger.setStartType(startType);
            if (startType == ON) {
                String startStr = jsonObject.getString("startTime");
                try {
                    // If parsing fails, the error is logged and the start time stays null, so
                    // createTrigger will later throw for an ON start.
                    Date date = DateUtils.DATETIMEFORMAT2.parse(startStr);
                    trigger.setStartTime(date);
                } catch (ParseException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            // A blank end string leaves the end time null, which means the schedule has no end
            // date.
            String endStr = jsonObject.getString("endTime");
            if (StringUtils.isNotBlank(endStr)) {
                try {
                    Date endDate = DateUtils.DATETIMEFORMAT2.parse(endStr);
                    trigger.setEndTime(endDate);
                } catch (ParseException e2) {
                    FRContext.getLogger().error(e2.getMessage(), e2);
                }
            }
            long dayType = jsonObject.getLong("dayType");
            trigger.setDayType(dayType);
            trigger.setMinutes(jsonObject.getLong("minutes"));
            trigger.setHours(jsonObject.getLong("hours"));
            trigger.setMonths(jsonObject.getString("months"));
            // Only the field for the chosen day rule is read. The other keeps its "*" default, and
            // createTrigger ignores it anyway.
            if (dayType == 2) {
                trigger.setWeekDays(jsonObject.getString("weekDays"));
            } else if (dayType == 3) {
                trigger.setMonthDays(jsonObject.getString("monthDays"));
            }
            // Without an id key the trigger keeps the base default of -1.
            if (jsonObject.has("id")) {
                trigger.setId(jsonObject.getLong("id"));
            }
            return trigger;
        } catch (JSONException e3) {
            FRContext.getLogger().error(e3.getMessage(), e3);
            return null;
        }
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("recurrenceType", NAME);
        if (getEndTime() != null) {
            Date endTime = getEndTime();
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endTime));
        }
        jo.put("minutes", getMinutes());
        jo.put("hours", getHours());
        long dayType = getDayType();
        jo.put("dayType", dayType);
        // Mirrors analyzeJSON: only the day field that matches dayType is written, so a round trip
        // keeps the other at its default.
        if (dayType == 2) {
            jo.put("weekDays", getWeekDays());
        } else if (dayType == 3) {
            jo.put("monthDays", getMonthDays());
        }
        jo.put("months", getMonths());
        return jo;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public Trigger createTrigger() {
        CronTrigger trigger = new CronTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
        // An IMMEDIATE start leaves the Quartz start time unset. An ON start needs a start time,
        // and any other start type throws.
        if (getStartType() != IMMEDIATE) {
            if (getStartType() != ON || getStartTime() == null) {
                throw new IllegalStateException("The statemenet is illegal.");
            }
            trigger.setStartTime(getStartTime());
        }
        if (getEndTime() != null) {
            trigger.setEndTime(getEndTime());
        }
        // Builds the six Quartz fields: seconds, minutes, hours, day of month, month and day of
        // week. For example, minutes 30, hours 8, dayType 2, months "*" and weekDays "2,6" give "0
        // 30 8 ? * 2,6". One day field always gets '?', because Quartz accepts a value in only one
        // of the two.
        StringBuffer buffer = new StringBuffer();
        buffer.append('0').append(' ');
        buffer.append(getMinutes()).append(' ');
        buffer.append(getHours()).append(' ');
        // If dayType is outside 1 to 3, only three fields are appended. That string fails to parse
        // in the catch below.
        if (getDayType() == 1) {
            buffer.append('*').append(' ');
            buffer.append(getMonths()).append(' ');
            buffer.append('?');
        } else if (getDayType() == 2) {
            buffer.append('?').append(' ');
            buffer.append(getMonths()).append(' ');
            buffer.append(getWeekDays());
        } else if (getDayType() == 3) {
            buffer.append(getMonthDays()).append(' ');
            buffer.append(getMonths()).append(' ');
            buffer.append('?');
        }
        try {
            trigger.setCronExpression(buffer.toString());
        } catch (ParseException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // TimeZone.getTimeZone returns GMT for an ID it does not know.
        trigger.setTimeZone(TimeZone.getTimeZone(getTimeZoneID()));
        return trigger;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public int getITriggerIdPrefix() {
        return TYPE;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getMinutes() {
        return this.minutes;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getHours() {
        return this.hours;
    }

    public void setDayType(long dayType) {
        this.dayType = dayType;
    }

    public long getDayType() {
        return this.dayType;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getWeekDays() {
        return this.weekDays;
    }

    public void setMonthDays(String monthDays) {
        this.monthDays = monthDays;
    }

    public String getMonthDays() {
        return this.monthDays;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getMonths() {
        return this.months;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public boolean equals(Object obj) {
        if (!(obj instanceof CalendarITrigger)) {
            return false;
        }
        CalendarITrigger trigger = (CalendarITrigger) obj;
        // Compares only the end time and the calendar fields. Id, version, start type, start time
        // and time zone from the base class take no part.
        return ComparatorUtils.equals(getEndTime(), trigger.getEndTime()) && getMinutes() == trigger.getMinutes() && getHours() == trigger.getHours() && getDayType() == trigger.getDayType() && ComparatorUtils.equals(getWeekDays(), trigger.getWeekDays()) && ComparatorUtils.equals(getMonthDays(), trigger.getMonthDays()) && ComparatorUtils.equals(getMonths(), trigger.getMonths());
    }
}
