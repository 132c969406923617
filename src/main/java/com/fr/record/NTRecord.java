/*
 * Base for log record types: it builds one Insert for the table named by getTableName. The Insert
 * holds the name, type code, optional parameter and log time, plus the client ip, user name and
 * user role when the current log session provides them. The public constants give the column names
 * and JDBC types; RecordTables uses the same constants when it creates the tables, so inserts and
 * table layouts stay aligned.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuaration;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录
 */

public abstract class NTRecord implements Record {

    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;

    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;

    public NTRecord() {

    }

    public Insert createInsert(String tname, short type, String param, Date logTime) {
        // A blank name or a null time returns null instead of an Insert; NTTRecord and
        // DBRecordManager.executeInsert both check for that null.
        if (StringUtils.isBlank(tname) || logTime == null) {
            return null;
        }
        LogDuaration duaration = FRLogManager.getSession();
        // Starts as an empty map, so when there is no session the containsKey checks below add
        // nothing.
        Map parameters = new HashMap();

        if (duaration != null) {
            parameters = duaration.duarationParameters();
        }

        Insert i = new Insert(new Table(getTableName()));
        i.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        i.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        // A null param leaves the column out of the statement entirely.
        if (param != null) {
            i.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, param);
        }
        // Session values are added only for keys that are present, so a missing ip, user name or
        // role simply leaves that column unset.
        if (parameters.containsKey(IP_COLUMNNAME)) {
            i.addColumn(IP_COLUMNNAME, IP_COLUMNTYPE, parameters.get(IP_COLUMNNAME));
        }
        if (parameters.containsKey(USERNAME_COLUMNNAME)) {
            i.addColumn(USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, parameters.get(USERNAME_COLUMNNAME));
        }
        if (parameters.containsKey(USERROLE_COLUMNNAME)) {
            i.addColumn(USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, parameters.get(USERROLE_COLUMNNAME));
        }
        i.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logTime);

        return i;
    }

}
