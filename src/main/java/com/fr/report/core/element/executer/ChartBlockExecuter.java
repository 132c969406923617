/*
 * Computes one chart block in two steps that must run in order. execute4Expand registers the
 * blocks the chart's formulas depend on and adds the report and cell-reference namespace to the
 * calculator. execute4Poly then evaluates the chart's formulas, builds a page or analysis chart
 * block and copies the template block's attributes into it. release then nulls the calculator,
 * template and sheet executer, so an instance serves one run only.
 */
package com.fr.report.core.element.executer;

import com.fr.base.FRContext;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.general.Inter;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.element.CellReferenceNameSpace;
import com.fr.report.core.element.ParameterNameSpace;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PageChartBlock;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;

/**
 * 处理图表块的任务
 */
public class ChartBlockExecuter extends DataSourceCalculator {
	protected PolyChartBlock tplBlock;
	protected PolySheetExecuter bsExecuter;
	protected String reportName;
	private TemplateReport report;

	public ChartBlockExecuter(TemplateReport templateReport, PolyChartBlock pcb, Map parameters, PolySheetExecuter bs) {
		super(parameters);
		// Finds this report's name by identity among the workbook's reports. If it is not found,
		// the report's hash code as text is used instead, so chart IDs still differ per report.
		int count = templateReport.getBook().getReportCount();
		for (int i = 0; i < count; i++) {
			if (templateReport.getBook().getReport(i) == templateReport) {
				reportName = templateReport.getBook().getReportName(i);
				break;
			}
		}
		
		if (reportName == null) {
			reportName = "" + templateReport.hashCode();
		}
		this.report = templateReport;
		tplBlock = pcb;
		bsExecuter = bs;
		calculator = Calculator.createCalculator();
		// The class objects used as attribute keys are loaded once and cached in static fields, so
		// later executers skip Class.forName.
		calculator.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass, templateReport.getBook());
		calculator.pushNameSpace(ParameterNameSpace.ofMap(parameters));
	}

	/**
	 * 登记块之间的依赖并准备计算环境，返回开始时间。
	 */
	public long execute4Expand(int bs) {
		long start = System.currentTimeMillis();
		List byDependBlockNames = tplBlock.getChartCollection().buidExecuteSequenceList(calculator);
		// Dependencies are recorded only when a sheet executer was supplied and the chart names
		// other blocks.
		if (byDependBlockNames != null && bsExecuter != null) {
			bsExecuter.markDependencies(byDependBlockNames, this);
		}
		calculator.setAttribute(reportClass == null ? (reportClass = loadClass("com.fr.report.Report")) : reportClass, report);
		// The namespace pushed here lets the chart's formulas resolve cell references within this
		// report; it must be in place before execute4Poly evaluates them.
		ReportElementContext ctx = new ReportElementContext(this.report, null, parameterMap, bsExecuter);
		calculator.pushNameSpace(new CellReferenceNameSpace(ctx));
		return start;
	}

	/**
	 * 生成结果图表块，模式0为分页，3为分析。
	 */
	public ResultBlock execute4Poly(int mode, long start) {
        ChartCollection chartCollection = tplBlock.getChartCollection();
        chartCollection.dealFormula(calculator);
		ChartPainter chartPainter = chartCollection.createChartPainterWithCC(calculator, 300, 400);
		// The ID joins report name and block name; for example, report Sheet1 and block chart1
		// give Sheet1chart1.
		chartPainter.setID(reportName + tplBlock.getBlockName());
		ResultChartBlock chartBlock = null;
		// Mode 0 is paged and 3 is analysis, matching getReportType of the page and analysis
		// executers; any other mode leaves chartBlock null.
		if (mode == 0) {
			chartBlock = new PageChartBlock(chartPainter);
		} else if (mode == 3) {
			chartBlock = createAnalyChartBlock(chartPainter);
		}
		try {
			tplBlock.cloneWidthoutCC(chartBlock);
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		//释放资源，并将生成的结果报表块返回
        release(start);
		return chartBlock;
	}

	/**
	 * Subclasses can override this to produce a different analysis chart block type.
	 */
	protected AnalyChartBlock createAnalyChartBlock(ChartPainter chartPainter) {
		return new AnalyChartBlock(chartPainter);
	}
	
	/**
	 * Elapsed time is measured from start, the value execute4Expand returned, and logged at info
	 * level.
	 */
	protected void release(long start) {
		//释放资源
		releaseTableData();
		tplBlock = null;
		calculator = null;
		parameterMap = null;
		bsExecuter = null;
		//记录耗用时间
        long now = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t" + Inter.getLocText("INFO-Time_Taken") + ":" + (now-start) + "ms!");
	}

    static Class tableDataSourceClass;
	static Class reportClass;
    
	/**
	 * A missing class becomes a NoClassDefFoundError whose cause is the original exception.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
}
