package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 无需用户处理的任务: 进入后执行自己的动作, 然后沿所有出口跳转继续; 没有出口的AutoTask结束流程.
 * 流程的开始任务即是一个AutoTask.
 */
public class AutoTask extends AbstractTask {

	public AutoTask() {
	}

	public AutoTask(String name) {
		setName(name);
	}

	public void behavior(ProcessExecutor executor, TransitionImpl transition) {
		// The task's own action runs before any exit is taken, even when the process then ends.
		execute(executor);
		// an automatic task without exits is the end of the process
		if (getOutTransitions().isEmpty()) {
			executor.end();
			return;
		}
		// the set is copied, a transition may end the process and change the executor
		List out = new ArrayList(getOutTransitions());
		Iterator it = out.iterator();
		while (it.hasNext()) {
			executor.executeTransition((TransitionImpl) it.next());
		}
	}

	/**
	 * 流程跳转时执行的方法。
	 */
	protected void execute(ProcessExecutor executor) {
	}

	public void writeXML(XMLPrintWriter writer) {
		// The class attribute holds the runtime class, so subclasses are written under their own
		// name.
		writer.startTAG("Task").attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.end();
	}
}
