/*
 * Report block for a detail widget that stores the widget and session id and, when the report
 * engine asks for a calculator, supplies a CubeDetailExecutor built from them along with the block
 * and parameters.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.general.ComparatorUtils;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AbstractPolyECBlock;

import java.util.Map;

public class PolyCubeDetailECBlock extends AbstractPolyECBlock {
    private static final long serialVersionUID = -7295150813914967051L;

    private BIDetailWidget widget;

    private String sessionID;

    public PolyCubeDetailECBlock(BIDetailWidget widget, String sessionID) {
        this.widget = widget;
        this.sessionID = sessionID;
    }
    /**
     * 创建明细块的计算对象
     * @param tr 报表
     * @param bl 要计算的块
     * @param params 参数
     * @param sheetExecuter 执行器
     * @return 计算对象
     */
    protected DataSourceCalculator createSheetExecuter(TemplateReport tr, AbstractPolyECBlock bl, Map params, PolySheetExecuter sheetExecuter) {
        return new CubeDetailExecutor(tr, widget, sessionID, bl, params);
    }


    /**
     * Equality needs superclass equality, the same block type and an equal widget by
     * ComparatorUtils; the session id is not compared.
     */
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof PolyCubeDetailECBlock &&
                ComparatorUtils.equals(widget, ((PolyCubeDetailECBlock)obj).widget) ;
    }
}
