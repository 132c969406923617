/*
 * Lays a whole result report out on a single sheet: one page that holds every element case uncut,
 * with a paper size computed to fit them all. The constructor fixes the total page count at 1 and
 * the position at 0,0. It then adds one clipped page per element case, each covering all rows and
 * columns from the top-left corner with the paper setting computed below.
 */
package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.base.PaperSize;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ReportHelper;
import com.fr.report.ResultReport;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

public class SheetPage extends ReportPage {
	
	public SheetPage(ResultReport report){
		super(report, 1, 0, 0);
		
		initClippedPages();
	}

	private void initClippedPages(){
		Iterator it = source_report.iteratorOfElementCase();
		while(it.hasNext()){
			ResultElementCase rec = (ResultElementCase)it.next();
			FU paperTop = UNIT.ZERO;
			FU paperLeft = UNIT.ZERO;

			ClippedReportPage crp = new FormClippedReportPage(source_report, rec, 1,
					calculatePaperSettingInOnlyOnePage(), new FT[] { new FT(0, rec.getRowCount()) }, 
					new FT[] { new FT(0, rec.getColumnCount()) }, 
					paperLeft, paperTop, 0, 0);
			addClippedPage(crp);
		}
	}

	/**
	 * Width is the largest case width and height the largest case height in 96-dpi pixels, so the
	 * cases overlap at the origin rather than being stacked. A case's width is its summed column
	 * widths, at least 1 pixel, widened to cover its float elements. Margins are then added to
	 * both sizes, and header and footer heights to the height.
	 */
	private PaperSetting calculatePaperSettingInOnlyOnePage(){
		PaperSetting ps = null;
		PaperSize paperSize = new PaperSize(MM.ZERO, MM.ZERO);

		int wSum = 0, hSum = 0;

		Iterator it = source_report.iteratorOfElementCase();
		while(it.hasNext()){
			ResultElementCase rec = (ResultElementCase)it.next();
			DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(rec);
			DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(rec);

			int w = Math.max(columnWidthList.getRangeValueFromZero(rec.getColumnCount()).toPixI(96), 1);
			int h = Math.max(rowHeightList.getRangeValueFromZero(rec.getRowCount()).toPixI(96), 1);

			Iterator fi = rec.floatIterator();
			while (fi.hasNext()) {
				FloatElement fe = (FloatElement) fi.next();

				// Float positions are cut to whole pixels and sizes get one extra pixel, so a
				// float at left 250 with width 99.6 reaches 250 + 99 + 1 = 350.
				int left = (int) fe.getLeftDistance().toPixF(96);
				int top = (int) fe.getTopDistance().toPixF(96);
				int width = (int) (fe.getWidth().toPixF(96)) + 1;
				int height = (int) (fe.getHeight().toPixF(96)) + 1;

				w = Math.max(w, left + width);
				h = Math.max(h, top + height);
			}

			// Both offsets are zero, so these additions leave w and h unchanged.
			FU offsetX = UNIT.ZERO, offsetY = UNIT.ZERO;
			w += offsetX.toPixI(96);
			h += offsetY.toPixI(96);

			wSum = Math.max(wSum, w);
			hSum = Math.max(hSum, h);
		}
		// The report's paper setting supplies the margins and is given the new paper size.
		ps = source_report.getReportSettings().getPaperSetting();
		paperSize.setWidth(FU.valueOfPix(wSum, 96).add(ps.getMargin().getLeft()).add(ps.getMargin().getRight()));
		paperSize.setHeight(FU.valueOfPix(hSum, 96).add(ps.getMargin().getTop()).add(ps.getMargin().getBottom()).add(source_report.getReportSettings().getHeaderHeight()).add(source_report.getReportSettings().getFooterHeight()));

		ps.setPaperSize(paperSize);
		return ps;
	}
}
