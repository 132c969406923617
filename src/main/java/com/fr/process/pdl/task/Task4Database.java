/*
 * Persistent run state of one task: name, executed flag and the two sets of transition names,
 * mapped to table "FR_T_" plus the class name without package. DaoAccess and the table mapper are
 * static and built on first use. save stores the row and takes the id the DAO returns; update and
 * remove do nothing unless that id is non-negative. AbstractTask.saveOrUpdate fills the fields and
 * chooses between save and update.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * 运行中任务的状态, 入库后流程执行器重启时据此恢复任务(ProcessExecutor.toRealTask).
 */
public class Task4Database extends DaoObject {

	/**
	 * Built on the first getDaoAccess call and reused by every instance afterwards.
	 */
	private static DaoAccess daoAccess = null;
	private static ObjectTableMapper tableMapper = null;

	private String name;
	private boolean executed = false;
	private Set executedInTransitions = new HashSet();
	private Set executedOutTransitions = new HashSet();

	public Task4Database() {
	}

	public Task4Database(String name) {
		this.name = name;
	}

	public static DaoAccess getDaoAccess() {
		if (daoAccess == null) {
			daoAccess = new DaoAccess(Task4Database.class);
		}
		return daoAccess;
	}

	public static ObjectTableMapper getObjectTableMapper() {
		if (tableMapper == null) {
			// Columns: id as BIGINT primary key, name, executed, and both transition-name sets
			// stored as VARCHAR up to 1023 through StringSetMapper.
			tableMapper = new ObjectTableMapper(Task4Database.class,
					new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(Task4Database.class)),
					new FieldColumnMapper[]{
							new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
							new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true),
							new CommonFieldColumnMapper("executed", Types.BOOLEAN, new ColumnSize(1), true),
							new CommonFieldColumnMapper("executedInTransitions", Types.VARCHAR, "executedInTransitions", new ColumnSize(1023), true, new StringSetMapper()),
							new CommonFieldColumnMapper("executedOutTransitions", Types.VARCHAR, "executedOutTransitions", new ColumnSize(1023), true, new StringSetMapper())
					});
		}
		return tableMapper;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public Set getExecutedInTransitions() {
		return executedInTransitions;
	}

	public void setExecutedInTransitions(Set executedInTransitions) {
		this.executedInTransitions = executedInTransitions;
	}

	public Set getExecutedOutTransitions() {
		return executedOutTransitions;
	}

	public void setExecutedOutTransitions(Set executedOutTransitions) {
		this.executedOutTransitions = executedOutTransitions;
	}

	public void save() {
		// Storing the returned id is what lets AbstractTask.saveOrUpdate switch to update on its
		// next call.
		this.setId(getDaoAccess().save(this));
	}

	public void update() {
		if (this.getId() < 0) {
			// A negative id means the row was never saved; the call only logs and writes nothing.
			FRContext.getLogger().log(Level.INFO, "Need ID to update!");
			return;
		}
		getDaoAccess().update(this);
	}

	public void remove() {
		if (this.getId() < 0) {
			// Never saved, so there is no row to delete.
			return;
		}
		getDaoAccess().removeByID(this.getId());
	}

	protected int hashCode4Properties() {
		return name == null ? 0 : name.hashCode();
	}

	public boolean equals4Properties(Object obj) {
		// Equality goes by database id alone, while hashCode4Properties uses the name.
		return obj instanceof Task4Database && ((Task4Database) obj).getId() == getId();
	}
}
