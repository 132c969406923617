/*
 * Shared settings for executing formulas page by page: whether paged querying is on and how many
 * rows go on each page. Both values round-trip as attributes of a LayerReportAttr element. Missing
 * attributes fall back to false and 30, the same values as the field defaults.
 */
package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 分页执行公式的公用属性
 *
 */
public class LayerReportAttr implements XMLable {

	public static final String XML_TAG = "LayerReportAttr";
	
	/**
	 * 是否已经进行了分页查询，默认为false
	 */
	private boolean isPageQuery = false;
	/**
	 * 每页的行数，默认为30行
	 */
	private int countPerPage = 30;

	public boolean isPageQuery() {
		return isPageQuery;
	}

	public void setPageQuery(boolean isPageQuery) {
		this.isPageQuery = isPageQuery;
	}

	public int getCountPerPage() {
		return countPerPage;
	}

	public void setCountPerPage(int countPerPage) {
		this.countPerPage = countPerPage;
	}

	public void readXML(XMLableReader reader) {
		// Only attribute events are handled; child nodes of the element are ignored. The page
		// count goes through its setter, and the query flag is assigned directly.
		if(reader.isAttr()){
			this.isPageQuery  = reader.getAttrAsBoolean("isPageQuery", false);
			this.setCountPerPage(reader.getAttrAsInt("countPerPage", 30));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
			  .attr("isPageQuery", isPageQuery)
			  .attr("countPerPage", countPerPage)
			  .end();
	}
	
	/**
	 * Two instances are equal only when both the flag and the rows-per-page count match.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof LayerReportAttr))
			return false;
		LayerReportAttr layerReportAttr = (LayerReportAttr) object;
		return this.isPageQuery() == layerReportAttr.isPageQuery()
				&& this.getCountPerPage() == layerReportAttr.getCountPerPage();
	}
	
	/**
	 * A shallow copy is enough here because both fields are primitives.
	 */
	public Object clone() throws CloneNotSupportedException{
		LayerReportAttr layerReportAttr = (LayerReportAttr)super.clone();
		return layerReportAttr;
	}

}
