/*
 * Holds a schedule as a cron expression written in full by the user, plus the shared start and end
 * settings. analyzeJSON reads it from JSON, createJSONConfig writes it back, and createTrigger
 * hands the stored string to a Quartz CronTrigger. OBJECT_MAPPER stores the base columns, the end
 * time and the expression.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import org.quartz.CronTrigger;
import org.quartz.Trigger;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class CronExpressionITrigger extends ITrigger {
    public static final String TABLE_NAME = "fr_cronexpression_itrigger";
    public static final int TYPE = 4;
    public static final String NAME = "cronexpression";
    private String cronExpression = "";
    private static final long serialVersionUID = 1;
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CronExpressionITrigger.class, new Table(TABLE_NAME), ArrayUtils.addAll(ITrigger.ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{ITrigger.EndTimeFieldMapper, new CommonFieldColumnMapper("cronExpression", java.sql.Types.VARCHAR, "cron_expression", new ColumnSize(255), true)}));

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public Trigger createTrigger() {
        // The name has the form "trigger_<id>_4". It is in group "ReportJobs", like the other
        // trigger kinds.
        CronTrigger trigger = new CronTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
        // Same start rule as the calendar trigger: an ON start without a start time, or an unknown
        // start type, throws.
        if (getStartType() != IMMEDIATE) {
            if (getStartType() != ON || getStartTime() == null) {
                throw new IllegalStateException("When build the cronExpression, The statemenet is illegal:" + this.cronExpression);
            }
            trigger.setStartTime(getStartTime());
        }
        if (getEndTime() != null) {
            trigger.setEndTime(getEndTime());
        }
        // An expression that fails to parse is rejected, so no trigger without a cron
        // expression is returned.
        try {
            trigger.setCronExpression(this.cronExpression);
        } catch (ParseException e) {
            throw new IllegalStateException("When build the cronExpression, The statemenet is illegal:" + this.cronExpression, e);
        }
        // An unknown zone ID falls back to GMT in TimeZone.getTimeZone.
        trigger.setTimeZone(TimeZone.getTimeZone(getTimeZoneID()));
        return trigger;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public int getITriggerIdPrefix() {
        // Returns the same number as TYPE. It becomes the suffix of the Quartz trigger name.
        return 4;
    }

    public String getCroExpression() {
        return this.cronExpression;
    }

    public void setCroExpression(String cron) {
        this.cronExpression = cron;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public ITrigger analyzeJSON(JSONObject jsonObject) {
        try {
            Date startTime = null;
            long startType = jsonObject.getLong("startType");
            // A start time that will not parse is logged and left null, so createTrigger throws
            // later for this ON start.
            if (startType == ON) {
                String startStr = jsonObject.getString("startTime");
                try {
                    startTime = DateUtils.DATETIMEFORMAT2.parse(startStr);
                } catch (ParseException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            CronExpressionITrigger trigger = new CronExpressionITrigger();
            trigger.setStartType(startType);
            trigger.setStartTime(startTime);
            // The end time is read only when the key is present. A bad date is logged and leaves
            // no end time.
            if (jsonObject.has("endTime")) {
                try {
                    trigger.setEndTime(DateUtils.DATETIMEFORMAT2.parse(jsonObject.getString("endTime")));
                } catch (ParseException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            if (jsonObject.has("id")) {
                trigger.setId(jsonObject.getLong("id"));
            }
            // Without this key the expression keeps its initial value. createTrigger will then
            // reject it if Quartz cannot parse it.
            if (jsonObject.has("cronExpression")) {
                trigger.setCroExpression(jsonObject.getString("cronExpression"));
            }
            return trigger;
        } catch (JSONException e2) {
            FRContext.getLogger().error(e2.getMessage(), e2);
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
        jo.put("cronExpression", this.cronExpression);
        return jo;
    }
}
