package com.fr.report.web;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The settings of a report shown for writing: besides toolbars and listeners, the colour that
 * marks the selected cell.
 */
public class WebWrite extends WebContent {

	private Color selectedColor;

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * The selected cell's colour as CSS, or null when none is set.
	 */
	public String getColor() {
		// Null stays null rather than becoming a CSS default.
		return selectedColor == null ? null : StableUtils.javaColorToCSSColor(selectedColor);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "SelectedColor".equals(reader.getTagName())) {
			String rgb = reader.getAttrAsString("color", null);
			if (rgb != null) {
				// The value is the signed ARGB int from getRGB, so opaque red is -65536. Passing
				// true keeps the alpha byte. A non-numeric value throws NumberFormatException.
				selectedColor = new Color(Integer.parseInt(rgb), true);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (selectedColor != null) {
			// getRGB includes alpha, which matches the true flag used when reading.
			writer.startTAG("SelectedColor").attr("color", selectedColor.getRGB()).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof WebWrite && super.equals(obj)
				&& ComparatorUtils.equals(selectedColor, ((WebWrite) obj).selectedColor);
	}
}
