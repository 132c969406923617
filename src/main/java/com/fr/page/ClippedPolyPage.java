/*
 * Contract for a block that reports its bounds and builds the clipped page for where it meets a
 * page rectangle.
 */
package com.fr.page;

import com.fr.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

public interface ClippedPolyPage {
	
	public UnitRectangle getBounds();
	
	public ClippedPage createInnerClippedPage(ResultReport source_report, UnitRectangle intersect, ReportSettings rs, UNIT top_space, UNIT bottom_space, int current_page_index, int total_page_count);
}
