/*
 * Keeps what a subclass needs to cut one poly-report block down to one page. That is the report,
 * the rectangle where the block meets the page, the paper setting, how much is cut off on the left
 * and top, and the page's grid column and row.
 */
package com.fr.page.generator;

import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/*
 * 此类用于ResultPolyBlock的分割。
 */
public abstract class PolyBlockPageGenerator {
	
	protected ResultReport 		source_report;
	
	protected UnitRectangle 	intersect;			//交集位置
	
	protected PaperSetting 		paperSetting;		//页面设置，重点是paperSize
	
	protected UNIT             	offsetX;			//该页面左切掉的宽度
	
	protected UNIT             	offsetY;			//该页面上切掉的高度
	
	protected int x;		// 列下标
	
	protected int y;		// 行下标
	
	public PolyBlockPageGenerator(ResultReport source_report, UnitRectangle intersect, PaperSetting paperSetting,
								  UNIT offsetX, UNIT offsetY, int x, int y){
		this.source_report = source_report;
		this.intersect  = intersect;
		this.paperSetting = paperSetting;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.x = x;
		this.y = y;
	}
}
