package com.fr.data.condition;

import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition together with how it is joined: join 0 means "and", any other value "or".
 */
public class JoinCondition implements XMLable {
    /**
     * 0 means "and" and is the default. Any other value means "or".
     */
    private int join = 0;
    private Condition condition;

    public JoinCondition() {

    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public JoinCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Get Join.
     *
     * @return The Join.
     */
    public int getJoin() {
        return join;
    }

    /**
     * Set Join.
     *
     * @param join The Join.
     */
    public void setJoin(int join) {
        this.join = join;
    }

    /**
     * Get Condition.
     *
     * @return The Condition.
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Set condition.
     *
     * @param condition The condition.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 分析公式的依赖关系.
     *
     * @param operator  计算器
     * @param tool      工具
     * @param columnRow 当前单元格位置
     */
    public void analyzeCorrelative(CalculatorProvider operator, ExTool tool, ColumnRow columnRow) {
        // Needs a condition to be set, or this throws a NullPointerException.
        this.condition.analyzeCorrelative(operator, tool, columnRow);
    }

    /**
     * To compare Conditions.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof JoinCondition)) {
            return false;
        }
        JoinCondition oc = (JoinCondition) o;
        return oc.getJoin() == this.getJoin() && ComparatorUtils.equals(oc.getCondition(), this.getCondition());
    }

    /**
     * Reads.
     */
    public void readXML(XMLableReader reader) {
        // Attr
        if (reader.isAttr()) {
            // A missing join attribute reads as 0, which is "and".
            this.join = reader.getAttrAsInt("join", 0);
        }

        // Child nodes.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // Any child tag ending in "Condition" is read as the wrapped condition.
            if (tmpName.endsWith("Condition")) {
                this.condition = DataXMLUtils.readXMLCondition(reader);
            }
        }
    }

    /**
     * Write the condition into XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The join is written as an attribute, and the condition is nested inside the same
        // element.
        writer.startTAG("JoinCondition").attr("join", this.getJoin());
        DataXMLUtils.writeXMLCondition(writer, this.condition);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition joinCondition = (JoinCondition) super.clone();
        joinCondition.join = this.join;
        // The condition is cloned, so a copy never shares it with the original.
        if (this.condition != null) {
            joinCondition.condition = (Condition) this.condition.clone();
        }
        return joinCondition;
    }

    /**
     * String representation of this join condition.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        // Any nonzero join prints as "or". The padding matches the width of "and ".
        if (this.getJoin() == 0) {
            ret.append("and ");
        } else {
            ret.append("or  ");
        }
        ret.append(this.getCondition());
        return ret.toString();
    }
}
