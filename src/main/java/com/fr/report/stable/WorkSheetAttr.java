/*
 * Holds the column-split settings as plain values and stores them as attributes of one
 * WorkSheetAttr tag. readXML reads every attribute on the attribute event, with the same defaults
 * the fields start with. writeXML always writes the five int attributes, but writes indexsToCopy
 * and showBlank only when they differ from their defaults, so a missing attribute reads back
 * unchanged.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 分栏: 把报表的行(direction 0)或列(direction 1)截成若干段并排放, 2为不分栏.
 * startIndex/endIndex是参与分栏的区域(从0开始, -1表示到头),
 * maxCount为每栏的行(列)数, count为栏数, indexsToCopy为每栏都重复的行(列)号(从1开始, 逗号分隔).
 */
public class WorkSheetAttr implements XMLable, FCloneable, java.io.Serializable {

	public static final String XML_TAG = "WorkSheetAttr";

	/**
	 * 2 means no split, so a fresh object splits nothing.
	 */
	private int direction = 2;
	private int startIndex = -1;
	private int endIndex = -1;
	private int maxCount = 0;
	private int count = 0;
	private String indexsToCopy = StringUtils.EMPTY;
	private boolean showBlank = false;

	public WorkSheetAttr() {
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getIndexsToCopy() {
		return indexsToCopy;
	}

	public void setIndexsToCopy(String indexsToCopy) {
		// Null becomes the empty string, so the field is never null through this setter or
		// readXML; writeXML and equals rely on that.
		this.indexsToCopy = indexsToCopy == null ? StringUtils.EMPTY : indexsToCopy;
	}

	public boolean isShowBlank() {
		return showBlank;
	}

	public void setShowBlank(boolean showBlank) {
		this.showBlank = showBlank;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.direction = reader.getAttrAsInt("direction", 2);
			this.startIndex = reader.getAttrAsInt("start", -1);
			this.endIndex = reader.getAttrAsInt("end", -1);
			this.maxCount = reader.getAttrAsInt("maxCount", 0);
			this.count = reader.getAttrAsInt("count", 0);
			this.setIndexsToCopy(reader.getAttrAsString("indexsToCopy", StringUtils.EMPTY));
			this.showBlank = reader.getAttrAsBoolean("showBlank", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("direction", direction)
				.attr("start", startIndex).attr("end", endIndex)
				.attr("maxCount", maxCount).attr("count", count);
		// An empty list is left out; readXML then falls back to the empty string, which restores
		// the same value.
		if (StringUtils.isNotEmpty(indexsToCopy)) {
			writer.attr("indexsToCopy", indexsToCopy);
		}
		if (showBlank) {
			writer.attr("showBlank", true);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here: the fields are ints, a boolean and an immutable String.
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof WorkSheetAttr)) {
			return false;
		}
		WorkSheetAttr o = (WorkSheetAttr) obj;
		return direction == o.direction && startIndex == o.startIndex && endIndex == o.endIndex
				&& maxCount == o.maxCount && count == o.count && showBlank == o.showBlank
				&& ComparatorUtils.equals(indexsToCopy, o.indexsToCopy);
	}

	public int hashCode() {
		// Built from two fields that equals also compares; e.g. direction 0 and startIndex 3 give
		// 3, and the defaults 2 and -1 give 61.
		return direction * 31 + startIndex;
	}
}
