/*
 * Holds a cell's print and preview switches, its show-as options, file name, adjust mode and
 * tooltip, and moves them to and from XML. readXML sets every attribute field from the tag's
 * attributes in one pass, using defaults for absent ones, and takes the tooltip from a ToolTipText
 * child. writeXML writes only the values that differ from the field defaults, so anything left out
 * reads back as its default. equals compares all eleven fields, and hashCode uses only adjustMode.
 * A shallow clone copies everything, because the fields are primitives and Strings.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格的显示与打印属性.
 * adjustMode: 0 不调整, 1 调整行高, 2 调整列宽, 3 跟随报表设置.
 */
public class CellGUIAttr implements XMLable, FCloneable {

	public static final String XML_TAG = "CellGUIAttr";

	/**
	 * 没有设置GUI属性的单元格按这个默认值处理
	 */
	public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

	/**
	 * Used three times: as the field's initial value, as the fallback when reading, and as the
	 * test for whether writeXML emits adjustmode at all.
	 */
	public static final int ADJUST_MODE_DEFAULT = 3;

	private boolean printContent = true;
	private boolean printBackground = true;
	private boolean previewContent = true;
	private boolean previewBackground = true;
	private boolean printZeroValue = true;
	private boolean showAsImage = false;
	private boolean showAsHTML = false;
	private boolean showAsDownload = false;
	private String fileName = null;
	private int adjustMode = ADJUST_MODE_DEFAULT;
	private String tooltipText = null;

	public CellGUIAttr() {
	}

	public boolean isPrintContent() {
		return printContent;
	}

	public void setPrintContent(boolean printContent) {
		this.printContent = printContent;
	}

	public boolean isPrintBackground() {
		return printBackground;
	}

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	public boolean isPreviewContent() {
		return previewContent;
	}

	public void setPreviewContent(boolean previewContent) {
		this.previewContent = previewContent;
	}

	public boolean isPreviewBackground() {
		return previewBackground;
	}

	public void setPreviewBackground(boolean previewBackground) {
		this.previewBackground = previewBackground;
	}

	public boolean isPrintZeroValue() {
		return printZeroValue;
	}

	public void setPrintZeroValue(boolean printZeroValue) {
		this.printZeroValue = printZeroValue;
	}

	public boolean isShowAsImage() {
		return showAsImage;
	}

	public void setShowAsImage(boolean showAsImage) {
		this.showAsImage = showAsImage;
	}

	public boolean isShowAsHTML() {
		return showAsHTML;
	}

	public void setShowAsHTML(boolean showAsHTML) {
		this.showAsHTML = showAsHTML;
	}

	public boolean isShowAsDownload() {
		return showAsDownload;
	}

	public void setShowAsDownload(boolean showAsDownload) {
		this.showAsDownload = showAsDownload;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getAdjustMode() {
		return adjustMode;
	}

	public void setAdjustMode(int adjustMode) {
		this.adjustMode = adjustMode;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	/**
	 * 属性在CellGUIAttr标签上, 提示文字是子标签. 单元格读到的旧控件子标签由单元格自己处理.
	 */
	public void readXML(XMLableReader reader) {
		// One attribute event sets all ten attribute fields, so an attribute missing from the tag
		// resets its field to the default instead of keeping an earlier value.
		if (reader.isAttr()) {
			this.setPrintContent(reader.getAttrAsBoolean("printContent", true));
			this.setPrintBackground(reader.getAttrAsBoolean("printBackground", true));
			this.setPreviewContent(reader.getAttrAsBoolean("previewContent", true));
			this.setPreviewBackground(reader.getAttrAsBoolean("previewBackground", true));
			this.setPrintZeroValue(reader.getAttrAsBoolean("printZeroValue", true));
			this.setShowAsImage(reader.getAttrAsBoolean("showAsImage", false));
			this.setShowAsHTML(reader.getAttrAsBoolean("showAsHTML", false));
			this.setShowAsDownload(reader.getAttrAsBoolean("showAsDownload", false));
			// An absent fileName gives null, and writeXML skips both null and empty names, so an
			// empty name comes back as null after a round trip.
			this.setFileName(reader.getAttrAsString("fileName", null));
			// The XML name is the lower-case "adjustmode". It must match the name writeXML uses,
			// or the mode falls back to 3 on every read.
			this.setAdjustMode(reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT));
		} else if (reader.isChildNode()) {
			if ("ToolTipText".equals(reader.getTagName())) {
				String text = reader.getElementValue();
				// A ToolTipText child with no value leaves the current tooltip unchanged.
				if (text != null) {
					this.setTooltipText(text);
				}
			}
		}
	}

	/**
	 * 只写出与默认值不同的属性.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The five flags that default to true are written only when false, and the three that
		// default to false only when true. For example, printContent=false produces
		// printContent="false", while true produces nothing.
		if (!printContent) {
			writer.attr("printContent", printContent);
		}
		if (!printBackground) {
			writer.attr("printBackground", printBackground);
		}
		if (!previewContent) {
			writer.attr("previewContent", previewContent);
		}
		if (!previewBackground) {
			writer.attr("previewBackground", previewBackground);
		}
		if (!printZeroValue) {
			writer.attr("printZeroValue", printZeroValue);
		}
		if (showAsImage) {
			writer.attr("showAsImage", showAsImage);
		}
		if (showAsHTML) {
			writer.attr("showAsHTML", showAsHTML);
		}
		if (showAsDownload) {
			writer.attr("showAsDownload", showAsDownload);
		}
		if (StringUtils.isNotEmpty(fileName)) {
			writer.attr("fileName", fileName);
		}
		// Any mode other than 3 is written out. For example, mode 1 produces adjustmode="1".
		if (adjustMode != ADJUST_MODE_DEFAULT) {
			writer.attr("adjustmode", adjustMode);
		}
		// The tooltip goes into a child text node, not an attribute. A null or empty tooltip
		// writes no child, so it reads back as null.
		if (StringUtils.isNotEmpty(tooltipText)) {
			writer.startTAG("ToolTipText").textNode(tooltipText).end();
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CellGUIAttr)) {
			return false;
		}
		CellGUIAttr o = (CellGUIAttr) obj;
		// The two String fields go through ComparatorUtils.equals so that null values compare
		// without throwing. The primitives use ==.
		return printContent == o.printContent && printBackground == o.printBackground
				&& previewContent == o.previewContent && previewBackground == o.previewBackground
				&& printZeroValue == o.printZeroValue && showAsImage == o.showAsImage
				&& showAsHTML == o.showAsHTML && showAsDownload == o.showAsDownload
				&& adjustMode == o.adjustMode
				&& ComparatorUtils.equals(fileName, o.fileName)
				&& ComparatorUtils.equals(tooltipText, o.tooltipText);
	}

	public int hashCode() {
		// Only adjustMode is hashed. Equal objects always share it, so the hash contract holds,
		// but cells that differ only in the flags all collide.
		return adjustMode;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
