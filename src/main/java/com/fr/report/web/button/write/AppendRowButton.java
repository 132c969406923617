/*
 * Button that appends count rows at its own location on click, calling appendReportRow on the
 * content panel with this.options.location and reportIndex. The fix cell is persisted as a FixCell
 * element with col/row attributes, written only when set. The count is persisted as a lowercase
 * count element, written only when not 1. Both take part in equality.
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
 * 在指定行下前插入行的按钮
 */
public class AppendRowButton extends Button {
	private ColumnRow fixCell = null;
	private int count = 1;

	public ColumnRow getFixCell() {
		return fixCell;

	}

	public void setFixCell(ColumnRow fixCell) {
		this.fixCell = fixCell;
	}
	
	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public Listener[] createListeners(Repository ui) {
		// count is baked into the script at creation, e.g. count 2 ends the call with ", 2)".
		return ArrayUtils.addAll(super.createListeners(ui),
				new Listener[] {
				new Listener("click", new JavaScriptImpl(new StringBuffer()
						.append(WebContentUtils.getContentPanel(ui))
						.append(".appendReportRow(this.options.location, this.options.reportIndex,")
						.append(count)
						.append(")")
						.toString()))
				});
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		String tagName;
		String tmpValue;

		if (reader.isChildNode()) {
			tagName = reader.getTagName();

			if (tagName.equals("FixCell")) {
				// Missing col or row attributes default to 0, so a bare FixCell becomes the cell
				// at column 0, row 0.
				this.setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)));
			} else if (tagName.equals("count") && (tmpValue = reader.getElementValue()) != null) {
				// The tag name is case-sensitive and differs from AppendColumnRow's Count;
				// non-numeric text throws NumberFormatException.
				this.setCount(Integer.parseInt(tmpValue));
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
		if(this.count != 1) {
			writer.startTAG("count")
			.textNode(String.valueOf(this.count))
			.end();
		}
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof AppendRowButton)) {
			return false;
		}
		AppendRowButton row = (AppendRowButton) obj;
		return super.equals(obj) && ComparatorUtils.equals(this.getFixCell(), row.getFixCell()) && this.getCount() == row.getCount();
	}

}
