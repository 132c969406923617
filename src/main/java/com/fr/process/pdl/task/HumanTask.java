/*
 * Base for tasks handled by people; it holds the TaskUsers that resolve handler ids and drives
 * entry into the task. behavior stops when executeIn returns false; otherwise execute runs the
 * subclass's createTaskInfo once, marks the task executed and persists it, so re-entry does
 * nothing. TaskUsers are read and written through XML and JSON after the parent's fields, and take
 * part in equality.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.TaskUsers;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 抽象分配给某一个或者某几个用户处理的任务
 */
public abstract class HumanTask extends AbstractTask {

    /**
     * 任务执行的用户
     **/
    private TaskUsers users;


    public HumanTask() {
    }

    /**
     * 添加task信息.
     *
     * @param executor    executor
     * @param isStartTask 是否是开始的定义好的任务
     */
    public abstract void createTaskInfo(ProcessExecutor executor, boolean isStartTask);

    /**
     * 任务继续，检查取得分支，所以子任务都填完之后
     */
    public abstract void continueTask();


    public void setTaskUsers(TaskUsers taskUsers) {
        this.users = taskUsers;
    }

    public TaskUsers getTaskUsers() {
        return this.users;
    }

    /**
     * 进入该任务
     *
     * @param executor   流程执行器
     * @param transition 触发该task的Transition
     */
    public void behavior(ProcessExecutor executor, TransitionImpl transition) {
        if (!executeIn(executor, transition)) {
            return;
        }
		// The start flag is true only when the incoming transition's source task name equals the
		// localized text for "Start". A null transition passes null as that name.
		execute(executor, ComparatorUtils.equals(Inter.getLocText("Start"), transition == null ? null : transition.getFromTaskName()));
    }

    /**
     * 生成当前任务的报表与报表参数.
     *
     * @param executor    executor
     * @param isStartTask 是否是开始的定义好的任务
     */
    public void execute(ProcessExecutor executor, boolean isStartTask) {
        // This guard makes entry idempotent. The executed flag is set and persisted only after
        // createTaskInfo returns, so a runtime failure there leaves the task unflagged.
        if (isExecuted()) {
            return;
        }

        createTaskInfo(executor, isStartTask);

        this.setExecuted(true);
        update();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TaskUsers")) {
                try {
                    // The TaskUsers type comes from the element's class attribute and is built
                    // with its no-argument constructor. If reflection fails, the error is logged
                    // and the previous users value is kept.
                    TaskUsers users = (TaskUsers) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
                    reader.readXMLObject(users);
                    this.users = users;
                } catch (InstantiationException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.users != null) {
            this.users.writeXML(writer);
        }
    }

    public void parseJSON(JSONObject jsn) {
        super.parseJSON(jsn);

        try {
            if (jsn.has("users")) {
                // Any parse failure is silently ignored and the previous users value is kept.
                this.users = JSONUtils.parseTaskUsers(jsn.getJSONObject("users"));
            }
        } catch (Exception ne) {
        }

    }

    public JSONObject createJSON() {
        JSONObject jsn = super.createJSON();
        try {
            if (this.users != null) {
                jsn.put("users", this.users.createJSON());
            }
        } catch (Exception me) {
            FRContext.getLogger().error(me.getMessage(), me);
        }
        return jsn;
    }

    /**
     * Requires equal parent fields, the same HumanTask kind and equal TaskUsers, with null
     * matching null.
     */
    public boolean equals(Object object) {
        if (!(super.equals(object))) {
            return false;
        }
        if (!(object instanceof HumanTask)) {
            return false;
        }
        if (!ComparatorUtils.equals((this.users), (((HumanTask) object).users))) {
            return false;
        }
        return true;
    }
}
