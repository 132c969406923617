/*
 * Serves the "process_task" operation by dispatching each request to one of the task actions
 * listed below.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与任务处理相关的服务.
 */
public class ProcessTaskService extends NoSessionIDService {
    public String actionOP() {
        return "process_task";
    }

    public void process(HttpServletRequest request, HttpServletResponse response, String sessionIDInfo) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actions);
    }

    /**
     * The eleven actions the dispatcher chooses among, including "userfinishtask", "start",
     * "querytask" and "mytask".
     */
    private static ActionNoSessionCMD[] actions = {
        new ProcessTaskUserprocessAction(),
        new ProcessTaskUserTaskAction(),
        new ProcessTaskFinishAction(),
        new ProcessTaskStartAction(),
        new AllTaskAction(),
        new UserTaskAction(),
        new ProcessTaskQueryAction(),
        new ProcessGeneralTaskPrepareAction(),
        new ProcessGeneralQueryAction(),
        new ProcessTaskMyTaskAction(),
        new ProcessGeneralTaskGetParaItemAction()
    };

}
