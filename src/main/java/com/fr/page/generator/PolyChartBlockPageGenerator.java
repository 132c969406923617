/*
 * Builds the page piece for a chart block by passing the block, the overlap rectangle, the left
 * and top offsets and the grid position straight to ClippedChartPage, with no per-column or
 * per-row trimming.
 */
package com.fr.page.generator;

import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

public class PolyChartBlockPageGenerator extends PolyBlockPageGenerator{

	public PolyChartBlockPageGenerator(ResultReport source_report,
			UnitRectangle intersect, PaperSetting paperSetting, UNIT offsetX,
			UNIT offsetY, int x, int y) {
		super(source_report, intersect, paperSetting, offsetX, offsetY, x, y);
	}
	
	public ClippedPage generatePage(ResultChartBlock block){
		return new ClippedChartPage(block, intersect, offsetX, offsetY, x, y);
	}
}
