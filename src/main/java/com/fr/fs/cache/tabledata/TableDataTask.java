/*
 * A DAO bean that pairs a user name with a task info ID and converts to and from TaskInfoUser. The
 * record id is carried across in both directions.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.dao.TaskInfoUser;

public class TableDataTask extends TableDataDAOBean{
	
	private String userName;
	private long taskInfoId;

	
	public TableDataTask(String userName, TaskInfoUser taskInfoUser) {
		this(userName, taskInfoUser.getTaskInfoID());
		// Runs after the delegated constructor and copies the TaskInfoUser's own id into the
		// inherited id field.
		this.id = taskInfoUser.getId();
	}
	
	public TableDataTask(String userName, long taskInfoId) {
		super();
		this.userName = userName;
		setTaskInfoId(taskInfoId);
	}

	public TableDataTask() {
	}

	public String getUserName() {
		return userName;
	}
	public TaskInfoUser getTaskInfoUser(long userId) {
		// The caller supplies the user ID, because this bean stores only the user name.
		TaskInfoUser tiu = new TaskInfoUser(userId, this.getTaskInfoId());
		tiu.setId(getId());
		return tiu;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getTaskInfoId() {
		return taskInfoId;
	}
	public void setTaskInfoId(long taskInfoId) {
		this.taskInfoId = taskInfoId;
	}
	
}
