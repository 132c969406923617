/*
 * Holds a report's data-submission settings: an ordered list of submitters with a parallel list of
 * their names, plus a list of value verifiers, all serialized to and from XML. submit runs each
 * submitter in order and hands it a JDBC connection chosen by database name, so submitters on the
 * same database share one connection. Unless the caller asked to share connections across calls,
 * those connections are then committed and closed. readXML is fed one child node at a time and
 * rebuilds both lists, including older tag layouts, while writeXML emits the layout that readXML
 * reads back.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.report.WriteECReport;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;
import com.fr.write.ValueVerifier;
import com.fr.write.WriteException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportWriteAttr implements XMLable {

    // 保存submiter的名字
    private List submiterNameList = new ArrayList();
    /**
     * Index-aligned with submiterNameList: every add or clear touches both lists, so
     * getSubmiter(i) and getSubmiterNameList(i) describe the same entry.
     */
    private List submiterList = new ArrayList();

    // 数据校验设置
    private List valueVerifierList = new ArrayList();

    public static final String XML_TAG = "ReportWriteAttr";

    public ReportWriteAttr() {
    }

    /**
     * 获取Submiter的个数
     * Returns the Submitter count
     * @return Submitter数
     */
    public int getSubmiterCount() {
        return submiterList.size();
    }

    /**
     * 获取某下标的Submiter
     * Gets the Submiter object in the given index
     * @param index 下标
     * @return Submiter
     */
    public Submiter getSubmiter(int index) {
        return (Submiter)this.submiterList.get(index);
    }

    /**
     * 添加数据提交，名字为空
     */
    public void addSubmiter(Submiter submiter) {
        submiterList.add(submiter);
        // The empty name keeps both lists the same length; writeXML then emits an empty name
        // attribute, which readSubmitter accepts because it is non-null.
        submiterNameList.add("");
    }

    /**
     * 添加数据提交
     * this method mainly used in the XML Reading process.
     * 该方法主要用在XML读取的过程中，
     * @param name submiter名字
     * @param submiter 数据提交设置
     */
    public void addSubmiter(String name, Submiter submiter) {
        submiterList.add(submiter);
        submiterNameList.add(name);
    }

    public void clearSubmiters() {
        submiterList.clear();
        submiterNameList.clear();
    }

    /**
     * 获取某下标的submiter名字
     * @param index 下标
     * @return submiter名字
     */
    public String getSubmiterNameList(int index) {
        return (String)this.submiterNameList.get(index);
    }

    /**
     * 加入校验
     * @param val 校验方式
     */
    public void addValueVerifier(ValueVerifier val) {
        valueVerifierList.add(val);
    }

    public void removeValueVerifier(int index) {
        valueVerifierList.remove(index);
    }

    public int getValueVerifierCount() {
        return valueVerifierList.size();
    }

    public ValueVerifier getValueVerifier(int index) {
        return (ValueVerifier)valueVerifierList.get(index);
    }

    public void clearValueVerifiers() {
        valueVerifierList.clear();
    }

    /**
     * 提交数据到数据库...
     * @param report 写报表
     * @param data 模板数据源
     * @param parameters 参数
     * @throws WriteException 提交失败时抛出
     */
    public void submit(WriteECReport report, TableDataSource data, Map parameters) throws WriteException {
        submit(report, data, parameters, false, new HashMap());
    }

    /**
     * 数据提交
     * @param report 报表对象
     * @param data 数据对象
     * @param parameters 参数
     * @param shareConnection 如果写到的是同一个数据库，是否共享同一连接
     * @param sharedConnections 共享连接
     * @throws WriteException 数据提交失败抛出
     */
    public void submit(WriteECReport report, TableDataSource data, Map parameters, boolean shareConnection, Map sharedConnections) throws WriteException {
        // With no submitters nothing is opened or committed, and only an info line is logged.
        if (submiterList.size() > 0) {
            // Connections opened or reused during this call, keyed by database name; for a
            // non-shared call these are the ones committed and closed in the finally block.
            Map connections = new HashMap();
            try {
                int maxIndexForFine = submiterList.size();
                for (int i = 0; i < maxIndexForFine; i++) {
                    // Without the advanced online write edition only the first submitter runs;
                    // reaching a second throws RegistEditionException before the inner try, so it
                    // is not wrapped as a WriteException, though the finally block still runs.
                    if(!VT4FR.ADVANCED_ONLINE_WRITE.support() && i > 0){
                        throw new RegistEditionException(VT4FR.ADVANCED_ONLINE_WRITE);
                    }
                    Submiter submiter = (Submiter)this.submiterList.get(i);

                    try {
                        // The connection is assigned before execute so the submitter runs against
                        // the one picked for its database name.
                        dealWithConn(submiter, shareConnection, sharedConnections, connections);
                        submiter.execute(report, data, parameters);
                    } catch (Exception e) {
                        // A failure in one submitter rolls back every connection gathered so far
                        // in this call, which also undoes earlier submitters' work; with shared
                        // connections the rollback is left to the caller, and the error is
                        // rethrown with a localized prefix.
                        if (!shareConnection) {
                            Iterator itor = connections.entrySet().iterator();
                            while(itor.hasNext()){
                                Map.Entry entry = (Map.Entry)itor.next();
                                Connection value = (Connection)entry.getValue();
                                DBUtils.rollback(value);
                            }
                        }
                        throw new WriteException(Inter.getLocText("Data_Submit_Error") + "\n" + e.getMessage(), e);
                    }
                }
            } finally {
                // Runs on success and on failure, so each connection gathered by a non-shared call
                // gets closed.
                dealWithCommitFinally(shareConnection, connections);
            }
        } else {
            FRContext.getLogger().info("No Sumbitter defined!");
        }
    }

    /**
     * Picks one submitter's connection by database name: first this call's map, then the caller's
     * map when sharing, otherwise a new connection recorded in both maps. For example, two
     * FreeSQLSubmiters naming the same database get one connection, created for the first and
     * reused for the second. A built-in submitter with no DML config, and any other submitter
     * type, gets setConnection(null).
     */
    private void dealWithConn(Submiter submiter, boolean shareConnection, Map sharedConnections, Map connections) throws WriteException {
        Connection conn = null;
        if (submiter instanceof BuiltInSQLSubmiter){
            DBManipulation dbManipulation = ((BuiltInSQLSubmiter)submiter).getDBManipulation();
            if (dbManipulation.getDmlConfig() != null){
                String name = dbManipulation.getDBName();
                NameDatabaseConnection ds = new NameDatabaseConnection(name);
                conn = (Connection)connections.get(name);
                if (conn == null && shareConnection){
                    conn = (Connection)sharedConnections.get(name);
                }
                if (conn == null){
                    try {
                        conn = ds.createConnection();
                        connections.put(name, conn);
                        // The caller's map receives the new connection whether or not sharing is
                        // on.
                        sharedConnections.put(name, conn);
                    } catch (Exception e) {
                        throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") + ":" + dbManipulation.getDBName() + "\n" + e.getMessage(), e);
                    }
                }
            }
        } else if (submiter instanceof FreeSQLSubmiter){
            String name = ((FreeSQLSubmiter)submiter).getDBName();
            NameDatabaseConnection ds = new NameDatabaseConnection(name);
            conn = (Connection)connections.get(name);
            if (conn == null && shareConnection){
                conn = (Connection)sharedConnections.get(name);
            }
            if (conn == null){
                try {
                    conn = ds.createConnection();
                    connections.put(((FreeSQLSubmiter)submiter).getDBName(), conn);
                    sharedConnections.put(((FreeSQLSubmiter)submiter).getDBName(), conn);
                } catch (Exception e) {
                    DBUtils.rollback(conn);
                    throw new WriteException("can't connect to Database: " + ((FreeSQLSubmiter)submiter).getDBName() + "\n" + e.getMessage(), e);
                }
            }
        }
        submiter.setConnection(conn);
    }

    /**
     * Only for non-shared calls: commits each open connection not in auto-commit mode, then closes
     * it. If a commit fails, that connection and every unvisited one are rolled back, the
     * unvisited ones closed, and a WriteException naming the failing database is thrown;
     * connections committed earlier stay committed. Example: visiting A, B, C with B failing
     * leaves A committed, B and C rolled back, all three closed.
     */
    private void dealWithCommitFinally(boolean shareConnection, Map connections) throws WriteException {
        if (!shareConnection){
            Iterator itor = connections.entrySet().iterator();
            while(itor.hasNext()){
                Map.Entry entry = (Map.Entry)itor.next();
                Connection value = (Connection)entry.getValue();
                try {
                    if (value == null || value.isClosed()){
                        continue;
                    }
                    try {
                        if (!value.getAutoCommit()) {
                            value.commit();
                        }
                    } catch (SQLException e) {
                        DBUtils.rollback(value);
                        while(itor.hasNext()){
                            Map.Entry entryNext = (Map.Entry)itor.next();
                            Connection valueNext = (Connection)entryNext.getValue();
                            DBUtils.rollback(valueNext);
                            DBUtils.closeConnection(valueNext);
                        }
                        throw new WriteException("Could not commit to Database : " + entry.getKey() + "\n" + e.getMessage(), e);
                    }
                } catch (SQLException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    // Closes the current connection on every path, including skipped, logged and
                    // failed ones.
                    DBUtils.closeConnection(value);
                }

            }
        }
    }

    /*
     * 读取XML属性
     */
    public void readXML(XMLableReader reader) {
        // Called once per child node; Submiter and VV are the current tags, and any other tag is
        // tried against older layouts.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            @SuppressWarnings("unused")
			String className = null;

            if ("Submiter".equals(tagName)) {
                readSubmitter(reader, className);
            } else if ("VV".equals(tagName)) {
                addValueVerifier((ValueVerifier)reader.readXMLObject(new ValueVerifier()));
            }else{
                readXMLWithOldTag(reader, className, tagName);
            }
        }
    }

    private void readSubmitter(XMLableReader reader, String className) {
        className = reader.getAttrAsString("class", null);
        if (className != null) {
            className = className;
        }

        String name = reader.getAttrAsString("name", null);
        if (name != null) {
            name = name;
        }
        // An entry missing either the class or the name attribute is skipped entirely.
        if (className != null && name != null) {
            Submiter submiter = null;
            
            // Known types are matched by class name suffix, so a stored name in another package
            // still maps to them; ClassSubmiter entries are loaded as CompatibleClassSubmiter.
            if (className.endsWith(".BuiltInSQLSubmiter")) {
                submiter = new BuiltInSQLSubmiter();
            } else if (className.endsWith(".FreeSQLSubmiter")) {
                submiter = new FreeSQLSubmiter();
            } else if (className.endsWith(".ClassSubmiter")) {
                submiter = new CompatibleClassSubmiter();
            }else{
                // 自定义类也能处理了
                try {
                    // Any other class is created reflectively through its no-arg constructor; if
                    // that fails the error is logged and the entry is dropped.
                    submiter = (Submiter)GeneralUtils.classForName(className).newInstance();
                } catch (Exception e) {
                    FRContext.getLogger().errorWithServerLevel("Load class with name: " + name, e);
                }
            }
            if (submiter != null) {
                // The submitter reads its own nested content before it is added under the stored
                // name.
                reader.readXMLObject(submiter);
                addSubmiter(name, submiter);
            }
        }
    }

    private void readXMLWithOldTag(XMLableReader reader, String className, String tagName) {
        // Older verifier layout: type as an attribute (0 when absent) and formula plus message in
        // the element text joined by a fixed separator; both are set only when the split yields
        // exactly two parts, otherwise only the type is kept.
        if ("ValueVerifier".equals(tagName)) {
            ValueVerifier vv = new ValueVerifier();
            vv.setType(reader.getAttrAsInt("type", 0));
            String cont = null;
            if ((cont = reader.getElementValue()) != null) {
                String[] vs = StableUtils.splitString(cont, ",,.,,");
                if (vs != null && vs.length == 2) {
                    vv.setFormula(new Formula(vs[0]));
                    vv.setMessage(vs[1]);
                }
            }
            addValueVerifier(vv);
        }else if ("WriteSQLAttr".equals(tagName) || "InsertAttr".equals(tagName)){
            BuiltInSQLSubmiter b = new BuiltInSQLSubmiter();
            b.readOldXML(reader);
            addSubmiter(b);
        }
    }

    /*
     * 输出成XML文件
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        for (int i = 0, size = getSubmiterCount(); i < size; i++) {
            Submiter submiter = getSubmiter(i);
            // The class and name attributes written here are the two that readSubmitter requires
            // when reading back.
            writer.startTAG("Submiter")
                    .attr("class", submiter.getClass().getName())
                    .attr("name", getSubmiterNameList(i));
            submiter.writeXML(writer);
            writer.end();
        }
        
        for (int i = 0, size = getValueVerifierCount(); i < size; i++) {
            ValueVerifier vv = getValueVerifier(i);
            vv.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Fresh lists are built and each submitter and verifier is replaced by its own clone, so
     * adding or removing entries on the copy leaves this object's lists unchanged; the name
     * strings are copied by reference.
     */
    public Object clone() throws CloneNotSupportedException{
        ReportWriteAttr reportWriteAttr = (ReportWriteAttr) super.clone();
        if (this.submiterList != null){
            reportWriteAttr.submiterList = new ArrayList<Submiter>();
            for (int i = 0; i < submiterList.size(); i++) {
                Submiter submiter = (Submiter) submiterList.get(i);
                reportWriteAttr.submiterList.add(submiter.clone());
            }
        }
        if (this.submiterNameList != null){
            reportWriteAttr.submiterNameList = new ArrayList();
            reportWriteAttr.submiterNameList.addAll(submiterNameList);
        }
        if (this.valueVerifierList != null){
            reportWriteAttr.valueVerifierList = new ArrayList<ValueVerifier>();
            for (int i = 0; i < valueVerifierList.size(); i++) {
                ValueVerifier valueVerifier = (ValueVerifier) valueVerifierList.get(i);
                reportWriteAttr.valueVerifierList.add(valueVerifier.clone());
            }
        }
        return reportWriteAttr;
    }
    

}
