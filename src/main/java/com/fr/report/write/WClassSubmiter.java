/*
 * Runs a custom ClassSubmitJob as a submitter: once the inherited execute check passes, it builds
 * a Calculator holding the report, the data source and the parameters as a name space, and hands
 * it to the job. It holds no JDBC connection, and its XML adds a ClassSubmitJob child after the
 * inherited content.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ClassSubmitJob;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;

import java.sql.Connection;
import java.util.Map;

public class WClassSubmiter extends AbstractSubmiter {

    /**
     * Starts with an empty job so execute has one to run before any XML is read; setting null
     * makes execute skip the job.
     */
    private ClassSubmitJob classSubmitJob = new ClassSubmitJob();

    public WClassSubmiter() {

    }

    /**
     * 执行自定义的提交任务
     */
    public void execute(Report report, TableDataSource data, Map parameters) throws Exception {
        try {
            super.execute(report, data, parameters);
        } catch (MismatchException e) {
            // 不满足提交条件时不执行
            return;
        }
        if (classSubmitJob != null) {
            Calculator c = Calculator.createCalculator();
            // The job finds the report under the DMLReport class key and the data source under the
            // TableDataSource key.
            c.setAttribute(DMLReport.class, report);

            c.setAttribute(TableDataSource.class, data);
            c.pushNameSpace(ParameterMapNameSpace.create(parameters));
            classSubmitJob.doJob(c);
        }
    }

    public ClassSubmitJob getClassSubmitJob() {
        return this.classSubmitJob;
    }

    public void setClassSubmitJob(ClassSubmitJob classSubmitJob) {
        this.classSubmitJob = classSubmitJob;
    }

    /**
     * No connection is held; setConnection discards whatever it is given.
     */
    public Connection getConnection() {
        return null;
    }
    
    public void setConnection(Connection conn) {
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The current job is replaced only when a ClassSubmitJob child is present.
            if ("ClassSubmitJob".equals(tagName)) {
                ClassSubmitJob cjob = new ClassSubmitJob();
                reader.readXMLObject(cjob);
                this.classSubmitJob = cjob;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.classSubmitJob != null) {
            writer.startTAG("ClassSubmitJob");
            this.classSubmitJob.writeXML(writer);
            writer.end();
        }
    }
}
