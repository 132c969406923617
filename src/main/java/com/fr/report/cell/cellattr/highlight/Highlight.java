package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Nameable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 高亮(Highlight)
 */
public interface Highlight extends Nameable, XMLable {
    /**
     * Element name for a highlight. eval decides whether the condition holds for a cell, and
     * action applies the effects; the two are separate calls.
     */
    String XML_TAG = "Highlight";

    /**
     * 返回判断是否为真.
     *
     * @param ce CellElement.
     * @param c  用于传递使用的计算环境
     * @return 判断是否为真.
     */
    boolean eval(CellElement ce, Calculator c);

    /**
     * 分析关联的单元格
     */
    void analyzeCorrelative(CalculatorProvider tbs, ExTool exTool, com.fr.stable.ColumnRow columnRow);

    /**
     * 执行注册的事件
     *
     * @param ce 正在执行的CellElement需要调用这个接口进行处理的对象
     * @param c  用于传递使用的计算环境
     */
    void action(CellElement ce, Calculator c);
}
