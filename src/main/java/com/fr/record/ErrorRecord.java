package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;

/**
 * 错误记录, 存在表fr_errrecord中: 模板名, 类型, 出错信息, 消息, 堆栈, 时间
 */
public class ErrorRecord implements Record {

	/**
	 * The constructor is protected so ScheduleRecord can extend this class. Each class keeps its
	 * own eagerly built instance.
	 */
	private static ErrorRecord instance = new ErrorRecord();

	public static ErrorRecord getInstance() {
		return instance;
	}

	protected ErrorRecord() {
	}

	public String getTableName() {
		return "fr_errrecord";
	}

	/**
	 * The insert of the record; null when tname is blank or there is no time.
	 */
	public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logTime) {
		// Callers must handle null here. sinfo, msg and trace are not checked and are added as
		// given, null included.
		if (StringUtils.isBlank(tname) || logTime == null) {
			return null;
		}
		Insert i = new Insert(new Table(getTableName()));
		i.addColumn("tname", Types.VARCHAR, tname);
		// The short is boxed as a Short to match the TINYINT column.
		i.addColumn("type", Types.TINYINT, new Short(type));
		i.addColumn("sinfo", Types.VARCHAR, sinfo);
		i.addColumn("msg", Types.VARCHAR, msg);
		i.addColumn("trace", Types.LONGVARCHAR, trace);
		i.addColumn("logtime", Types.TIMESTAMP, logTime);
		return i;
	}
}
