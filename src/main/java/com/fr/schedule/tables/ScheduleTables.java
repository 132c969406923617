/*
 * Declares the schedule module's database schema. initTableObjectList registers one table object
 * per table. Each inner class names its table in getTable and fills columnsList in initColumns,
 * either with hand-built Column objects or through the inherited addColumn helper. The tables
 * cover tasks, SAP sync tasks, outputs, action lists, FTP, print, class actions and email, plus
 * three trigger tables and a task-to-output link table. The two recurring trigger tables share
 * their leading columns through AbstractTimeITrigger. Its subclasses call super.initColumns before
 * adding their own columns, so the shared columns come first.
 */
package com.fr.schedule.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

/**
 * 多张表组合到一个地方来
 */
public class ScheduleTables extends AbstractModuleTables {

	/**
	 * Twelve table objects are registered here; a new inner table class has no effect until an
	 * instance of it is added to this list.
	 */
	protected void initTableObjectList() {
		tableObjectList.add(new FR_SCHEDULE_TASK());
		tableObjectList.add(new FR_SAP_SYN_TASK());
		tableObjectList.add(new FR_SCHEDULE_OUTPUT());
		tableObjectList.add(new FR_SCHEDULE_ACTIONLIST());
		tableObjectList.add(new FR_SCHEDULE_FTP());
		tableObjectList.add(new FR_SCHEDULE_PRINTER());
		tableObjectList.add(new FR_SCHEDULE_CLASSACTION());
		tableObjectList.add(new FR_SCHEDULE_EMAIL());

		tableObjectList.add(new FR_ONCE_ITRIGGER());
		tableObjectList.add(new FR_SIMPLE_ITRIGGER());
		tableObjectList.add(new FR_CALENDAR_ITRIGGER());
		tableObjectList.add(new FR_SCHEDULE_TASK_LINK_OUTPUT());
	}

	/**
	 * Its columns share names, types and sizes with the ItriggerTask field mappers (id, name,
	 * description, repeatTime, repeatTimes, counts, itriggerId, task_parameters), so a change on
	 * one side should be mirrored on the other.
	 */
	private class FR_SCHEDULE_TASK extends AbstractTableObject {

		public FR_SCHEDULE_TASK() {
			// Only this table and the SAP sync table set checkTableExistLevel; every other table
			// object keeps the inherited value.
			checkTableExistLevel = 0;
		}
		public Table getTable() {
			return new Table("fr_schedule_task");
		}

		public void initColumns() {
			// 增加一列，主键，自动增长
			Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
			// The id is built by hand as a non-null, self-increasing primary key; tables that use
			// the six-argument addColumn pass flags for id instead.
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);

			Column name = new Column("name", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(name);

			Column description = new Column("description", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(description);

			Column reportletPath = new Column("reportletPath", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(reportletPath);

			Column repeatTime = new Column("repeatTime", Types.VARCHAR, new ColumnSize(20));
			columnsList.add(repeatTime);

			Column repeatTimes = new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20));
			columnsList.add(repeatTimes);

			Column counts = new Column("counts", Types.INTEGER, new ColumnSize(5));
			columnsList.add(counts);

			Column showType = new Column("showType", Types.INTEGER, new ColumnSize(5));
			columnsList.add(showType);

			// itriggerId holds the combined value written by ItriggerTask's ITRIGGER mapper, whose
			// first digit picks the trigger class when read back; e.g. 215 loads SimpleITrigger
			// 15.
			Column iTriggerId = new Column("itriggerId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(iTriggerId);

			Column task_param = new Column("task_parameters", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(task_param);

			// 调度输出ID
			Column scheduledOuputId = new Column("scheduledOupputId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(scheduledOuputId);

		}
	}

	/**
	 * Holds the rows read and written by SAPSynTask.OBJECT_MAPPER; the table name and all nine
	 * columns must match that mapper, including the 511-character transfers column.
	 */
	private class FR_SAP_SYN_TASK extends AbstractTableObject {

		public FR_SAP_SYN_TASK() {
			checkTableExistLevel = 0;
		}
		public Table getTable() {
			return new Table("fr_schedule_sapsyn_task");
		}

		public void initColumns() {
			// 增加一列，主键，自动增长
			Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);

			Column name = new Column("name", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(name);

			Column description = new Column("description", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(description);

			Column repeatTime = new Column("repeatTime", Types.VARCHAR, new ColumnSize(20));
			columnsList.add(repeatTime);

			Column repeatTimes = new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20));
			columnsList.add(repeatTimes);

			Column counts = new Column("counts", Types.INTEGER, new ColumnSize(5));
			columnsList.add(counts);

			Column iTriggerId = new Column("itriggerId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(iTriggerId);
			
			Column param = new Column("task_parameters", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(param);

			// transfers stores the JSON array text that SAPSynTask.getTransferNames parses, and it
			// is sized at 511, wider than the other text columns.
			Column synTasks = new Column("transfers", Types.VARCHAR, new ColumnSize(511));
			columnsList.add(synTasks);
		}
	}

	private class FR_SCHEDULE_OUTPUT extends AbstractTableObject {

		public Table getTable() {
			return new Table("fr_schedule_output");
		}

		public void initColumns() {
			// The id is declared through the six-argument addColumn form, while the remaining
			// columns here are still built by hand as Column objects.
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

			Column base_name = new Column("base_name", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(base_name);

			Column description = new Column("description", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(description);

			Column folderEntryId = new Column("folderEntryId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(folderEntryId);

			Column format = new Column("format", Types.INTEGER, new ColumnSize(10));
			columnsList.add(format);

			Column ListId = new Column("ListId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(ListId);
		}
	}

	/**
	 * Four integer columns named after the email, FTP, print and class-action tables; none of them
	 * is given a key or not-null setting.
	 */
	private class FR_SCHEDULE_ACTIONLIST extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_actionlist");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

			addColumn("emailId", Types.INTEGER, new ColumnSize(255));
			addColumn("ftpId", Types.INTEGER, new ColumnSize(255));
			addColumn("printId", Types.INTEGER, new ColumnSize(255));
			addColumn("classId", Types.INTEGER, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_FTP extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_ftp");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("serverAddress", Types.VARCHAR, new ColumnSize(255));
			// port is the only INTEGER column here; the address, path and credentials are all
			// 255-character VARCHAR columns.
			addColumn("port", Types.INTEGER, new ColumnSize(255));
			addColumn("savePath", Types.VARCHAR, new ColumnSize(255));
			addColumn("username", Types.VARCHAR, new ColumnSize(255));
			addColumn("password", Types.VARCHAR, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_PRINTER extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_print");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("printerName", Types.VARCHAR, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_CLASSACTION extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_classaction");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("className", Types.VARCHAR, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_EMAIL extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_email");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("toAddress", Types.VARCHAR, new ColumnSize(255));
			addColumn("ccAddress", Types.VARCHAR, new ColumnSize(255));
			addColumn("bccAddress", Types.VARCHAR, new ColumnSize(255));
			addColumn("subject", Types.VARCHAR, new ColumnSize(255));
			// bodyContent has the same 255-character VARCHAR size as the address and subject
			// columns, so that size bounds the stored body text.
			addColumn("bodyContent", Types.VARCHAR, new ColumnSize(255));
		}
	}

	/**
	 * Has the same first four columns as AbstractTimeITrigger but extends AbstractTableObject
	 * directly, so it gets no repeat_count or endTime; a change to a shared column has to be made
	 * in both places.
	 */
	private class FR_ONCE_ITRIGGER extends AbstractTableObject {

		public Table getTable() {
			return new Table("fr_once_itrigger");
		}

		public void initColumns() {
			// 增加一列，主键，自动增长
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

			addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));

			addColumn("start_type", Types.INTEGER, new ColumnSize(5));

			// Timestamp columns use the no-argument ColumnSize, unlike the sized integer and text
			// columns.
			addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
		}
	}

	/**
	 * Static, abstract and without getTable, so it is never registered on its own;
	 * FR_SIMPLE_ITRIGGER and FR_CALENDAR_ITRIGGER supply the table name and extend its six
	 * columns.
	 */
	private abstract static class AbstractTimeITrigger extends AbstractTableObject {

		public void initColumns() {
			// 增加一列，主键，自动增长
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);

			addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));

			addColumn("start_type", Types.INTEGER, new ColumnSize(5));

			addColumn("startTime", Types.TIMESTAMP, new ColumnSize());

			// repeat_count and endTime are the columns that set the recurring trigger tables apart
			// from fr_once_itrigger.
			addColumn("repeat_count", Types.INTEGER, new ColumnSize(5));

			addColumn("endTime", Types.TIMESTAMP, new ColumnSize());
		}

	}

	private class FR_SIMPLE_ITRIGGER extends AbstractTimeITrigger {

		public Table getTable() {
			return new Table("fr_simple_itrigger");
		}

		public void initColumns() {
			// super.initColumns runs first so the six shared columns precede the interval columns;
			// without this call the table would have no id column.
			super.initColumns();

			addColumn("recurrence_interval", Types.INTEGER, new ColumnSize(10));

			addColumn("recurrence_interval_unit", Types.INTEGER, new ColumnSize(10));
		}
	}

	private class FR_CALENDAR_ITRIGGER extends AbstractTimeITrigger {

		public Table getTable() {
			return new Table("fr_calendar_itrigger");
		}

		public void initColumns() {
			super.initColumns();

			// minutes, hours and day_type are integers, while the week-day, month-day and month
			// selections are stored as 255-character text.
			addColumn("minutes", Types.INTEGER, new ColumnSize(10));

			addColumn("hours", Types.INTEGER, new ColumnSize(10));

			addColumn("day_type", Types.INTEGER, new ColumnSize(10));

			addColumn("week_days", Types.VARCHAR, new ColumnSize(255));

			addColumn("month_days", Types.VARCHAR, new ColumnSize(255));

			addColumn("months", Types.VARCHAR, new ColumnSize(255));
		}
	}
	
	/**
	 * Builds its id column by hand, as FR_SCHEDULE_TASK does, and adds an outputId and a
	 * fileEntryId for each row; initColumns is protected here, where the other table classes
	 * declare it public.
	 */
	private class FR_SCHEDULE_TASK_LINK_OUTPUT extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_task_link_output");
		}
		
		protected void initColumns() {
			Column id = new Column("id",Types.INTEGER,new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			this.columnsList.add(id);

			Column outputId = new Column("outputId",Types.INTEGER,new ColumnSize(20));
			this.columnsList.add(outputId);

			Column file_entry_id = new Column("fileEntryId",Types.INTEGER,new ColumnSize(20));
			this.columnsList.add(file_entry_id);
		}
		
	}
}
