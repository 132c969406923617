/*
 * Gives highlight actions a default that reports no correlated cells, a shallow clone, and an
 * equals that accepts any object, leaving subclasses to narrow equality with their own type and
 * field checks.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * 实现HighlightAction
 */
public abstract class AbstractHighlightAction implements HighlightAction {
    /**
     * 分析关联的单元格
     */
    public void analyzeCorrelative(CalculatorProvider tbs, ExTool exTool, ColumnRow columnRow) {
    }


    /**
     * 克隆一个对象
     *
     * @throws CloneNotSupportedException 不支持Clone异常
     * @return 克隆的新对象
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {

        return true;
    }
}
