/*
 * Applies a style change to a cell, its whole row or its whole column, depending on an integer
 * scope. action picks the cells, passes each one's style to the subclass's modStyle and stores the
 * returned style back on that cell. The row and column cases need the ElementCase that the caller
 * has put into the calculator; without it they do nothing. Scope is the only state kept here, and
 * it is written to XML only when it is not 0.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 实现HighlightAction
 */
public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction {
    //当前的缺省作用域
    private int scope = 0;

    public AbstractStyleHighlightAction() {
        super();
    }

    public AbstractStyleHighlightAction(int scope) {
        super();
        this.scope = scope;
    }

    /**
     * Return the highlightScope.
     *
     * @return the HighlightScope.
     */
    public int getScope() {
        return this.scope;
    }

    /**
     * Set the scope.
     *
     * @param scope int value.
     */
    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * 执行注册的事件
     *
     * @param ce 正在执行的CellElement需要调用这个接口进行处理的对象
     * @param c  用于传递使用的计算环境
     */
    public void action(CellElement ce, Calculator c) {
        if (ce == null) {
            return;
        }
        // Get element case

        ElementCase ec = (ElementCase) c.getAttribute(ElementCase.class);
        // Scope 1 spans the cell's row, 2 its column, and any other value, including the default
        // 0, only the cell itself.
        switch (this.scope) {
            // Row
            case 1:
                if (ec == null) {
                    return;
                }
                // Every cell the ElementCase returns for that row is restyled, the triggering cell
                // included, each from its own current style.
                Iterator ceIt = ec.getRow(ce.getRow());
                while (ceIt.hasNext()) {
                    CellElement temp = (CellElement) ceIt.next();
                    applyModification(temp);
                }
                break;
            // Column
            case 2:
                if (ec == null) {
                    return;
                }
                ceIt = ec.getColumn(ce.getColumn());
                while (ceIt.hasNext()) {
                    CellElement temp = (CellElement) ceIt.next();
                    applyModification(temp);
                }
                break;
            // Cell
            default:
                applyModification(ce);
        }

    }

    /**
     * Null entries from the row or column iterator are skipped.
     */
    private void applyModification(CellElement ce) {
        if (ce == null) {
            return;
        }
        Style style = ce.getStyle();
        style = modStyle(ce.getStyle());
        ce.setStyle(style);
    }

    /**
     * 修改Style
     *
     * @param style 待修改的格式对象
     * @return 修改后的格式对象
     */
    protected abstract Style modStyle(Style style);

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        // super.equals is always true, so equality rests on the type check and the scope.
        return object instanceof AbstractStyleHighlightAction && super.equals(object) &&
                (this.scope == ((AbstractStyleHighlightAction) object).scope);
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Scope".equals(tagName)) {
                setScope(reader.getAttrAsInt("val", 0));
            }
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Scope 0 is omitted, matching the default that readXML uses when the Scope element is
        // absent.
        if (this.getScope() != 0) {
            writer.startTAG("Scope").attr("val", this.getScope()).end();
        }
    }
}
