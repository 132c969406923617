/*
 * Describes a job that runs a single time, either right away or at a set start time. analyzeJSON
 * and createJSONConfig handle only the base fields plus the recurrence name. createTrigger turns
 * the start settings into a Quartz SimpleTrigger. OBJECT_MAPPER uses only the shared base columns,
 * so no end time is stored.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.text.ParseException;
import java.util.Date;

public class OnceITrigger extends ITrigger {
    private static final long serialVersionUID = 1;
    public static final String TABLE_NAME = "fr_once_itrigger";
    public static final int TYPE = 1;
    public static final String NAME = "once";
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OnceITrigger.class, new Table(TABLE_NAME), ITrigger.ITRIGGER_FIELDMAPPER);

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public ITrigger analyzeJSON(JSONObject jsonObject) {
        try {
            Date startTime = null;
            long startType = jsonObject.getLong("startType");
            // An unparseable start time is logged and left null. With an ON start, createTrigger
            // then throws.
            if (startType == ON) {
                String startStr = jsonObject.getString("startTime");
                try {
                    startTime = DateUtils.DATETIMEFORMAT2.parse(startStr);
                } catch (ParseException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            OnceITrigger onceITrigger = new OnceITrigger();
            onceITrigger.setStartType(startType);
            onceITrigger.setStartTime(startTime);
            if (jsonObject.has("id")) {
                onceITrigger.setId(jsonObject.getLong("id"));
            }
            return onceITrigger;
        } catch (JSONException e2) {
            FRContext.getLogger().error(e2.getMessage(), e2);
            return null;
        }
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("recurrenceType", NAME);
        return jo;
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public Trigger createTrigger() {
        // Without a start time, Quartz's SimpleTrigger fires once as soon as it is scheduled. With
        // a start time, it fires once at that moment.
        if (getStartType() == IMMEDIATE) {
            return new SimpleTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
        } else if (getStartType() == ON && getStartTime() != null) {
            return new SimpleTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs", getStartTime());
        } else {
            throw new IllegalStateException("The statemenet is illegal.");
        }
    }

    @Override // com.fr.fs.schedule.trigger.ITrigger
    public int getITriggerIdPrefix() {
        // Same value as TYPE. It is used as the suffix of the trigger name.
        return 1;
    }
}
