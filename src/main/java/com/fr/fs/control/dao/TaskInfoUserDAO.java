/*
 * Declares storage operations for task-user records: save, update, remove, and lookups by user id,
 * by task id, or of all records.
 */
package com.fr.fs.control.dao;

import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

/**
 * 任务信息管理对象
 */
public interface TaskInfoUserDAO {
	
	public void save(TaskInfoUser entity);

	public void update(TaskInfoUser entity);

	public void remove(TaskInfoUser entity);

	public List findByUserId(Long userId);

	public List findByTaskId(Long taskId);

	public List findAll();

}
