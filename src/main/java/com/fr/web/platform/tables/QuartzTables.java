/*
 * Declares the tables of the Quartz job store, so the module can create them. initColumns later
 * reads each table's column rows, which the three static helpers build as arrays of five values.
 * key, notNull and col differ only in the null and key flags they set. QuartzTable adds the shared
 * prefix to each table name when asked for its Table, and turns each row into a column. A table
 * whose primary key has several parts gets one key() row for each part, such as JOB_NAME and
 * JOB_GROUP for JOB_DETAILS.
 */
package com.fr.web.platform.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

/**
 * The tables of the Quartz job store (JobStoreTX with the table prefix "QRTZ_") that the
 * scheduler keeps its jobs and triggers in.
 */
public class QuartzTables extends AbstractModuleTables {

	/**
	 * Prepended to every short name in getTable, so "LOCKS" becomes "QRTZ_LOCKS".
	 */
	private static final String PREFIX = "QRTZ_";

	/**
	 * Each table is one list element; the order of tables and columns here is the order in which
	 * they are added.
	 */
	protected void initTableObjectList() {
		// JOB_NAME and JOB_GROUP together form the key; the BIT columns have length 0, so they get
		// a ColumnSize with no length.
		tableObjectList.add(new QuartzTable("JOB_DETAILS", new Object[][]{
				key("JOB_NAME", 200), key("JOB_GROUP", 200), col("DESCRIPTION", Types.VARCHAR, 250),
				notNull("JOB_CLASS_NAME", Types.VARCHAR, 250), notNull("IS_DURABLE", Types.BIT, 0),
				notNull("IS_VOLATILE", Types.BIT, 0), notNull("IS_STATEFUL", Types.BIT, 0),
				notNull("REQUESTS_RECOVERY", Types.BIT, 0), col("JOB_DATA", Types.BLOB, 0)}));
		tableObjectList.add(new QuartzTable("JOB_LISTENERS", new Object[][]{
				key("JOB_NAME", 200), key("JOB_GROUP", 200), key("JOB_LISTENER", 200)}));
		// Keyed by trigger name and group; JOB_NAME and JOB_GROUP are required here but are not
		// part of the key.
		tableObjectList.add(new QuartzTable("TRIGGERS", new Object[][]{
				key("TRIGGER_NAME", 200), key("TRIGGER_GROUP", 200), notNull("JOB_NAME", Types.VARCHAR, 200),
				notNull("JOB_GROUP", Types.VARCHAR, 200), notNull("IS_VOLATILE", Types.BIT, 0),
				col("DESCRIPTION", Types.VARCHAR, 250), col("NEXT_FIRE_TIME", Types.BIGINT, 0),
				col("PREV_FIRE_TIME", Types.BIGINT, 0), col("PRIORITY", Types.INTEGER, 0),
				notNull("TRIGGER_STATE", Types.VARCHAR, 16), notNull("TRIGGER_TYPE", Types.VARCHAR, 8),
				notNull("START_TIME", Types.BIGINT, 0), col("END_TIME", Types.BIGINT, 0),
				col("CALENDAR_NAME", Types.VARCHAR, 200), col("MISFIRE_INSTR", Types.SMALLINT, 0),
				col("JOB_DATA", Types.BLOB, 0)}));
		tableObjectList.add(new QuartzTable("SIMPLE_TRIGGERS", new Object[][]{
				key("TRIGGER_NAME", 200), key("TRIGGER_GROUP", 200), notNull("REPEAT_COUNT", Types.BIGINT, 0),
				notNull("REPEAT_INTERVAL", Types.BIGINT, 0), notNull("TIMES_TRIGGERED", Types.BIGINT, 0)}));
		tableObjectList.add(new QuartzTable("CRON_TRIGGERS", new Object[][]{
				key("TRIGGER_NAME", 200), key("TRIGGER_GROUP", 200), notNull("CRON_EXPRESSION", Types.VARCHAR, 120),
				col("TIME_ZONE_ID", Types.VARCHAR, 80)}));
		tableObjectList.add(new QuartzTable("BLOB_TRIGGERS", new Object[][]{
				key("TRIGGER_NAME", 200), key("TRIGGER_GROUP", 200), col("BLOB_DATA", Types.BLOB, 0)}));
		tableObjectList.add(new QuartzTable("TRIGGER_LISTENERS", new Object[][]{
				key("TRIGGER_NAME", 200), key("TRIGGER_GROUP", 200), key("TRIGGER_LISTENER", 200)}));
		tableObjectList.add(new QuartzTable("CALENDARS", new Object[][]{
				key("CALENDAR_NAME", 200), notNull("CALENDAR", Types.BLOB, 0)}));
		tableObjectList.add(new QuartzTable("PAUSED_TRIGGER_GRPS", new Object[][]{
				key("TRIGGER_GROUP", 200)}));
		// Keyed by ENTRY_ID alone, a VARCHAR of 95; the job columns may be null, but the trigger
		// and instance columns may not.
		tableObjectList.add(new QuartzTable("FIRED_TRIGGERS", new Object[][]{
				key("ENTRY_ID", 95), notNull("TRIGGER_NAME", Types.VARCHAR, 200),
				notNull("TRIGGER_GROUP", Types.VARCHAR, 200), notNull("IS_VOLATILE", Types.BIT, 0),
				notNull("INSTANCE_NAME", Types.VARCHAR, 200), notNull("FIRED_TIME", Types.BIGINT, 0),
				notNull("PRIORITY", Types.INTEGER, 0), notNull("STATE", Types.VARCHAR, 16),
				col("JOB_NAME", Types.VARCHAR, 200), col("JOB_GROUP", Types.VARCHAR, 200),
				col("IS_STATEFUL", Types.BIT, 0), col("REQUESTS_RECOVERY", Types.BIT, 0)}));
		tableObjectList.add(new QuartzTable("SCHEDULER_STATE", new Object[][]{
				key("INSTANCE_NAME", 200), notNull("LAST_CHECKIN_TIME", Types.BIGINT, 0),
				notNull("CHECKIN_INTERVAL", Types.BIGINT, 0)}));
		// A single-column table whose key is LOCK_NAME, a VARCHAR of 40.
		tableObjectList.add(new QuartzTable("LOCKS", new Object[][]{
				key("LOCK_NAME", 40)}));
	}

	/**
	 * A column of the primary key: a VARCHAR of the length.
	 */
	private static Object[] key(String name, int length) {
		// Keys are always VARCHAR, never null, and part of the primary key; key("JOB_NAME", 200)
		// gives {"JOB_NAME", VARCHAR, 200, false, true}.
		return new Object[]{name, new Integer(Types.VARCHAR), new Integer(length), Boolean.FALSE, Boolean.TRUE};
	}

	/**
	 * A required column that is not part of the key; a length of 0 means no length, as for BIGINT
	 * and BIT.
	 */
	private static Object[] notNull(String name, int type, int length) {
		return new Object[]{name, new Integer(type), new Integer(length), Boolean.FALSE, Boolean.FALSE};
	}

	/**
	 * A column that allows null and is not part of the key; col("DESCRIPTION", VARCHAR, 250) makes
	 * a nullable VARCHAR of 250.
	 */
	private static Object[] col(String name, int type, int length) {
		return new Object[]{name, new Integer(type), new Integer(length), Boolean.TRUE, Boolean.FALSE};
	}

	/**
	 * A table of the job store; each column is {name, type, length (0 for none), allowNull,
	 * primaryKey}.
	 */
	private static class QuartzTable extends AbstractTableObject {
		private String name;
		/**
		 * Rows in the order name, type code, length, allowNull, primaryKey; initColumns casts them
		 * by that position.
		 */
		private Object[][] columns;

		QuartzTable(String name, Object[][] columns) {
			this.name = name;
			this.columns = columns;
		}

		public Table getTable() {
			// Builds a new Table on each call from the prefix and the short name.
			return new Table(PREFIX + name);
		}

		protected void initColumns() {
			for (int i = 0; i < columns.length; i++) {
				// A length of zero or less selects the ColumnSize with no length, so BLOB and
				// BIGINT columns get no size.
				int length = ((Integer) columns[i][2]).intValue();
				// The boolean at index 3 is passed as allowNull and the one at index 4 as
				// primaryKey.
				addColumn((String) columns[i][0], ((Integer) columns[i][1]).intValue(),
						length > 0 ? new ColumnSize(length) : new ColumnSize(),
						((Boolean) columns[i][3]).booleanValue(), ((Boolean) columns[i][4]).booleanValue(), false);
			}
		}
	}
}
