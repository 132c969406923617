/*
 * Splits a poly report into a grid of paper-sized pages and fills each page with the parts of the
 * report's blocks that fall on it. dealWithPageInforByPaperSize fills the x and y cut-position
 * lists and sets pageCount. generatePages reads those lists, so they must be filled first. It
 * walks the grid cells in the configured order, and createGroupPages adds an inner clipped page
 * from every block whose bounds meet the cell.
 */
package com.fr.page.generator;

import com.fr.base.FRContext;
import com.fr.page.ClippedPolyPage;
import com.fr.page.PG;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ReportHelper;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITDimension;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.List;

public class PolyReportPageGenerator extends PG {

	private AbstractResPolyReport   result_report;

	/**
	 * Cut positions one page size apart starting at zero; each consecutive pair bounds one page
	 * column, or one page row in the Y list.
	 */
	private List pageXLocationList = new ArrayList();

	private List pageYLocationList = new ArrayList();

	
	public PolyReportPageGenerator(AbstractResPolyReport result_report, PaperSetting paperSetting){
		super(result_report, paperSetting);
		this.result_report = result_report;
	}
	
	/*
	 * 按纸张大小计算各页在水平和竖直方向上的切割位置。
	 */
	protected void dealWithPageInforByPaperSize (UNIT pageHeight, UNIT pageWidth) {
		UNITDimension occupied_area = ReportHelper.calculateOccupiedArea(result_report);
		UNIT loop_length = occupied_area.width;
		UNIT current_X = UNIT.ZERO;
		pageXLocationList.add(current_X);
		
		// The loop adds a page width until the remaining length is no longer positive, so the last
		// cut may pass the occupied edge. Example: width 250 and page width 100 leave 150, 50 and
		// then -50, giving cuts 0, 100, 200 and 300, which make three page columns. A zero width
		// leaves only 0 and no columns.
		while(loop_length.more_than_zero()){
			loop_length = loop_length.subtract(pageWidth);
			current_X = current_X.add(pageWidth);
			pageXLocationList.add(current_X);
		}


		loop_length = occupied_area.height;
		UNIT current_Y = UNIT.ZERO;
		pageYLocationList.add(current_Y);
		
		while(loop_length.more_than_zero()){
			loop_length = loop_length.subtract(pageHeight);
			current_Y = current_Y.add(pageHeight);
			pageYLocationList.add(current_Y);
		}
		// Each axis has one page fewer than it has cut positions.
		pageCount = (pageXLocationList.size() - 1) * (pageYLocationList.size() - 1);

	}


   protected void generatePages () {
   	int i = 0;
   	// Order 0 goes down each page column before moving right, and any other value goes across each
   	// row first. i numbers the pages in that order.
   	switch(reportSettings.getPageOrder()) {
		   case 0 : {
			   //按先上下再左右的顺序分页.
			   int msx = pageXLocationList.size();
			   for(int x = 1; x < msx; x++) {

				   UNIT xDownLocation = (UNIT)pageXLocationList.get(x - 1);
				   UNIT xUpLocation = (UNIT)pageXLocationList.get(x);
				   int msy = pageYLocationList.size();
				   for(int y = 1; y < msy; y++) {
					   UNIT yDownLocation = (UNIT)pageYLocationList.get(y - 1);
					   UNIT yUpLocation = (UNIT)pageYLocationList.get(y);
					   UnitRectangle currentRect = new UnitRectangle(xDownLocation, yDownLocation,
									   xUpLocation.subtract(xDownLocation), yUpLocation.subtract(yDownLocation));

					   // x - 1 and y - 1 are the zero-based grid column and row.
					   addReportPage2List(createGroupPages(currentRect, x - 1, y - 1), i);
					   i++;
				   }
			   }
	
			   break;
		   }
			default: {
			  int msy = pageYLocationList.size();
			  for(int y = 1; y < msy; y++) {
			      
				  UNIT yDownLocation = (UNIT)pageYLocationList.get(y - 1);
				  UNIT yUpLocation = (UNIT)pageYLocationList.get(y);
				  int msx = pageXLocationList.size();
				  for(int x = 1; x < msx; x++) {
					  
					  UNIT xDownLocation = (UNIT)pageXLocationList.get(x - 1);
					  UNIT xUpLocation = (UNIT)pageXLocationList.get(x);
					  UnitRectangle currentRect = new UnitRectangle(xDownLocation, yDownLocation, 
									  xUpLocation.subtract(xDownLocation), yUpLocation.subtract(yDownLocation));
					  
					  addReportPage2List(createGroupPages(currentRect, x - 1, y - 1), i);
					  i++;
				  }
			  }
			  break;
			}
		}
   }
  
   /**
    * 针对指定的区域形成页面.
    * @param currentRect 区域.
    * @return 返回页面( ReportPage ), 复制报表设置失败时返回null.
    */
   private ReportPage createGroupPages (UnitRectangle currentRect, int x, int y) {
   	   ReportSettings rs = null;
	   try {
	   	  // Each page gets its own clone of the report settings, carrying the generator's paper
	   	  // setting.
	   	  rs = (ReportSettings)reportSettings.clone();
	   	  rs.setPaperSetting(paperSetting);
	   } catch(CloneNotSupportedException e) {
		   FRContext.getLogger().error(e.getMessage(), e);
		   return null;
	   }
	   ReportPage halfPage = new ReportPage(result_report, pageCount, 0, 0, rs);
	   int blockcount = this.result_report.getBlockCount();
	   for(int i = 0; i < blockcount; i++) {
		   //默认都是裁剪得到的.
		   ClippedPolyPage clippedPage = this.result_report.getClippedPolyBlock(i);
		   UnitRectangle intersect = clippedPage.getBounds();
		   // Offsets place the overlap relative to the page's top-left corner. Example: a page at
		   // x 200 and an overlap starting at 230 give offsetX 30.
		   if(currentRect.intersects(intersect)) {
			   UnitRectangle intersection = currentRect.intersection(intersect);
			   FU offsetX = intersection.x.subtract(currentRect.x);
			   FU offsetY = intersection.y.subtract(currentRect.y);
			   halfPage.addClippedPage(clippedPage.createInnerClippedPage(result_report, intersection, this.reportSettings, offsetX, offsetY, x, y));
		   }
	   }
	  
	   return halfPage;
   }

}
