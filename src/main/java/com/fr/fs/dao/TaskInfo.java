/*
 * Persistent record of a task run: its name, start and end times, executor and starter ids,
 * process name and transmitted parameters. save, update and remove persist the record themselves
 * through a DaoAccess that is created lazily and shared by all instances. TaskInfoTableMapper maps
 * the fields to columns. createJSON turns the record into JSON, with the parameters placed under
 * "tags".
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.TransJSON;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.logging.Level;

/**
 * 任务信息
 * 
 */
public class TaskInfo extends DaoObject implements TransJSON {
	public static final String PROCESSEXECUTORID ="processexecutorid";
	public static final String PROCESSNAME="processName";
	public static final String PARAMETERS="parameters";
	public static final String STARTTIME="startTime";
	public static final String ENDTIME="endTime";
	public static final String PROCESSSTARTER="processStarter";
	
	/**
	 * Shared by every TaskInfo and created on first use by getDaoAccess.
	 */
	private static DaoAccess daoAccess = null;
	/**
	 * Created on the first call to getObjectTableMapper and reused after that.
	 */
	private static ObjectTableMapper tableMapper = null;
	
	private String name;
	private Date startTime;
	private Date endTime;
	/**
	 * -1 marks an unset id. createJSON leaves processexecutorid out while the value is -1 or
	 * below.
	 */
	private long processexecutorid = -1;
	private String processName;
	/**
	 * Starts empty so addParameter and createJSON work on objects built with the no-argument
	 * constructor.
	 */
	private TransmitParameters parameters = new TransmitParameters();
	private long processStarter = -1;
	
	public TaskInfo() {
	}
	
	public TaskInfo(String name, Date startTime, Date endTime,
			long processexecutorid, String processName){
		// An empty parameter set is passed here, so createJSON and addParameter work on such an
		// object.
		this(name,startTime,endTime,processexecutorid,processName,new TransmitParameters(),-1);
	}
	
	public TaskInfo(String name, Date startTime, Date endTime,
			long processexecutorid, String processName, TransmitParameters para, long processStarter) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.processexecutorid = processexecutorid;
		this.processName = processName;
		this.parameters = para;
		this.processStarter = processStarter;
	}

	public long getProcessStarter() {
		return this.processStarter;
	}

	public void setProcessStarter(long processStarter) {
		this.processStarter = processStarter;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
	
	/**
	 * 返回TaskInfo的DaoAccess
	 * @return TaskInfo的DaoAccess
	 */
	public static DaoAccess getDaoAccess() {
		if (TaskInfo.daoAccess == null) {
			TaskInfo.daoAccess = new DaoAccess(TaskInfo.class);
		}
		return TaskInfo.daoAccess;
	}

	/**
	 * 返回TaskInfoTableMapper
	 * @return TaskInfoTableMapper
	 */
	public static ObjectTableMapper getObjectTableMapper() {
		if (TaskInfo.tableMapper == null) {
			TaskInfo.tableMapper = new TaskInfoTableMapper();
		}
		return TaskInfo.tableMapper;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public long getProcessexecutorid() {
		return processexecutorid;
	}

	public void setProcessexecutorid(long processexecutorid) {
		this.processexecutorid = processexecutorid;
	}

	protected int hashCode4Properties() {
		return 0;
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}

	/**
	 * The id returned by DaoAccess.save is written back onto this object, so later update and
	 * remove calls see it.
	 */
	public void save() {
		TaskInfo.daoAccess = TaskInfo.getDaoAccess();
        this.setId(TaskInfo.daoAccess.save(this));
	}

	public void update() {
		// A negative id is logged at INFO and the update is skipped without touching the store.
		if (this.getId() < 0) {
			FRContext.getLogger().log(Level.INFO, "Need ID to update!");
			return;
		}
		TaskInfo.daoAccess = TaskInfo.getDaoAccess();
		TaskInfo.daoAccess.update(this);
	}

	public void remove() {
		// Same guard as update: without a non-negative id nothing is removed.
		if (this.getId() < 0) {
			FRContext.getLogger().log(Level.INFO, "Need ID to remove!");
			return;
		}

		TaskInfo.daoAccess = TaskInfo.getDaoAccess();
		TaskInfo.daoAccess.removeByID(this.getId());
	}

	public void parseJSON(JSONObject jo) {
	}

	/**
	 * Keys are lowercase forms of the field names. starttime is always formatted, while endtime is
	 * added only when set, and a JSONException is logged and the partly filled object is returned.
	 * For example, an unfinished task with executor -1 yields only id, name, processname,
	 * starttime and tags.
	 */
	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", this.getId());
			jo.put("name", this.name);
			if(processexecutorid > -1){
				jo.put("processexecutorid", this.processexecutorid);
			}
			jo.put("processname", this.processName);
			jo.put("starttime", DateUtils.DATETIMEFORMAT2.format(startTime));
			if(this.endTime != null)
			    jo.put("endtime", DateUtils.DATETIMEFORMAT2.format(endTime));
			jo.put("tags", this.parameters.createJSON());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}

	public void addParameter(Parameter parameter) {
		this.parameters.add(parameter);
	}
}
