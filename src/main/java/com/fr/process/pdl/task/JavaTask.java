/*
 * An automatic task whose execution, XML reading and XML writing all do nothing and whose
 * rectangle is null; className and methodName default to empty strings.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class JavaTask extends AutoTask {
    private String className = "";

    private String methodName = "";

    /**
     * 流程跳转时执行的方法。
     */
    protected void execute(ProcessExecutor executor) {

    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    public TaskRect getTaskRectangle() {
        return null;
    }
}
