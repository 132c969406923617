/*
 * Button that, on click, deletes the row at its own location through the content panel's
 * deleteReportRow, passing this.options.location and reportIndex. Its optional fix cell is
 * persisted as a FixCell element with row and col attributes, written only when set, and is
 * compared in equals through ComparatorUtils.
 */
package com.fr.report.web.button.write;

import com.fr.form.base.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.WebContentUtils;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 在指定行上删除行的按钮
 * 
 */
public class DeleteRowButton extends Button {
	private ColumnRow fixCell = null;

	public ColumnRow getFixCell() {
		return fixCell;
	}

	public void setFixCell(ColumnRow fixCell) {
		this.fixCell = fixCell;
	}

	/**
	 * The script is rebuilt on each call and, unlike AppendRowButton's, passes no count.
	 */
	public Listener[] createListeners(Repository ui) {
		return ArrayUtils.addAll(super.createListeners(ui),
				new Listener[] {
					new Listener("click", new JavaScriptImpl(new StringBuffer()
							.append(WebContentUtils.getContentPanel(ui))
							.append(".deleteReportRow(this.options.location, this.options.reportIndex)")
							.toString()))
				});
	}

	/**
	 * Only a FixCell child is handled here; the parent has already read everything else.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		String tagName;

		if (reader.isChildNode()) {
			tagName = reader.getTagName();
			if (tagName.equals("FixCell")) {
				// Absent col or row attributes default to 0.
				this.setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.fixCell != null) {
			writer.startTAG("FixCell")
				.attr("row", this.fixCell.row)
				.attr("col", this.fixCell.column)
				.end();
		}
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DeleteRowButton)) {
			return false;
		}
		DeleteRowButton row = (DeleteRowButton) obj;
		return super.equals(obj) && ComparatorUtils.equals(this.getFixCell(), row.getFixCell());
	}
}
