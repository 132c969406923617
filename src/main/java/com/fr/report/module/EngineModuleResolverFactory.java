/*
 * Holds the process-wide, static lookups the report runtime consults: at most one template search
 * and an ordered list of reportlet generators. Callers register once during module startup and
 * later lookups read the same shared state. Formula execution is also routed here through
 * ScriptUtils.
 */
package com.fr.report.module;

import com.fr.base.Formula;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表运行时, 需要随环境变化的服务注册
 * 
 */
public class EngineModuleResolverFactory {
    private static TemplateWorkBookSearch templateWorkBookSearch = null;
    private static List reportletGeneratorList = new ArrayList();

    private EngineModuleResolverFactory(){ super(); }

    /**
     * 注册模板查找接口
     * @param tws 模板查找接口实例
     */
    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch tws) {
        // Replaces any earlier search; passing null makes searchTemplateWorkBook return the
        // original template again.
        templateWorkBookSearch = tws;
    }

    /**
     * 用注册的模板查找类查找模板, 未注册时返回原模板
     * @param tpl 原模板
     * @param parameterMap 参数map
     * @param sessionID 回话id
     * @return 查找结果
     */
    public static TemplateWorkBook searchTemplateWorkBook(TemplateWorkBook tpl, Map parameterMap, int sessionID) {
        if (templateWorkBookSearch == null) {
            return tpl;
        }
        return templateWorkBookSearch.search(tpl, parameterMap, sessionID);
    }

    /**
     * 注入公用服务器链接服务
     * @param generator   公用服务器链接服务
     */
    public static void registerReportletGenerator(ReportletGenerator generator) {
        // Duplicates are decided by List.contains, that is by equals; insertion order is kept and
        // becomes lookup order.
        if (reportletGeneratorList.contains(generator)) {
            return;
        }
        reportletGeneratorList.add(generator);
    }

    /**
     * 生成公用服务器链接服务
     * @param reportletName  服务器链接服务名
     * @return   Reportlet
     */
    public static Reportlet generateReportlet(String reportletName) {
        int size = reportletGeneratorList.size();
        for (int i = 0; i < size; i++) {
            // The first generator returning non-null wins; the result is null when the list is
            // empty or every generator returns null.
            Reportlet ret = ((ReportletGenerator) reportletGeneratorList.get(i)).generate(reportletName);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * 用计算器中的ColumnRow执行公式
     *
     * @param c       计算器
     * @param formula 公式
     * @return 执行的返回值
     */
    public static Object scriptExcute(Calculator c, Formula formula) {
        // The ColumnRow passed on is read from the calculator's attributes under the ColumnRow
        // class key.
        return ScriptUtils.executeNormalFormula(c, formula, (ColumnRow) c.getAttribute(ColumnRow.class));
    }

}
