/*
 * Singleton access to stored ScheduleTask records, offering load by id, listing by groupId, and
 * save or update. Each call opens its own session from SearchDAOManager.
 */
package com.fr.schedule.dao;

import com.fr.schedule.task.ScheduleTask;

import java.util.List;

public class ScheduleTaskSearchDAO {
	private static final ScheduleTaskSearchDAO INSTANCE = new ScheduleTaskSearchDAO();

	public static ScheduleTaskSearchDAO getInstance() {
		return INSTANCE;
	}

	private ScheduleTaskSearchDAO() {
	}

	public ScheduleTask findById(long id) throws Exception {
		return (ScheduleTask) SearchDAOManager.createSession().load(ScheduleTask.class, id);
	}

	public List findByGroupId(long groupId) throws Exception {
		// The primitive id is boxed into a Long because the field value is passed as an object.
		return SearchDAOManager.createSession().listByFieldValue(ScheduleTask.class, "groupId", new Long(groupId));
	}

	public boolean saveOrUpdate(ScheduleTask folder) {
		return SearchDAOManager.createSession().saveOrUpdate(folder);
	}
}
