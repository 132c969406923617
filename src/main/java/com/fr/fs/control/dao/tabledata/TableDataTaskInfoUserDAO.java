/*
 * Stores and queries task-to-user records in the shared TableDataSyncDB store, with no FSConfig
 * write in any method. Update is built from remove followed by save.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

public class TableDataTaskInfoUserDAO implements TaskInfoUserDAO {
    /**
     * Lazily created shared instance, filled on the first getInstance call.
     */
    private static TableDataTaskInfoUserDAO tdTaskUserDAO = null;

    public static TableDataTaskInfoUserDAO getInstance() {
        if (tdTaskUserDAO == null) {
            tdTaskUserDAO = new TableDataTaskInfoUserDAO();
        }

        return tdTaskUserDAO;
    }

    public void save(TaskInfoUser taskInfoUser) {
        TableDataSyncDB.getInstance().saveTask(taskInfoUser);
    }

    public void update(TaskInfoUser taskInfoUser) {
        // Removal runs before saving so the entry with this id is cleared first. There is no
        // rollback, so if save throws, the old entry is already gone.
        remove(taskInfoUser);
        save(taskInfoUser);
    }

    public void remove(TaskInfoUser taskInfoUser) {
        // Only the id of the given record is used, so a null argument throws NullPointerException.
        TableDataSyncDB.getInstance().removeTask(taskInfoUser.getId());
    }

    public List findByUserId(Long createdBy) {
        return TableDataSyncDB.getInstance().findTaskByUserId(createdBy);
    }

    public List findByTaskId(Long taskId) {
        return TableDataSyncDB.getInstance().findTaskByTaskId(taskId);
    }

    public List findAll() {
        return TableDataSyncDB.getInstance().findAllTask();
    }
}
