/*
 * A chart block in a computed poly report. It holds its bounds, name, chart painter, layout
 * attributes and owning report, and it turns itself into a clipped page by handing itself to
 * PolyChartBlockPageGenerator. Its content is a chart, not a cell grid, so its effective width and
 * height are simply those of its bounds.
 */
package com.fr.report.poly;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.page.ClippedPage;
import com.fr.page.ClippedPolyPage;
import com.fr.page.generator.PolyChartBlockPageGenerator;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class ResultChartBlock implements ClippedPolyPage, ResultBlock {

	protected UnitRectangle bounds;
	
	protected String blockName;

	protected ChartPainter chartPainter;
	
	protected PolyBlockAttr blockAttr;
	
	private Report report;
	
	public ChartPainter getChartPainter() {
		return this.chartPainter;
	}

	public void setChartPainter(ChartPainter chartPainter){
		this.chartPainter = chartPainter;
	}

	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public String getBlockName() {
		return this.blockName;
	}

	public void setBlockName(String blockName){
		this.blockName = blockName;
	}

	/**
	 * Always false for charts, while ResultECBlock answers true, so callers can tell the two kinds
	 * of block apart without an instanceof check.
	 */
	public boolean isCells(){
		return false;
	}

	public UnitRectangle getBounds(){
		return bounds;
	}

	public void setBounds(UnitRectangle bounds){
		this.bounds = bounds;
	}
	
	public void readXML(XMLableReader reader){
		
	}
	
	public void writeXML(XMLPrintWriter writer){
		
	}
	
	public void writeCommonXML(XMLPrintWriter writer){
		
	}

	/**
	 * reportSettings must be non-null because its paper setting is read here. The generator
	 * receives this block and builds the page for it.
	 */
	public ClippedPage createInnerClippedPage(ResultReport report, UnitRectangle pageBounds, ReportSettings reportSettings, UNIT  paperWidth, UNIT  paperHeight, int expandTimes, int executeState){
	    return new PolyChartBlockPageGenerator(report, pageBounds, reportSettings.getPaperSetting(), paperWidth, paperHeight, expandTimes, executeState).generatePage(this);		    
	}
	
    /**
     * The cast means cloning only succeeds when the runtime object is a PageChartBlock. Bounds are
     * cloned so the copy can be resized or moved without changing this block. Other fields, such
     * as the painter and attributes, stay shared with the copy.
     */
    public Object clone() throws CloneNotSupportedException{
    	PageChartBlock resultChartBlock = (PageChartBlock)super.clone();
    	if(StringUtils.isNotEmpty(this.blockName)){
    		resultChartBlock.blockName = this.blockName;
    	}
    	
    	if(bounds != null){
    		 resultChartBlock.bounds = (UnitRectangle)bounds.clone();
    	}

     return resultChartBlock; 
    }
    
	/**
	 * Needs bounds to be set first; with null bounds this throws NullPointerException.
	 */
	public UNIT getEffectiveWidth(){
		return getBounds().width;
	}
	
	public UNIT getEffectiveHeight(){
		return getBounds().height;
	}
}
