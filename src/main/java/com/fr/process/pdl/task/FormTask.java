/*
 * Backs a human task tied to one report or form, from entry through completion. On entry (through
 * HumanTask.execute), createTaskInfo saves a TaskInfo row and one TaskInfoUser row per resolved
 * handler. generateFineBook renders the bound report or form, using process variables as
 * parameters. On submission, continueTask writes the submitted parameters into the executor,
 * checks branches and next-step handlers, closes the TaskInfo and fires the chosen out
 * transitions, in that order. Creation and completion are linked only by the task name plus the
 * executor id, which getTaskInfo uses to find the row again.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.ProcessFormlet;
import com.fr.process.engine.exception.NoUserException;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.FormulaUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分配给某一个或者某几个用户处理的任务
 */
public class FormTask extends HumanTask {

    //该任务所包含报表节点的名称
    private String reportName;

    //老版本表单名
    private String oldBookName;

    public String getOldBookName() {
        return oldBookName;
    }

    public void setOldBookName(String oldBookName) {
        this.oldBookName = oldBookName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String name) {
        this.reportName = name;
    }

    /**
     * Returns without writing anything when no TaskUsers are set. If resolving handlers throws,
     * the error is logged and userIds stays empty, so a TaskInfo is still saved but gets no user
     * rows. starter stays -1 when the "processStarter" variable is absent, so a start task then
     * gets a single user row with id -1.
     */
    public void createTaskInfo(ProcessExecutor executor, boolean isStartTask) {
        if (this.getTaskUsers() == null) {
            return;
        }

        long[] userIds = new long[0];
        // 流程发起人的用户id
        long starter = -1;
        if (executor.getVariableValue("processStarter") != null) {
            starter = ((Number) executor.getVariableValue("processStarter")).longValue();
        }
        try {
            // A start task only takes the starter as its handler when the executor has no parent
            // task ids, which SubProTask.execute adds before starting a sub-process; any other
            // case resolves handlers through TaskUsers.
            if (isStartTask && executor.getParentTaskLength() < 1) {
                // 人力节点是起始节点时，处理人即为流程发起人
                userIds = new long[]{starter};
            } else {
                //添加任务人员数据
                userIds = getTaskUsers().executeUserID(executor);
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        Date createTime = new Date(System.currentTimeMillis());
        TransmitParameters transparameter = new TransmitParameters(executor.getNoUserParameters());

        // The end time is null until finishTaskInfo sets it. The row is saved first because the id
        // read next is what every TaskInfoUser row refers to.
        TaskInfo tf = new TaskInfo(this.getName(), createTime, null, executor.getId(), executor.getProcessname(), transparameter, starter);
        tf.save();

        long id = tf.getId();

        // Writes one row per resolved id, so duplicate ids give duplicate rows for the same task.
        for (int i = 0, count = userIds.length; i < count; i++) {
            TaskInfoUser tfu = new TaskInfoUser(userIds[i], id);


            // When the super manager's favourite node is saved, the loop moves on to the next user
            // without a tfu.save(); if that save throws, the loop falls through to
            // a normal tfu.save() instead.
            if (userIds[i] == UserControl.getInstance().getSuperManagerID()) {
                //添加管理员收藏夹任务节点
                try {
                    SystemManagerFavoriteAndADHOC.getInstance().saveTaskNode(tfu);
                    continue;
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

            tfu.save();
        }
    }

    /**
     * 检验此任务的用户数组中是否包含用户，无则认为此任务不可进行。
     *
     * @param executor 流程执行器。
     * @return 是否包含用户。
     */
    public boolean checkUser(ProcessExecutor executor) {
        // Any exception while resolving ids returns false, including the one raised when no
        // TaskUsers are set. Per-id lookup failures are swallowed and the next id is tried, and
        // the first id that maps to an existing user returns true. For example, ids [7, 9] where
        // only 9 exists gives true.
        long[] userIds = new long[0];
        try {
            userIds = this.getTaskUsers().executeUserID(executor);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }
        if (userIds == null || userIds.length < 1) {
            return false;
        }
        for (int i = 0, len = userIds.length; i < len; i++) {
            try {
                if (UserControl.getInstance().getUser(userIds[i]) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 生成报表
     *
     * @throws Exception 执行异常。
     */
    public void generateFineBook(ProcessExecutor executor, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // With no report bound, nothing is written to the response.
        if (StringUtils.isEmpty(reportName)) {
            return;
        }

        //添加报表函数
        FormulaUtils.embFormula();

        //初始化参数
        Map parameterMap = new HashMap();
        // Both keys carry the executor id. Process variables are added after these fixed keys, so
        // a variable named "taskName" or "currentUser" replaces the fixed value.
        parameterMap.put("processExecutorID", new Long(executor.getId()));
        parameterMap.put("FR_SYSTEM_ID", new Long(executor.getId()));
        parameterMap.put("taskName", this.getName());
        //当前用户id
        parameterMap.put("currentUser", new Long(ServiceUtils.getCurrentUserID(req)));

        //添加流程变量参数
        Iterator vit = executor.getVariableNames();
        while (vit.hasNext()) {
            String varname = (String) vit.next();
            parameterMap.put(varname, executor.getVariableValue(varname));
        }

        Weblet weblet = null;
        // Names ending in "cpt" open as writable reports whose display name is the last path
        // segment; everything else is handed to ProcessFormlet. For example, "hr/leave.cpt" on a
        // system whose separator is '/' gives formName "leave.cpt". Pattern.quote keeps a
        // backslash separator from being read as a regex escape.
        if (reportName.endsWith("cpt")) {
            ShowWorkBookPolicy.Policy4Write policy4Write = new ShowWorkBookPolicy.Policy4Write();
            String formName = reportName;
            if (reportName.indexOf(File.separator) > -1) {
                String[] names = reportName.split(Pattern.quote(File.separator));
                formName = names[names.length - 1];
            }
            weblet = new FSReportlet(reportName, formName, parameterMap, policy4Write);
        } else {
            weblet = new ProcessFormlet(reportName, parameterMap);
        }

        WebletDealWith.dealWithWeblet(req, resp, weblet, false);
    }

    /**
     * 任务继续，检查取得分支，所有子任务都填完之后
     *
     * @throws Exception 继续到的下一步没有合适的用户异常。
     */
    public void continueTask(ProcessExecutor executor, long userId, ProceedInfo procInfo) throws Exception {
        // Locking on the task object makes two submissions to the same instance run one after the
        // other. The order matters: variables are written before the next-step handler check so
        // the check sees them, and finishTaskInfo runs only after both checks pass.
        synchronized (this) {
            //任务未激活时不执行
            if (!executor.isActive(getName())) {
                return;
            }
            //查看选中的跳转，若全都无效，则不执行此次运行
            if (!checkBranches(procInfo)) {
                return;
            }

            //向环境内写入参数变量。
            for (int i = 0, count = procInfo.getParaLength(); i < count; i++) {
                Parameter para = procInfo.getPara(i);
                Object obj = para.getValue();
                executor.addVariable(para.getName(), obj);
            }

            //进行下一步跳转任务处理人有效性判断
            if (!checkNextTaskUser(procInfo, executor)) {
                // Thrown before finishTaskInfo, so the TaskInfo stays open and no transition
                // fires. The variables just written stay in the executor.
                throw new NoUserException();
            }

            //完成当前任务，更新tfu
            finishTaskInfo(executor.getId(), userId);

            //执行出口跳转时的结果。
            executeOut(procInfo, executor);
        }
    }

    /**
     * 查看FormTask下是否存在有效跳转
     *
     * @param procInfo 运行信息。
     * @return 是否有效。
     * @throws Exception 运行异常。
     */
    private boolean checkBranches(ProceedInfo procInfo) throws Exception {
        // Returns true when at least one submitted name matches an out transition; names that
        // match none are ignored.
        if (procInfo.getTransitionNameLength() < 1) {
            return false;
        }

        boolean valid = false;
        for (int i = 0, count = procInfo.getTransitionNameLength(); i < count; i++) {
            String transName = procInfo.getTransitionName(i);
            if (getOutTransition(transName) != null) {
                valid = true;
                break;
            }
        }
        return valid;
    }


    /**
     * Sets the end time and sets the executor id to -1, after which getTaskInfo for that executor
     * no longer finds this row. It then deletes every user row except the completing user's, so if
     * that user has no row, all rows are deleted. With no matching TaskInfo it does nothing.
     */
    private void finishTaskInfo(long executorId, long completeUserId) {
        Date endTime = new Date(System.currentTimeMillis());
        TaskInfo info = this.getTaskInfo(executorId);
        if (info == null) {
            return;
        }
        info.setEndTime(endTime);
        // 任务完成时，将processexecutorid置为-1
        info.setProcessexecutorid(-1L);
        info.update();

        List list = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(info.getId()));

        for (int i = 0, size = list.size(); i < size; i++) {
            TaskInfoUser tfu = (TaskInfoUser) list.get(i);
            if (tfu.getUserID() != completeUserId) {
                tfu.remove();
            }
        }
    }

    /**
     * When several rows share the task name and executor id, the first one the DAO returns is
     * used; no match gives null.
     */
    private TaskInfo getTaskInfo(long executorId) {
        HashMap map = new HashMap();
        map.put("name", this.getName());
        map.put("processexecutorid", new Long(executorId));
        List list = TaskInfo.getDaoAccess().findByMap(map);
        return list.size() > 0 ? (TaskInfo) list.get(0) : null;
    }

    /**
     * 检查即将跳转的下一步，任务中用户的有效性
     */
    public boolean checkNextTaskUser(ProceedInfo procInfo, ProcessExecutor executor) {
        // Skips names that were already executed or that match no out transition. Returns false at
        // the first remaining transition for which the executor reports no valid handler.
        for (int i = 0, count = procInfo.getTransitionNameLength(); i < count; i++) {
            String transName = procInfo.getTransitionName(i);

            if (!getExecutedOutTransitions().contains(transName)) {
                TransitionImpl trans = getOutTransition(transName);
                if (trans != null && !executor.checkTaskUser(trans)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing here; completion goes through the three-argument continueTask.
     */
    @Override
    public void continueTask() {

    }

    /**
     * @param procInfo 运行信息。
     * @param executor 流程执行器。
     */
    protected void executeOut(ProceedInfo procInfo, ProcessExecutor executor) {
        // Walks the submitted names in order. A back transition removes this task from the
        // executor and from storage before jumping, so the target can create it afresh, and any
        // names after it are ignored. A forward transition is persisted only when it is newly
        // added to the executed set. For example, with names [a, b], a fires while the task still
        // exists and b fires after the task is removed.
        for (int i = 0, count = procInfo.getTransitionNameLength(); i < count; i++) {
            String transName = procInfo.getTransitionName(i);
            if (!getExecutedOutTransitions().contains(transName)) {
                TransitionImpl trans = getOutTransition(transName);

                if (trans != null) {
                    //如果某一步为跳转流程时，则定位到跳转的位置，执行此跳转
                    if (trans.isBack()) {
                        executor.removeTask(this);
                        remove();//去除此任务方便再次回填
                        executor.executeTransition(trans);
                        return;
                    }
                    //添加已经走过的过程分支。
                    if (addExecutedOutTransition(transName)) {
                        saveOrUpdate();
                    }
                    //处理最后一个跳转时移除此任务。
                    if (i == count - 1) {
                        executor.removeTask(this);
                        remove();
                    }
                    executor.executeTransition(trans);
                }
            }
        }
    }

    //按名称查找出口跳转。
    private TransitionImpl getOutTransition(String name) {
        // Does a linear search by exact name; on duplicate names the first one iterated wins, and
        // no match gives null.
        Iterator it = getOutTransitions().iterator();
        while (it.hasNext()) {
            TransitionImpl trans = (TransitionImpl) it.next();
            if (trans.getName().equals(name)) {
                return trans;
            }
        }
        return null;
    }

    /**
     * Called once per element; only ReportName is handled here, after the parent has read its own
     * fields.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ReportName")) {
                this.setReportName(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the concrete class name. The parent's fields are written
        // inside the same Task element, before ReportName.
        writer.startTAG("Task").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ReportName").textNode(this.getReportName()).end();
        writer.end();
    }

    /**
     * "form" sets the report name and "oldform" sets the old book name. A JSON error is logged,
     * and any field set before it keeps its new value.
     */
    public void parseJSON(JSONObject jsn) {
        super.parseJSON(jsn);
        try {
            if (jsn.has("form")) {
                setReportName(jsn.getString("form"));
            }
            // 老版本表单名
            if (jsn.has("oldform")) {
                setOldBookName(jsn.getString("oldform"));
            }
        } catch (JSONException me) {
            FRContext.getLogger().log(Level.WARNING, me.getMessage(), me);
        }
    }

    /**
     * Adds only "form" to what the parent produces.
     */
    public JSONObject createJSON() {
        JSONObject jsn = super.createJSON();
        try {
            jsn.put("form", getReportName());
        } catch (JSONException me) {
            FRContext.getLogger().log(Level.WARNING, me.getMessage(), me);
        }
        return jsn;
    }

    /**
     * Also requires equal report names; ComparatorUtils treats two nulls as equal.
     */
    public boolean equals(Object object) {
        return object instanceof FormTask && super.equals(object) && ComparatorUtils.equals(reportName, ((FormTask) object).reportName);
    }
}
