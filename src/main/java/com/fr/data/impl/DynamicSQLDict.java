/*
 * A dictionary whose data comes from an SQL template. asTableData renders sqlFormula with the
 * calculator through TemplateUtils.renderTpl and runs the result on databaseConnection as a
 * DBTableData. getDependence adds the parameters found in the formula to those reported by the
 * superclass. The formula and the connection extend the superclass behaviour for XML, equality and
 * clone.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class DynamicSQLDict extends FormulaDisplayDictionary {
    private Connection databaseConnection;
    private String sqlFormula;

    public DynamicSQLDict() {
        super();
    }

    /**
     * 设置数据库连接
     * @param databaseConnection 数据库连接
     */
    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    /**
     * 返回数据库连接
     * @return 数据库连接
     */
    public Connection getDatabaseConnection() {
        return databaseConnection;
    }

    /**
     * 设置SQL表达式
     * @param f SQL表达式
     */
    public void setSqlFormula(String f) {
        this.sqlFormula = f;
    }

    /**
     * 返回SQL表达式
     * @return SQL表达式
     */
    public String getSqlFormula() {
        return this.sqlFormula;
    }

    protected TableData asTableData(Calculator calculator) {
        // The template is rendered again on every call with the given calculator, so the SQL text
        // can differ from one call to the next.
        return new DBTableData(this.databaseConnection, TemplateUtils.renderTpl(calculator,this.sqlFormula));
    }

    /**
     * 返回依赖的参数
     * @return 依赖的参数
     */
    public String[] getDependence(Calculator calculator) {
        // Superclass dependences come first, followed by the parameter names parsed from
        // sqlFormula.
        return ArrayUtils.addAll(super.getDependence(calculator),
                BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(this.sqlFormula,true)));
    }

    /**
     * 查看两个对象是否是一样的
     * @param dict 另一个对象
     * @return 一样则返回true
     */
    public boolean equlas(Object dict) {
        // Two dictionaries are equal only if the other is a DynamicSQLDict, the superclass
        // equality holds, and both the connection and the formula match through ComparatorUtils.
        return (dict instanceof DynamicSQLDict) && super.equals(dict)
                && ComparatorUtils.equals(((DynamicSQLDict)dict).databaseConnection,this.databaseConnection)
                && ComparatorUtils.equals(((DynamicSQLDict)dict).sqlFormula,this.sqlFormula);
    }

    public boolean equals(Object dict) {
        // equals delegates here, so both methods always give the same answer.
        return equlas(dict);
    }

    public void readXML(XMLableReader reader) {
        // The superclass sees every child node first; this method then handles only the Formula
        // and Connection tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Formula".equals(reader.getTagName())) {
                this.setSqlFormula(reader.getElementValue());
            } else if ("Connection".equals(reader.getTagName())) {
                this.setDatabaseConnection(DataXMLUtils.readXMLConnection(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A blank formula is not written, so reading the XML back into a new object leaves
        // sqlFormula null.
        if (StringUtils.isNotBlank(this.sqlFormula)) {
            writer.startTAG("Formula").textNode(this.sqlFormula).end();
        }
        // The connection element is written only when a connection is set.
        if (this.getDatabaseConnection() != null) {
            DataXMLUtils.writeXMLConnection(writer, this.getDatabaseConnection());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The connection and the inherited condition are cloned so that the copy does not share
        // those objects with this one.
        DynamicSQLDict cloned = (DynamicSQLDict) super.clone();
        if (this.databaseConnection != null) {
            cloned.databaseConnection = (Connection)this.databaseConnection.clone();
        }
        if (this.condition != null) {
            cloned.condition = (Condition) this.condition.clone();
        }
        return cloned;
    }
}
