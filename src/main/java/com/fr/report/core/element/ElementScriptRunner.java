/*
 * Evaluates formulas inside hyperlink and widget-listener JavaScript, either for every float
 * element of a result case or for one cell. Before each element's scripts run, a
 * CurrentValueNameSpace holding that element's value is pushed onto the calculator, and it is
 * removed afterwards. Script formulas take their position from the calculator's ColumnRow
 * attribute.
 */
package com.fr.report.core.element;

import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ElementScriptRunner {

    /*
     * 运行超级链接公式
     */
    public static void runHyperlinkScripts(ResultElementCase newly, Calculator c) {
        Iterator it = newly.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();

            // Float elements do not set the ColumnRow attribute, so their scripts see whichever
            // position was last stored on the calculator.
            CurrentValueNameSpace cvns = new CurrentValueNameSpace(fe.getValue());
            c.pushNameSpace(cvns);
            if (fe.getNameHyperlinkGroup() != null) {
                NameJavaScriptGroup nt = fe.getNameHyperlinkGroup();
                for (int j = 0; j < nt.size(); j++) {
                    JavaScript js = nt.getNameHyperlink(j).getJavaScript();
                    // A hyperlink without a script is skipped.
                    if (js == null) {
                        continue;
                    }
                    ScriptUtils.dealJavaScriptFormula(js, c, (ColumnRow) c.getAttribute(ColumnRow.class));
                }
            }

            // The namespace is removed after each element so that the next element's formulas do
            // not resolve against this value.
            c.removeNameSpace(cvns);
        }
    }

    /*
     * 运行单元格的超级链接及控件脚本
     */
    public static void runElementScripts(CellElement ce, Calculator c, boolean shouldDealWidget, boolean isAllowEdit) {
        NameJavaScriptGroup nt = ce.getNameHyperlinkGroup();
        // With no hyperlinks and no widget work, the method returns before the calculator's
        // position is changed.
        if (nt == null && !shouldDealWidget) {
            return;
        }
        // 设置当前单元格
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // The attribute is not cleared on exit, so later calls that read it, including float runs,
        // see this position.
        c.setAttribute(ColumnRow.class, cr);

        /**
         * 得到CellElement的值
         * 使用CurrentValueNameSpace,对应表达式$$$单元格的解析
         */
        CurrentValueNameSpace cvns = new CurrentValueNameSpace(ce.getValue());
        c.pushNameSpace(cvns);
        if (nt != null) {
            for (int j = 0; j < nt.size(); j++) {
                JavaScript js = nt.getNameHyperlink(j).getJavaScript();
                if (js == null) {
                    continue;
                }
                ScriptUtils.dealJavaScriptFormula(js, c, (ColumnRow) c.getAttribute(ColumnRow.class));
            }
        }
        if (shouldDealWidget) {
            // 控件脚本,且解决dictionaryContainer
            Widget w = ((WidgetAttrElem) ce).getWidget();
            if (w != null) {
                // 解决脚本
                if (isAllowEdit || !w.isEditor()) {
                    if (w.getListenerSize() > 0) {
                        int ulSize = w.getListenerSize();
                        for (int i = 0; i < ulSize; i++) {
                            JavaScript js = w.getListener(i).getAction();
                            if (js == null) {
                                continue;
                            }
                            ScriptUtils.dealJavaScriptFormula(js, c, (ColumnRow) c.getAttribute(ColumnRow.class));
                        }
                    }
                }
                // 解决依赖关系
                if (w instanceof DictionaryContainer) {
                    DictionaryContainer dc = (DictionaryContainer) w;
                    String[] dps = dc.dependence(c);
                    if (dps != null && dps.length > 0) {
                        Map<String, Object> dpv = new HashMap<String, Object>();
                        for (int i = 0; i < dps.length; i++) {
                            ColumnRow crTmp = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                            // A leading $ is stripped for evaluation but kept in the map key. For
                            // example, "$A1" is evaluated as "A1" and stored under "$A1", at the
                            // cell's own position.
                            Object value = c.exStatement(crTmp, dps[i].startsWith("$") ? dps[i].substring(1) : dps[i]);
                            dpv.put(dps[i], value);
                        }
                        // The map is set only when at least one dependence exists, so an earlier
                        // map stays on the widget otherwise.
                        dc.setDependenceMap(dpv);
                    }
                }
            }
        }
        c.removeNameSpace(cvns);
    }
}
