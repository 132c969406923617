/*
 * Template chart block for a BI chart widget that creates a CubeChartExecutor for each execution,
 * carrying its widget and session ID.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.bi.report.widget.ChartWidget;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.PolyChartBlock;

import java.util.Collections;
import java.util.Map;

public class PolyCubeChartBlock extends PolyChartBlock{

	private static final long serialVersionUID = -4978104545167751898L;

	private ChartWidget widget;
	
	private String sessionID;
	
	public PolyCubeChartBlock(ChartWidget widget, String sessionID) {
		this.widget = widget;
		this.sessionID = sessionID;
	}

    /**
     * Each call executes a clone of this block rather than the template itself. A clone failure is
     * rethrown unchecked, and a null parameterMap becomes an empty map.
     */
    public DataSourceCalculator createExecuter(TemplateReport report, Map parameterMap, PolySheetExecuter executer){
        PolyCubeChartBlock chart;
        try {
            chart = (PolyCubeChartBlock) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        if(parameterMap == null){
            parameterMap = Collections.EMPTY_MAP;
        }
        return new CubeChartExecutor(report, chart, widget, sessionID, parameterMap, executer);
    }
}
