/*
 * Represents a stored scheduled job tied to one reportlet path, with a display type and an
 * optional output, persisted to table fr_schedule_task through OBJECT_MAPPER. The full constructor
 * passes name, description, trigger, parameters and repeat settings to the parent and keeps the
 * path, show type and output here. createJSONConfig fills the parent's part of the JSON first,
 * then adds this class's fields. setTriggerState asks Quartz for triggers using the task name as
 * job name and reportletPath as group, so it only finds triggers of a job registered under that
 * name and group. setScheduledOutput can delete the stored output row it replaces, so it touches
 * the database as well as the field.
 */
package com.fr.schedule.task;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

public class ScheduleTask extends ItriggerTask {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "fr_schedule_task";

	public static final String FIELD_NAME_REPORTLET_FOREIGN_KEY = "groupId";

	private String reportletPath;

	private int showType;

	/**
	 * 任务输出
	 */
	private ScheduledOutput scheduledOutput;

	/**
	 * Maps fields to columns: reportletPath as VARCHAR(255), showType as INTEGER(5), and the
	 * output as an integer id in column "scheduledOupputId" pointing at ScheduledOutput.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class, new Table(TABLE_NAME),
			new FieldColumnMapper[] { ID, NAME, DES,
					new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, new ColumnSize(255)),
					new CommonFieldColumnMapper("showType", Types.INTEGER, new ColumnSize(5)), REPEATTIME, REPEATTIMES, COUNTS, ITRIGGER,
					TASKPARAMETERS, new  CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.INTEGER,"scheduledOupputId", new ColumnSize(20), true)}, 0);

	public ScheduleTask(){
	}

	public ScheduleTask(String id){
		super(id);
	}

	public ScheduleTask(String id, String name){
		super(id, name);
	}

	/**
	 * @param name
	 *            名称
	 * @param description
	 *            描述
	 * @param iTrigger
	 *            触发器
	 * @param taskParameters
	 *            任务参数
	 * @param scheduledOutput
	 *            输出
	 * @param reportletPath
	 *            报表路径
	 * @param showType
	 *            展示类型
	 * @param repeatTime
	 *            重复间隔
	 * @param repeatTimes
	 *            重复次数
	 */
	public ScheduleTask(String name, String description, ITrigger iTrigger, TransmitParameters taskParameters, ScheduledOutput scheduledOutput,
			String reportletPath, int showType, String repeatTime, String repeatTimes) {
		super(name, description, iTrigger, taskParameters, repeatTime, repeatTimes);
		this.scheduledOutput = scheduledOutput;
		this.reportletPath = reportletPath;
		this.showType = showType;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		super.createJSONConfig(jo);

		jo.put("reportletPath", this.reportletPath);
		jo.put("showType", this.showType);
		
		// The output is optional; when it is null the key is left out rather than written as null.
		if (getScheduledOutput() != null) {
			jo.put("scheduledOutput", getScheduledOutput().createJSONConfig());
		}
		return jo;
	}

	@Override
	protected void setTriggerState(JSONObject jo) throws JSONException{
		try {
			Scheduler scheduler = ScheduleContext.getScheduler();
			Trigger[] tgs = scheduler.getTriggersOfJob(getName(), reportletPath);
			// Only the first trigger's state is reported; a job with no triggers leaves "state"
			// unset.
			if(tgs.length > 0){
				jo.put("state", scheduler.getTriggerState(tgs[0].getName(), tgs[0].getGroup()));
			}
		} catch (SchedulerException s) {
			// Scheduler errors are logged and swallowed, so the JSON simply has no state and the
			// caller sees no exception.
			FRContext.getLogger().error(s.getMessage(), s);
		}

	}

	/**
	 * 设置输出
	 * 
	 * @param scheduledOutput
	 *            任务输出形式
	 */
	public void setScheduledOutput(ScheduledOutput scheduledOutput) {
		// Nothing is deleted when the id is 0 or there is no current output; otherwise the old
		// output row is deleted when the new output is null or has a different id, and kept when
		// the ids match.
		if(getId() != 0 && this.scheduledOutput != null){
			if(scheduledOutput == null || scheduledOutput.getId() != this.scheduledOutput.getId()){
				ScheduleContext.createDAOSession().deleteByPrimaryKey(ScheduledOutput.class, this.scheduledOutput.getId());
			}
		}
		this.scheduledOutput = scheduledOutput;
	}
	
	
	/**
	 * 获得输出
	 * 
	 * @return scheduledOutput
	 */
	public ScheduledOutput getScheduledOutput() {
		return scheduledOutput;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ScheduleTask)) {
			return false;
		}
		ScheduleTask st = (ScheduleTask) obj;
		// Equality is the parent's equality plus the output; reportletPath and showType are not
		// compared here.
		return super.equals(obj) && ComparatorUtils.equals(scheduledOutput, st.scheduledOutput);
	}

	/**
	 * @return 路径
	 */
	public String getReportletPath() {
		return reportletPath;
	}

	public void setReportletPath(String reportletPath) {
		this.reportletPath = reportletPath;
	}

	/**
	 * @return the showType
	 */
	public int getShowType() {return showType; }

	/**
	 * @param showType the showType to set
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}

	/**
	 * 调度任务执行时的clone
	 * 
	 * @return 克隆的任务
	 * @throws CloneNotSupportedException
	 */
	public ScheduleTask clone4Exe() throws CloneNotSupportedException {
		// Copy used for one execution run, made by the parent's clone and cast back to this type.
		return (ScheduleTask) super.clone();
	}

}
