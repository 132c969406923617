package com.fr.bi.report.cell;

import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.json.JSONException;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.HtmlWriteCellBox;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;

/**
 * Writes the cells of a BI widget as the analysis view does, and tells the page what a cell of a
 * BI table stands for: the name of its dimension or target (bi_name), its kind (bi_type, 2 a
 * dimension value, 3 a target value) and the dimension values leading to it (bi_dimension).
 */
public class BICellWriter extends ViewCellWriter {

	public BICellWriter(Repository repo, int reportIndex, ReportSettings reportSettings) {
		super(repo, reportIndex, reportSettings, true);
	}

	public Tag cell2Tag(HtmlWriteCellBox resultCellBox, WebReportCase wrc, Rectangle r, Rectangle box,
	                    Calculator calculator) throws JSONException {
		Tag tag = super.cell2Tag(resultCellBox, wrc, r, box, calculator);
		// Only CBCell cells get the BI attributes. Other cells come out as the view writer makes
		// them.
		if (resultCellBox.getCell() instanceof CBCell) {
			CBBoxElement element = ((CBCell) resultCellBox.getCell()).getBoxElement();
			if (element != null) {
				// A null name or dimension JSON leaves that attribute out, while bi_type is always
				// written.
				if (element.getName() != null) {
					tag.attr("bi_name", element.getName());
				}
				tag.attr("bi_type", String.valueOf(element.getType()));
				if (element.getDimensionJSON() != null) {
					tag.attr("bi_dimension", element.getDimensionJSON());
				}
			}
		}
		return tag;
	}
}
