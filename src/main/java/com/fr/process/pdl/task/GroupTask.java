/*
 * A task whose entry behavior is empty and whose rectangle and report name are both null, so
 * entering it creates no task records, renders nothing and fires no transition.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

public class GroupTask extends AbstractTask {
    private Set taskSet;

    public GroupTask() {

    }

    public void behavior(ProcessExecutor executor, TransitionImpl transition) {
    }

    public TaskRect getTaskRectangle() {
        return null;
    }

    /**
     * 得到当前Task的报表.
     *
     * @return 得到当前Task的报表.
     */
    public String getReportName() throws Exception {
        return null;

    }}
