/*
 * Runs every block of a poly sheet and assembles the result as either a paged or an analysis
 * sheet. The constructor indexes the blocks by name and sizes the scheduler's per-block state,
 * dependency and timing lists. A build call then installs a PageExecuter or AnalyExecuter,
 * executeBlocks creates one calculator per block and lets the inherited scheduler run them, and
 * the report executer collects each result by block index. The executer field is set only during a
 * build call, so the run methods and getResultElementCase rely on being called inside one.
 */
package com.fr.report.core.element.executer;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.expand.ExpandScheduler;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 管理聚合报表Sheet的分页和分析两种报表的计算。
 */
public class PolySheetExecuter extends ExpandScheduler {
	protected PolyWorkSheet sheet; //对应的Sheet
	protected ReportExecuter executer; //Page或分析报表执行器

	public PolySheetExecuter(PolyWorkSheet ws, Map parameters) {
		// With a null sheet, the per-block lists are not created here and both build methods
		// return null.
		if (ws != null) {
			int forecastCapacity = ws.getBlockCount();
			reports = new ListMap(forecastCapacity);
			states = new IntList(forecastCapacity);
			elementCases = new ArrayList(forecastCapacity);
			dependencies = new ArrayList(forecastCapacity);
			expandTimes = new ArrayList(forecastCapacity);
			
			// Each block starts in state 0, with no calculator and no expand time. It gets a
			// dependency row sized to the block count; for example, three blocks give three int[3]
			// rows.
			for (int i = 0; i < forecastCapacity; i++) {
				TemplateBlock templateBlock = (TemplateBlock) ws.getBlock(i);
				reports.put(templateBlock.getBlockName(), templateBlock);
				
				states.add(0);
				elementCases.add(null);
				dependencies.add(new int[forecastCapacity]);
				expandTimes.add(null);
			}
		}
		sheet = ws;
		this.parameters = parameters;
	}

	/**
     * 创建分页报表。
     */
    public PagePolySheet buildPageSheet() {
        if(sheet == null)
        	return null;
        this.executer = new PageExecuter(sheet, parameters);
        executeBlocks();
        // The finally block clears executer even if buildReport throws, so every build starts with
        // a fresh report executer.
        try {
        	return (PagePolySheet) executer.buildReport();
        } finally {
        	executer = null;
        }
    }
    
    /**
     * 创建分析报表。
     */
    public AnalyPolySheet buildAnalySheet() {
        if(sheet == null)
        	return null;
        this.executer = new AnalyExecuter(sheet, parameters);
        executeBlocks();
        //得到最终的结果报表
        try {
        	return (AnalyPolySheet)executer.buildReport();
        } finally {
        	executer = null;
        }
    }
    
	/**
	 * 为各个块创建执行器，并依次执行。
	 */
    protected void executeBlocks(){
        int taskCount = reports.size();
        
        for(int i=0; i<taskCount; i++){
            TemplateBlock template = (TemplateBlock)reports.getByIndex(i);
            this.currentIndex = i;
            DataSourceCalculator bdCalc = null;
            // Chart blocks, and all blocks in a sheet with cross-block formulas, receive this
            // sheet executer so their calculators can register dependencies on other blocks; all
            // other blocks get null.
            if(hasCrossBlockFormula() || template instanceof PolyChartBlock){
                //create with reference to sheet
            	bdCalc = executer.createExecuter(template, this);
            } else {
            	bdCalc = executer.createExecuter(template, null);
            }
            this.elementCases.set(currentIndex, bdCalc);
        }

        // findNextPending and expandTask come from the scheduler; blocks run in the order it
        // selects until none remain pending.
        while(findNextPending()){
            expandTask(getCurrentTask());
        }
    }
    
    protected long computeExpandTime(DataSourceCalculator task){
        // For chart blocks, the returned value is the start time that execute4Poly later uses to
        // log elapsed time.
        return task.execute4Expand(executer.getReportType());
    }
    
    protected void runECReport(DataSourceCalculator task, long complexity){
        // The result is stored at currentIndex, so currentIndex must name the task being run.
        executer.setResultBlock(currentIndex, task.execute4Poly(executer.getReportType(), complexity));
    }
    
    protected void runDeferredReport(int taskIndex){
    	// Deferred tasks reuse the calculator created in executeBlocks and the expand time
    	// recorded for that index, which must be a Long.
    	DataSourceCalculator task = (DataSourceCalculator)elementCases.get(taskIndex);
    	executer.setResultBlock(taskIndex, task.execute4Poly(executer.getReportType(), ((Long)expandTimes.get(taskIndex)).longValue()));
    }
    
	protected String getSheetName2(List byDependBlockNames, int currentIndex){
        // The list must hold BlockIntervalLiteral entries; the index picks which block name is
        // returned.
        BlockIntervalLiteral biLit = (BlockIntervalLiteral)byDependBlockNames.get(currentIndex);
        return biLit.getBlockName();
    }
    
    protected DataSourceCalculator getCurrentTask(){
        return (DataSourceCalculator)elementCases.get(currentIndex);
    }
	/**
	 * The argument is a block index; blocks that are not cell blocks, such as charts, give null.
	 */
	public TemplateElementCase getTemplateElementCase(int taskCount) {
		TemplateBlock template = (TemplateBlock)reports.getByIndex(taskCount);
		return template.isCells() ? (TemplateElementCase)template : null;
	}
	
	/**
	 * 判断该Sheet中是否有跨块引用的公式
	 */
	public boolean hasCrossBlockFormula(){
		int taskCount = reports.size();
		// With zero or one block there is nothing to reference across blocks, so false is returned
		// without parsing any formula.
		if(taskCount <= 1){
			return false;
		}
		
		boolean hasCrossBlockFormula = false;
		Iterator it;
        // One list collects hits from all formulas, and any parsed formula that adds a block
        // interval literal makes the result true.
        ArrayList byDependBlockNames = new ArrayList();
        for(int i=0; i<taskCount; i++){
        	Calculator calculator;
        	TemplateElementCase tplEC = getTemplateElementCase(i);
        	if(tplEC == null)
        		continue;
        	it = tplEC.cellIterator();
        	while(it.hasNext()){
        		TemplateCellElement tplCell = (TemplateCellElement)it.next();
        		if(tplCell == null) {
        			continue;
        		}
        		Object value = tplCell.getValue();
        		if(value instanceof Formula){
        			try{
            			calculator = Calculator.createCalculator();
                    	calculator.parse(((Formula)value).getContent()).trav4HuntBIL(byDependBlockNames);
                    	if(byDependBlockNames.size() > 0){
                    		hasCrossBlockFormula = true;
	            			// break leaves only the inner cell loop; later blocks are still
	            			// scanned, but the result stays true.
	            			break;
                    	}
	            		
        			}catch (ANTLRException e1) {
        				// A formula that fails to parse is logged and treated as having no
        				// cross-block reference.
        				FRContext.getLogger().error(e1.getMessage(), e1);
        			}
        		}
        	}
        }
		return hasCrossBlockFormula;
	}
	
	public ResultElementCase getResultElementCase(int taskCount) {
		// Reads the running executer's block list, so it works only during a build; result blocks
		// that are not cell blocks give null.
		ResultBlock resultBlock = (ResultBlock)executer.blocks.get(taskCount);
		return resultBlock.isCells() ? (ResultElementCase)resultBlock : null;
	}
}
