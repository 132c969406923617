/*
 * Answers "userfinishtask" with a JSON array of the current user's tasks that have an end time.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 已完成任务处理.
 */
public class ProcessTaskFinishAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "userfinishtask";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List taskInfoUserList = TaskInfoUser.getUserTasks(ServiceUtils.getCurrentUserID(req));
        List finishedTasks = new ArrayList();

        for (int i = 0, size = taskInfoUserList.size(); i < size; i++) {
            TaskInfoUser taskUser = (TaskInfoUser) taskInfoUserList.get(i);
            // Each user-task link carries only the task id, so the TaskInfo row is fetched by that
            // key.
            List found = TaskInfo.getDaoAccess().findByKey("id", new Long(taskUser.getTaskInfoID()));
            // Links whose task row is gone are skipped instead of failing.
            if (found.isEmpty()) {
                continue;
            }
            TaskInfo task = (TaskInfo) found.get(0);
            // A non-null end time is what marks a task as finished.
            if (task.getEndTime() != null) {
                finishedTasks.add(task);
            }
        }

        JSONArray array = new JSONArray();
        for (int i = 0, size = finishedTasks.size(); i < size; i++) {
            array.put(((TaskInfo) finishedTasks.get(i)).createJSON());
        }
        ProcessServiceUtils.writeBack(res, array.toString());
    }

}
