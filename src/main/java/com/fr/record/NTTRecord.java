/*
 * Extends NTRecord's insert with an elapsed time: it builds the base Insert and, unless that is
 * null, adds the time as a Long in the INTEGER "time" column.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;

import java.sql.Types;
import java.util.Date;

/**
 * 记录，包(名称,时间)
 */

abstract public class NTTRecord extends NTRecord {

    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = Types.INTEGER;


    public Insert createInsert(String tname, short type, String param, long time, Date logTime) {
        Insert i = super.createInsert(tname, type, param, logTime);
        if (i != null) {
            i.addColumn(TIME_COLUMNNAME, TIME_COLUMNTYPE, new Long(time));
        }
        return i;
    }

}
