/*
 * Holds the name and condition shared by highlight rules, decides whether a rule applies to a
 * cell, and moves those two fields to and from XML. eval puts the cell's column and row into the
 * calculator before running the condition, so the condition can refer to the current position.
 * readXML is called once per child element and builds the condition either directly from a
 * Condition element or by joining the Compare entries of a JoinCondition element into one
 * ListCondition. Subclasses add their own children after calling super.readXML and super.writeXML.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Highlight
 */
public abstract class AbstractHighlight implements Highlight {
	private static final long serialVersionUID = -2453532958147936705L;
    private Condition condition;
    private String name;

    public Condition getCondition() {
        return condition;
    }


    public void setCondition(Condition condition) {
        this.condition = condition;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public boolean eval(CellElement ce, Calculator c) {
        // A null cell counts as a match; the action classes shown here return early when they
        // receive a null cell.
        if (ce == null) {
            return true;
        }
        // load columnRow
        c.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        // No condition means the rule always applies; otherwise the cell's value is tested with
        // the calculator that now carries the cell's ColumnRow.
        return condition == null || condition.eval(ce.getValue(), c);
    }

    /**
     * 分析关联的单元格
     */
    public void analyzeCorrelative(CalculatorProvider tbs, ExTool exTool, com.fr.stable.ColumnRow columnRow) {
        // 分析条件
        if (condition != null) {
            // Passes the cell position along so references inside the condition can be resolved
            // relative to it.
            condition.analyzeCorrelative(tbs, exTool,columnRow);
        }
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight afh = (AbstractHighlight) super.clone();
        if (condition != null) {
            // Deep-copies the condition so edits on the clone don't reach this rule's condition.
            afh.setCondition((Condition) condition.clone());
        }
        return afh;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Name")) {
                String value;
                // A null element value keeps the name read earlier.
                if ((value = reader.getElementValue()) != null) {
                    this.name = value;
                }
            } else if (tagName.equals("JoinCondition")) {
                // The join attribute, default 0, is held in the anonymous reader object's obj and
                // applied to every Compare child read under this element.
                final int and = reader.getAttrAsInt("join", 0);
                reader.readXMLObject(new XMLObject(new Integer(and)) {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            // Both Compare and Condition child tags are read as a Compare, and
                            // each becomes an ObjectCondition appended with the same join code.
                            if ("Compare".equals(tagName) || tagName.equals("Condition")) {
                                Compare compare = new Compare(0, "");
                                reader.readXMLObject(compare);
                                // 还不是复合条件时新建一个
                                if (!(condition instanceof ListCondition)) {
                                    // An existing non-list condition is replaced here rather than
                                    // wrapped, so a JoinCondition after a plain Condition drops
                                    // the earlier one.
                                    condition = new ListCondition();
                                }
                                ((ListCondition) condition).addJoinCondition(((Integer) obj).intValue(), new ObjectCondition(compare));
                            }
                        }
					}
                });
            } else if ("Condition".equals(tagName)) {
                // A plain Condition element replaces whatever condition was read before, including
                // a list built from JoinCondition elements.
                condition = DataXMLUtils.readXMLCondition(reader);
            }
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Blank names are not written, so they read back as null.
        if (StringUtils.isNotBlank(this.name)) {
            writer.startTAG("Name").textNode(this.name).end();
        }
        // The condition is handed to DataXMLUtils even when it is null.
        DataXMLUtils.writeXMLCondition(writer, this.condition);
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        // Equality covers only name and condition; subclasses add their own fields and chain to
        // this.
        return object instanceof AbstractHighlight
                && ComparatorUtils.equals(this.name, ((AbstractHighlight) object).name)
                && ComparatorUtils.equals(this.condition, ((AbstractHighlight) object).condition);
    }
}
