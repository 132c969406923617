/*
 * Base class for the schedule triggers. It holds the id, version, time zone, start type, start
 * time and end time. Subclasses add their recurrence fields and implement the JSON round trip and
 * the building of the Quartz trigger. The column mappers here are shared with the subclass table
 * mappers and convert database timestamps back into plain Date values on read. readXML and
 * writeXML have empty bodies.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.quartz.Trigger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.TIMESTAMP;

public abstract class ITrigger implements XMLable {
    private static final long serialVersionUID = 1;
    /**
     * Read in equals together with the id.
     */
    private long version;
    /**
     * Stays -1 until setId is called, for example from an id key in JSON.
     */
    private long id = -1;
    /**
     * Taken from the JVM default zone when the object is built. createTrigger in the subclasses
     * turns this ID into the Quartz trigger's time zone.
     */
    private String timeZoneID = TimeZone.getDefault().getID();
    private long startType = IMMEDIATE;
    private Date startTime = null;
    private Date endTime = null;
    public static int WAITSTATE = -2;
    /**
     * Start type values: IMMEDIATE starts without a set time, and ON starts at startTime, which
     * must then be non-null.
     */
    public static final int IMMEDIATE = 1;
    public static final int ON = 2;
    /**
     * The shared columns: the key, the zone, the start type and the start time.
     */
    public static final FieldColumnMapper[] ITRIGGER_FIELDMAPPER = {new PrimaryKeyFCMapper("id", java.sql.Types.INTEGER, new ColumnSize(20), false, true), new CommonFieldColumnMapper("timeZoneID", java.sql.Types.VARCHAR, "timezone_id", new ColumnSize(255), true), new CommonFieldColumnMapper("startType", java.sql.Types.INTEGER, "start_type", new ColumnSize(5), true), new CommonFieldColumnMapper("startTime", java.sql.Types.TIMESTAMP, "startTime", new ColumnSize(), true, new FCValueMapper() {
        @Override // com.fr.data.dao.FCValueMapper
        public Object field2Value(Object fieldValue) {
            return fieldValue;
        }

        @Override // com.fr.data.dao.FCValueMapper
        public Object value2Field(Object value) {
            // A JDBC Timestamp or an Oracle TIMESTAMP read from the column becomes a plain Date
            // with the same millisecond value. Any other value passes through unchanged.
            if (value instanceof Timestamp) {
                return new Date(((Timestamp) value).getTime());
            }
            if (value instanceof TIMESTAMP) {
                try {
                    return new Date(((TIMESTAMP) value).timestampValue().getTime());
                } catch (SQLException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    return value;
                }
            }
            return value;
        }
    })};
    /**
     * Not part of ITRIGGER_FIELDMAPPER. The calendar and cron mappers append it after the shared
     * columns, while the once mapper stores no end time.
     */
    public static CommonFieldColumnMapper EndTimeFieldMapper = new CommonFieldColumnMapper("endTime", java.sql.Types.TIMESTAMP, "endTime", new ColumnSize(), true, new FCValueMapper() {
        @Override // com.fr.data.dao.FCValueMapper
        public Object field2Value(Object fieldValue) {
            return fieldValue;
        }

        @Override // com.fr.data.dao.FCValueMapper
        public Object value2Field(Object value) {
            // Same conversion as the start time mapper: a Timestamp or Oracle TIMESTAMP becomes a
            // Date, and anything else is returned unchanged.
            if (value instanceof Timestamp) {
                return new Date(((Timestamp) value).getTime());
            }
            if (value instanceof TIMESTAMP) {
                try {
                    return new Date(((TIMESTAMP) value).timestampValue().getTime());
                } catch (SQLException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    return value;
                }
            }
            return value;
        }
    });

    public abstract ITrigger analyzeJSON(JSONObject jsonObject);

    /**
     * Writes only id and startType, plus startTime when one is set. Subclasses add recurrenceType,
     * and endTime where they have one, on top of this object.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("startType", getStartType());
        Date startTime = getStartTime();
        if (startTime != null) {
            jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(startTime));
        }
        return jo;
    }

    public abstract Trigger createTrigger();

    public abstract int getITriggerIdPrefix();

    public long getId() {
        return this.id;
    }

    public long getVersion() {
        return this.version;
    }

    public String getTimeZoneID() {
        return this.timeZoneID;
    }

    public long getStartType() {
        return this.startType;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    public void setStartType(long startType) {
        this.startType = startType;
    }

    public void setStartTime(Date date) {
        this.startTime = date;
    }

    @Override // com.fr.stable.xml.XMLable
    public void readXML(XMLableReader ele) {
    }

    @Override // com.fr.stable.xml.XMLable
    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Compares id, version, start type, start time and time zone, but not the end time.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ITrigger)) {
            return false;
        }
        ITrigger iTrigger = (ITrigger) o;
        return iTrigger.getId() == getId() && iTrigger.getVersion() == getVersion() && ComparatorUtils.equals(iTrigger.getStartTime(), getStartTime()) && iTrigger.getStartType() == getStartType() && ComparatorUtils.equals(iTrigger.getTimeZoneID(), getTimeZoneID());
    }

    @Override // java.lang.Object
    public Object clone() throws CloneNotSupportedException {
        ITrigger it = (ITrigger) super.clone();
        if (this.startTime != null) {
            it.startTime = (Date) this.startTime.clone();
        }
        return it;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
