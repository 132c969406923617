/*
 * Represents a platform tree entry that points at a process, adding a process name and a numeric
 * process id to the base entry fields. parseJSON fills these fields from incoming JSON,
 * createJSONConfig writes them back out, and TABLE_MAPPER binds them to columns of fr_processentry
 * for storage. getTypePrefix and getEntryType both identify the entry as type 5.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class ProcessEntry extends BaseEntry{
	
	/**
	 * Kept in step with getEntryType, which returns the same number 5 as an int.
	 */
	public static final String TYPE_PREFIX = "5";
	
	public static final String TABLE_NAME = "fr_processentry";
	
	private String processname = null;
	
	private long processid  = 0;
	
	public ProcessEntry(){
		super();
	}
	
	public ProcessEntry(String id){
		super(id);
	}
	
	public ProcessEntry(String parent, String name){
		super(parent, name);
	}
	
	/**
	 * Base fields are parsed first; the process name is then read from the "text" key, whereas
	 * createJSONConfig writes it under "processname".
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		
		this.setProcessName(jo.getString("text"));
		this.setProcessId(jo.getLong("processid"));
	}

	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();
		jo.put("processname", this.getProcessName());
		jo.put("processid", this.getProcessId());		
		return jo;
	}
	
	public String getTypePrefix(){
		return TYPE_PREFIX;
	}

	/**
	 * Checks only that obj is a ProcessEntry, then defers to the base comparison.
	 */
	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof ProcessEntry)) return false;

		return super.equals4Properties(obj);
	}
	
	public int getEntryType(){
		return 5;
	}
	
	public Object clone() throws CloneNotSupportedException{
		return (ProcessEntry)super.clone();
	}
	
	/**
	 * @return the processname
	 */
	public String getProcessName() {
		return processname;
	}

	/**
	 * @param processname the processname to set
	 */
	public void setProcessName(String processname) {
		this.processname = processname;
	}

	/**
	 * @return the processid
	 */
	public long getProcessId() {
		return processid;
	}

	/**
	 * @param processid the processid to set
	 */
	public void setProcessId(long processid) {
		this.processid = processid;
	}

	/**
	 * Each mapper pairs a Java property with a column of fr_processentry and gives its SQL type
	 * and size; "id" is the primary key and "parentId" is stored in the "parent" column.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = 
		new ObjectTableMapper(ProcessEntry.class, new Table(TABLE_NAME),
				new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
			new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("processid", Types.INTEGER, "processid", new ColumnSize(10), false),
			new CommonFieldColumnMapper("processname", Types.VARCHAR, "processname", new ColumnSize(255), false),
			new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
		}, 0);
}
