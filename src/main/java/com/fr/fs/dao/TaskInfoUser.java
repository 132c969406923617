/*
 * Links a user id to a task-info id. save and update go through the task-info-user DAO obtained
 * from FSConfig. remove tries SystemManagerFavoriteAndADHOC first and falls back to that DAO.
 * getUserTasks picks its source by comparing the user id with the super manager id.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Decription: 任务信息与用户关系表，不需要id。此id已与数据库意义不统一，为对象的id，用以标识此条记录
 */
public class TaskInfoUser extends DaoObject {
    public static final String TASKINFOID = "taskInfoID";
    public static final String USERID = "userID";
    
    /**
     * Created on the first call to getObjectTableMapper and shared by all instances.
     */
    private static ObjectTableMapper tableMapper = null;
    private long taskInfoID = -1;
    private long userID = -1;
    
    public TaskInfoUser() {
        
    }
    
    public TaskInfoUser(long userID, long taskInfoID) {
        this.userID = userID;
        this.taskInfoID = taskInfoID;
    }
    
    public static ObjectTableMapper getObjectTableMapper() {
        if (TaskInfoUser.tableMapper == null) {
            TaskInfoUser.tableMapper = new TaskInfoUserTableMapper();
        }
        return TaskInfoUser.tableMapper;
    }

    /**
     * 获取用户的任务节点
     * @param userId
     * @return
     */
	public static List getUserTasks(long userId) {
		// Starts empty, so if the clone fails the stack trace is printed and an empty list is
		// returned.
		List list = new ArrayList();
		// The super manager gets the system task nodes, and every other user gets the DAO's
		// findByUserId result.
		if(userId == UserControl.getInstance().getSuperManagerID()){
			try {
				list = (ArrayList)SystemManagerFavoriteAndADHOC.getInstance().findSysTaskNodes();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		} else {
            list = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(userId);
        }
		return list;	
	}
    
    public long getTaskInfoID() {
        return taskInfoID;
    }
    
    public void setTaskInfoID(long taskInfoID) {
        this.taskInfoID = taskInfoID;
    }
    
    public long getUserID() {
        return userID;
    }
    
    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void initObjectTableMapper() {
    }

    protected int hashCode4Properties() {
        return 0;
    }

    public boolean equals4Properties(Object o) {
        return false;
    }

    public void save() {
        FSConfig.getInstance().getControl().getTaskInfoUserDAO().save(this);
    }

    public void update() {
        if(this.getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        FSConfig.getInstance().getControl().getTaskInfoUserDAO().update(this);
    }

    public void remove() {
        // A negative id stops removal unless the user is the super manager, whose entries go ahead
        // whatever the id.
        if(this.getId() < 0 && getUserID() != UserControl.getInstance().getSuperManagerID()) {
            FRContext.getLogger().log(Level.INFO, "Need ID to remove!");
            return;
        }
        // Deletion goes first through deleteTaskNodeById, and the DAO remove runs only when that
        // call throws.
        try {
			SystemManagerFavoriteAndADHOC.getInstance().deleteTaskNodeById(getId());
		} catch (Exception e) {
			e.printStackTrace();
			FSConfig.getInstance().getControl().getTaskInfoUserDAO().remove(this);
		}
    }
}
