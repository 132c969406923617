/*
 * An element-case (cell grid) block in a computed poly report. It adds bounds, name and layout
 * attributes to AbstractResultElementCase and pages itself through PolyECBlockPageGenerator.
 * Unlike the chart block, its effective size is measured from its cells rather than from its
 * bounds.
 */
package com.fr.report.poly;

import com.fr.page.ClippedPage;
import com.fr.page.ClippedPolyPage;
import com.fr.page.generator.PolyECBlockPageGenerator;
import com.fr.report.ReportHelper;
import com.fr.report.ResultReport;
import com.fr.report.elementcase.AbstractResultElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

public abstract class ResultECBlock extends AbstractResultElementCase implements ClippedPolyPage {

	protected UnitRectangle		bounds;
	
	protected String blockName;

	protected PolyBlockAttr blockAttr;

	public String getBlockName() {
		return blockName;
	}


	public void setBlockName(String blockName){
		this.blockName = blockName;
	}

	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}
	
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	public UnitRectangle getBounds(){
		return bounds;
	}

	public void setBounds(UnitRectangle bounds){
		this.bounds = bounds;
	}
	
	/**
	 * reportSettings must be non-null because its paper setting is passed to the generator.
	 */
	public ClippedPage createInnerClippedPage(ResultReport report, UnitRectangle pageBounds, ReportSettings reportSettings, UNIT  paperWidth, UNIT  paperHeight, int expandTimes, int executeState){
	    return new PolyECBlockPageGenerator(report, pageBounds, reportSettings.getPaperSetting(), paperWidth, paperHeight, expandTimes, executeState).generatePage(this);
	}
	
	public boolean isCells() {
		return true;
	}
	
	/**
	 * Sums the column widths through ReportHelper, so the result can differ from bounds.width. The
	 * same holds for height, which comes from the row heights.
	 */
	public UNIT getEffectiveWidth(){
		return ReportHelper.getTotalColumnWidth(this);
	}
	
	public UNIT getEffectiveHeight(){
		return ReportHelper.getTotalRowHeight(this);
	}

}
