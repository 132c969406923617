/*
 * Runs a named sub-process inside the current executor, then continues along out transitions once
 * told the sub-process has finished. On entry, execute records the current definition's id as a
 * parent id, switches the executor's process name to subname and starts it, once per task.
 * continueTask passes the result parameters to getOutTransitions, which keeps only the out
 * transitions whose names the matching ConditionTransitions return. executeOut then fires each
 * selected transition not yet executed, removing the task before the last one. The sub-process
 * name, parent name and conditions go through XML and JSON.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.exception.NoBranchException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * 调用子流程的任务，
 * 子流程处理完时，继续跳转
 */
public class SubProTask extends AbstractTask {

    //子流程的名字
    private String subname;
    //父流程的名字
    private String parentname;

    /**
     * 完成所有子流程之后跳转所选择的跳转
     **/
    private ConditionTransition[] conditionTransition;


    public String getSubname() {
        return subname;
    }

    public void setSubname(String name) {
        this.subname = name;
    }


    public String getParentname() {
        return parentname;
    }

    public void setParentname(String pname) {
        this.parentname = pname;
    }


    /**
     * 进入该任务并执行子流程
     *
     * @param executor   流程执行器
     * @param transition 触发该task的Transition
     */
    public void behavior(ProcessExecutor executor, TransitionImpl transition) {
        // The result of executeIn is not checked here, so execute runs whatever it returns.
        executeIn(executor, transition);
        execute(executor);

    }

    public String getReportName() throws Exception {
        // Follows the first out transition of the sub-process's start node, in iterator order, to
        // its target task. A FormTask gives its report name, a nested SubProTask recurses, and any
        // other task type gives null.
        ProcessOB process = ProcessDefineCache.getInstance().getProcess(subname);
        com.fr.process.pdl.task.Task task = process.getTask(((TransitionImpl) process.getStart().getOutTransitions().iterator().
                next()).getToTaskName());
        if (task instanceof FormTask) {
            return ((FormTask) task).getReportName();
        } else if (task instanceof SubProTask) {
            return ((SubProTask) task).getReportName();
        }
        return null;
    }

    /**
     * 流程跳转时执行的方法。
     * 执行子流程。
     */
    protected void execute(ProcessExecutor executor) {
        //如果已经执行，则再次不执行
        if (this.isExecuted()) {
            return;
        }
        //向当前流程执行器传递父流程。
        executor.addParentTaskId(executor.getProcessDefine().getId());
        //给当前流程的名字切换 子流程的名字
        executor.setProcessname(subname);
        // Checked failures are rethrown unchecked. The executed flag then stays false, but the
        // parent id and the process name switch have already been applied to the executor.
        try {
            executor.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.setExecuted(true);
    }

    /**
     * 取得选中的跳转结果，并继续运行
     *
     * @param executor 流程执行器
     */
    public void continueTask(ProcessExecutor executor, Parameter[] parameters) {
        //获得子流程执行结果并执行出口跳转。
        executeOut(executor, parameters);
    }


    public Set getOutTransitions(Parameter[] parameters) {
        // With no parameters or no conditions, every out transition is selected.
        if (parameters == null || parameters.length < 1 || conditionTransition == null || conditionTransition.length == 0) {
            return getOutTransitions();
        }

        //得出满足条件的跳转名
        Set rightname = new HashSet();
        for (int i = 0, count = conditionTransition.length; i < count; i++) {
            ConditionTransition condition = conditionTransition[i];

            // Only the first parameter whose name equals the condition's parameter name is
            // evaluated, and a null result adds nothing. For example, if the condition on "result"
            // returns "pass" for the submitted parameter, only the out transition named "pass"
            // survives the filter below.
            for (int j = 0, len = parameters.length; j < len; j++) {
                if (!ComparatorUtils.equals(parameters[j].getName(), condition.getParaName())) {
                    continue;
                }
                String transName = condition.execute(parameters[j]);
                if (transName != null) {
                    rightname.add(transName);
                }
                break;
            }
        }

        //根据跳转名筛选跳转
        Set out = new HashSet();
        Iterator it = getOutTransitions().iterator();
        while (it.hasNext()) {
            TransitionImpl trans = (TransitionImpl) it.next();
            if (rightname.contains(trans.getName())) {
                out.add(trans);
            }
        }
        return out;
    }

    /**
     * 执行出口跳转，只有所有子流程执行完了这边才会动。
     *
     * @param executor 流程执行器
     */
    protected void executeOut(ProcessExecutor executor, Parameter[] parameters) {
        // An empty selection throws NoBranchException. index counts every element iterated,
        // including skipped ones, so it reaches count on the set's final element. The task is
        // removed before that final transition runs, and the order follows the returned set's
        // iteration.
        Set out = getOutTransitions(parameters);
        int count = out.size();
        if (count == 0) {
            throw new NoBranchException();
        }

        int index = 0;
        Iterator it = out.iterator();
        while (it.hasNext()) {
            index++;
            TransitionImpl trans = (TransitionImpl) it.next();
            //过滤已经执行过的
            if (this.getExecutedOutTransitions().contains(trans.getName())) {
                continue;
            }
            //添加已经走过的过程分支。
            if (addExecutedOutTransition(trans.getName())) {
                this.saveOrUpdate();
            }
            //处理最后一个跳转时移除此任务。
            if (index == count) {
                executor.removeTask(this);
                this.remove();
            }
            executor.executeTransition(trans);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the concrete class name. TriggerTransitions are written only
        // when conditions exist.
        writer.startTAG("Task").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("Subname").textNode(subname).end();
        writer.startTAG("Parentname").textNode(parentname).end();
        if (this.conditionTransition != null) {
            ProcessIOUtils.writeTriggerTransitions(this.conditionTransition, writer);
        }
        writer.end();
    }

    /**
     * Called once per element; Parentname is matched case-insensitively, while the other tags must
     * match exactly.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Subname")) {
                this.setSubname(reader.getElementValue());
            } else if (tagName.equals("TriggerTransitions")) {
                conditionTransition = ProcessIOUtils.readTriggerTransitions(reader);
            } else if (tagName.equalsIgnoreCase("Parentname")) {
                this.setParentname(reader.getElementValue());
            }
        }
    }

    /**
     * The parent's parsing is inside the same try block, so a failure there also skips the fields
     * below, and only the message is logged. Conditions pass through a HashSet, so their order
     * follows that set and entries equal by equals collapse into one.
     */
    public void parseJSON(JSONObject jsn) {
        try {
            super.parseJSON(jsn);
            if (jsn.has("subname")) {
                setSubname(jsn.getString("subname"));
            }
            if (jsn.has("parentname")) {
                setParentname(jsn.getString("parentname"));
            }
            if (jsn.has("conditiontransitions")) {
                JSONArray jsonArray = jsn.getJSONArray("conditiontransitions");
                Set set = new HashSet();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    ConditionTransition ct = new ConditionTransition();
                    ct.parseJSON(jsonArray.getJSONObject(i));
                    set.add(ct);
                }
                this.conditionTransition = (ConditionTransition[]) set.toArray(new ConditionTransition[set.size()]);
            }
        } catch (Exception ne) {
            FRContext.getLogger().log(Level.WARNING, ne.getMessage());
        }
    }

    /**
     * "conditiontransitions" is written only when at least one condition exists.
     */
    public JSONObject createJSON() {
        JSONObject jsn = super.createJSON();
        try {
            jsn.put("subname", getSubname());
            jsn.put("parentname", getParentname());
            if (this.conditionTransition == null || this.conditionTransition.length <= 0) {
                return jsn;
            }

            JSONArray jsonArray = new JSONArray();

            for (int i = 0, len = this.conditionTransition.length; i < len; i++) {
                jsonArray.put(this.conditionTransition[i].createJSON());
            }

            jsn.put("conditiontransitions", jsonArray);
        } catch (JSONException me) {
            FRContext.getLogger().error(me.getMessage(), me);
        }
        return jsn;
    }

    /**
     * Equality covers the parent's fields, subname and parentname; tasks that differ only in their
     * conditions compare equal.
     */
    public boolean equals(Object object) {
        if (!super.equals(object)) {
            return false;
        }
        if (!(object instanceof SubProTask)) {
            return false;
        }
        if (!ComparatorUtils.equals(subname, ((SubProTask) object).subname)) {
            return false;
        }
        if (!ComparatorUtils.equals(parentname,
                ((SubProTask) object).parentname)) {
            return false;
        }
        return true;
    }

}
