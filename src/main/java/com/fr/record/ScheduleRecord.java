/*
 * Error-record insert for table fr_schedulerecord with one more column, detailmsg.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;

import java.sql.Types;
import java.util.Date;

/**
 * 定时任务记录, 存在表fr_schedulerecord中: 错误记录的各列, 加上详细信息
 */
public class ScheduleRecord extends ErrorRecord {

	private static ScheduleRecord instance = new ScheduleRecord();

	public static ScheduleRecord getInstance() {
		return instance;
	}

	private ScheduleRecord() {
	}

	public String getTableName() {
		return "fr_schedulerecord";
	}

	public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logTime, String detailMsg) {
		// The inherited insert takes its table from getTableName, so it targets fr_schedulerecord;
		// when it returns null (blank tname or no time), that null is passed on.
		Insert i = createInsert(tname, type, sinfo, msg, trace, logTime);
		if (i != null) {
			i.addColumn("detailmsg", Types.VARCHAR, detailMsg);
		}
		return i;
	}
}
