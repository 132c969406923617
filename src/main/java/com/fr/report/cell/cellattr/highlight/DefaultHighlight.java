/*
 * Pairs the inherited name and condition with an ordered list of actions, so one rule can change
 * several aspects of a cell at once. The parent's eval decides whether the rule applies, and
 * action runs every action in insertion order on the same cell and calculator. The list belongs to
 * this object: clone copies each action, and XML keeps each action in a HighlightAction element
 * whose class attribute names the concrete type.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认高亮效果.
 * 具有合并条件的.
 */
public class DefaultHighlight extends AbstractHighlight {

    /**
     * Only addHighlightAction adds to it, so every entry is a HighlightAction, possibly null.
     */
    private List highlightActionList = new ArrayList();

    /**
     * 构造函数
     */
    public DefaultHighlight() {
        super();
    }

    /**
     * 加入高亮的动作
     *
     * @param ha 高亮的动作
     */
    public void addHighlightAction(HighlightAction ha) {
        this.highlightActionList.add(ha);
    }

    /**
     *  获取Action个数
     */
    public int actionCount() {
        return this.highlightActionList.size();
    }

    /**
     *  获取index的Action
     */
    public HighlightAction getHighlightAction(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to actionCount()-1.
        return (HighlightAction) this.highlightActionList.get(index);
    }

    /**
     *清空HighlightAction
     */
    public void removeActions() {
        this.highlightActionList.clear();
    }

    /**
     * 执行注册的事件
     *
     * @param ce 正在执行的CellElement需要调用这个接口进行处理的对象
     * @param c  用于传递使用的计算环境
     */
    public void action(CellElement ce, Calculator c) {
        // Actions run in list order, so later ones see the style changes that earlier ones made to
        // the same cell.
        int c_i, size = this.highlightActionList.size();

        for (c_i = 0; c_i < size; c_i++) {
            HighlightAction ha = this.getHighlightAction(c_i);
            ha.action(ce, c);
        }
    }

    /**
     * 分析关联的单元格
     */
    public void analyzeCorrelative(CalculatorProvider tbs, ExTool exTool, com.fr.stable.ColumnRow columnRow) {
        // The condition's references are analysed first, then those of each action, all with the
        // same position.
        super.analyzeCorrelative(tbs, exTool,columnRow);
        int c_i, size = this.highlightActionList.size();

        for (c_i = 0; c_i < size; c_i++) {
            this.getHighlightAction(c_i).analyzeCorrelative(tbs, exTool,columnRow);
        }
    }

    /**
     * 克隆.
     *
     * @throws CloneNotSupportedException 克隆异常
     * @return 克隆后的对象
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight dh = (DefaultHighlight) super.clone();

        List temp = new ArrayList();
        int c_i, size = this.actionCount();

        for (c_i = 0; c_i < size; c_i++) {
            temp.add(this.getHighlightAction(c_i).clone());
        }
        // The clone gets a new list of cloned actions, so adding or removing actions on either
        // copy leaves the other alone.
        dh.highlightActionList = temp;
        return dh;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("HighlightAction".equals(tagName)) {
                HighlightAction ha = ReportXMLUtils.readHighlightAction(reader);
                // An action that the utility returns as null is dropped.
                if (ha != null) {
                    this.addHighlightAction(ha);
                }
            }
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        int c_i, size = this.actionCount();

        for (c_i = 0; c_i < size; c_i++) {
            HighlightAction ha = this.getHighlightAction(c_i);
            writer.startTAG("HighlightAction");
            // The fully qualified class name is written with each action, followed by the action's
            // own child elements.
            writer.attr("class", ha.getClass().getName());
            ha.writeXML(writer);
            writer.end();
        }
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        // Adds the action list to the parent's name and condition check.
        return object instanceof DefaultHighlight && super.equals(object) &&
                ComparatorUtils.equals(this.highlightActionList, ((DefaultHighlight) object).highlightActionList);
    }
}
