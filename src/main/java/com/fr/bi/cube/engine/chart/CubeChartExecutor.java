/*
 * Runs a BI chart block. Before the inherited poly execution, it rebuilds the chart's table data
 * from the widget's chart setting, dimensions, targets, target binding and filter map, using
 * design-session info looked up by the stored session ID. PolyCubeChartBlock.createExecuter builds
 * it from a cloned block, and its analysed blocks are BIPolyAnalyChartBlock instances.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.poly.BIPolyAnalyChartBlock;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.element.executer.ChartBlockExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PolyChartBlock;
import com.fr.web.core.service.SessionDealWith;

import java.util.Map;

/**
 * BI图表块的运算器，执行前按控件设置生成图表数据
 */
public class CubeChartExecutor extends ChartBlockExecuter {
    private static final long serialVersionUID = -8188108711134007280L;
    /**
     * Supplies the chart setting, filters, dimensions and targets on each execute4Poly call. The
     * session ID is resolved at execution time, not at construction.
     */
    private ChartWidget widget;
    private String sessionID;

    public CubeChartExecutor(TemplateReport template, PolyChartBlock tplBlock, ChartWidget widget, String sessionID,
                             Map parameterMap,
                             PolySheetExecuter polySheetExecuter) {
        super(template, tplBlock, parameterMap, polySheetExecuter);
        this.widget = widget;
        this.sessionID = sessionID;
    }

    @Override
    public ResultBlock execute4Poly(int width, long blockOffsetTorect) {
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if(sessionIDInfor == null){
        	return null;
        }
        BIChartSetting chartWidget = widget.getChartSetting();
        Map parameterMap = widget.getFilterMap();
        BITargetBind targetBind = widget.getTargetBind();
        BIDimension[] dimensions = widget.getDimensions();
        BISumaryTarget[] targets = widget.getTargets();
        // The filter definition must be a TableDataDefinition or null; any other type fails this
        // cast with ClassCastException.
        TableDataDefinition def = (TableDataDefinition) tplBlock.getChartCollection().getFilterDefinition();
        if (def!= null && chartWidget != null){
            def.setTableData(chartWidget.createTableData(dimensions, targets, parameterMap, targetBind, sessionIDInfor));
        }
        return super.execute4Poly(width, blockOffsetTorect);
    }

    @Override
    protected AnalyChartBlock createAnalyChartBlock(ChartPainter painter) {
        return new BIPolyAnalyChartBlock(painter);
    }
    
    @Override
    protected void release(long timeOffest){
    	super.release(timeOffest);
    }
}
