/*
 * Holds a report's page settings together with page headers and footers keyed by page type, and
 * serializes them as a ReportAttrSet element. Headers and footers live in two hashtables mapping
 * an Integer page type to a ReportHF. Reading a Header or Footer child registers a fresh ReportHF
 * under its reportPageType before filling it. Clone deep-copies the settings and every header and
 * footer. Page type 0 is special, because the getters create an empty entry for it on demand.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.main.headerfooter.ReportHF;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Enumeration;
import java.util.Hashtable;

public class ReportAttrSet implements XMLable {

	public static final String XML_TAG = "ReportAttrSet";

	/**
	 * Can become null through setReportSettings(null). writeXML, clone and readXML each check for
	 * null before using it.
	 */
	private ReportSettings reportSettings = null;

	private Hashtable headerHash = new Hashtable();
	private Hashtable footerHash = new Hashtable();

	/**
	 * Starts with a fresh ReportSettings, so the getter returns non-null until a caller sets null.
	 */
	public ReportAttrSet() {
		reportSettings = new ReportSettings();
	}

	public ReportSettings getReportSettings() {
		return reportSettings;
	}

	public void setReportSettings(ReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	/**
	 * 返回页首
	 *
	 * @param pageType pageType
	 * @return 页首
	 */
	public ReportHF getHeader(int pageType) {
		// For page type 0, a missing header is created and stored, so repeated calls return the
		// same object. Any other type returns null when absent. For example, on an empty set
		// getHeader(1) gives null, while getHeader(0) gives a new ReportHF that is kept in the
		// table.
		ReportHF rHF = (ReportHF) headerHash.get(new Integer(pageType));

		if (rHF == null && pageType == 0) {
			rHF = new ReportHF();
			headerHash.put(new Integer(pageType), rHF);
		}

		return rHF;
	}

	/**
	 * 设置页首
	 *
	 * @param pageType pageType
	 * @param rhf      页首
	 */
	public void setHeader(int pageType, ReportHF rhf) {

		// Passing null deletes the entry. A later getHeader(0) then creates a new empty header
		// instead of returning null.
		if (rhf == null) {
			headerHash.remove(new Integer(pageType));
		} else {
			headerHash.put(new Integer(pageType), rhf);
		}

	}

	/**
	 * 返回页尾
	 *
	 * @param pageType pageType
	 * @return 页尾
	 */
	public ReportHF getFooter(int pageType) {
		// Same on-demand rule as getHeader: only page type 0 gets an empty footer created and
		// stored.
		ReportHF rHF = (ReportHF) footerHash.get(new Integer(pageType));

		if (rHF == null && pageType == 0) {
			rHF = new ReportHF();
			footerHash.put(new Integer(pageType), rHF);
		}

		return rHF;
	}

	/**
	 * 设置页尾
	 *
	 * @param pageType pageType
	 * @param rhf      页尾
	 */
	public void setFooter(int pageType, ReportHF rhf) {

		if (rhf == null) {
			footerHash.remove(new Integer(pageType));
		} else {
			footerHash.put(new Integer(pageType), rhf);
		}

	}

	/**
	 * 读取XML
	 *
	 * @param reader XML读取器
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Header")) {
				readReportHF(reader, true);
			} else if (tagName.equals("Footer")) {
				readReportHF(reader, false);
			} else if ("ReportSettings".equals(tagName)) {
				// If the settings were nulled, a new object is installed first, so the nested
				// ReportSettings element always has a target to read into.
				ReportSettings reportAttrSet = getReportSettings();
				if (reportAttrSet == null) {
					// reportSettings可能已被设为null
					reportAttrSet = new ReportSettings();
					setReportSettings(reportAttrSet);
				}
				reader.readXMLObject(reportAttrSet);
			}
		}
	}

	protected void readReportHF(XMLableReader reader, boolean header) {
		// The page type is read from the current element's attributes before rhf.readXML consumes
		// the element. A missing reportPageType defaults to 0, which replaces any default header
		// or footer already present.
		ReportHF rhf = new ReportHF();
		if (header) {
			setHeader(reader.getAttrAsInt("reportPageType", 0), rhf);
		} else {
			setFooter(reader.getAttrAsInt("reportPageType", 0), rhf);
		}

		rhf.readXML(reader);
	}

	/**
	 * 写出XML
	 *
	 * @param writer XML输出器
	 */
	public void writeXML(XMLPrintWriter writer) {

		writer.startTAG(XML_TAG);

		// The settings are written first, then all headers, then all footers. Each ReportHF writes
		// itself with a header/footer flag and its Integer key. Hashtable enumeration order is
		// unspecified, so the order among page types is not fixed.
		if (reportSettings != null)
			reportSettings.writeXML(writer);

		Enumeration keys = headerHash.keys();

		while (keys.hasMoreElements()) {
			Object pageType = keys.nextElement();

			ReportHF rhf = (ReportHF) headerHash.get(pageType);
			rhf.writeXML(writer, true, (Integer) pageType);
		}

		keys = footerHash.keys();

		while (keys.hasMoreElements()) {
			Object pageType = keys.nextElement();

			ReportHF rhf = (ReportHF) footerHash.get(pageType);
			rhf.writeXML(writer, false, (Integer) pageType);
		}

		writer.end();
	}

	/**
	 * 克隆自己
	 *
	 * @return 克隆的对象
	 * @throws CloneNotSupportedException 克隆不支持
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportAttrSet rps = (ReportAttrSet) super.clone();
		if (this.reportSettings != null) {
			rps.reportSettings = (ReportSettings) this.reportSettings.clone();
		}

		// super.clone leaves both tables shared with the original. New tables holding cloned
		// ReportHF values ensure that edits to the copy's headers and footers do not reach this
		// instance.
		Hashtable rHashtable = new Hashtable();
		Enumeration e = headerHash.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			rHashtable.put(key, ((ReportHF) headerHash.get(key)).clone());
		}
		rps.headerHash = rHashtable;

		rHashtable = new Hashtable();
		e = footerHash.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			rHashtable.put(key, ((ReportHF) footerHash.get(key)).clone());
		}
		rps.footerHash = rHashtable;

		return rps;
	}

	/**
	 * 判断是否相等
	 *
	 * @param obj 其它对象
	 * @return 相等返回true
	 */
	public boolean equals(Object obj) {

		// Equal only when the settings, the header table and the footer table all match, as
		// compared by ComparatorUtils.equals.
		return obj instanceof ReportAttrSet
				&& ComparatorUtils.equals(
				this.reportSettings,
				((ReportAttrSet) obj).reportSettings)
				&& ComparatorUtils.equals(this.headerHash,
				((ReportAttrSet) obj).headerHash)
				&& ComparatorUtils.equals(this.footerHash,
				((ReportAttrSet) obj).footerHash)
				;

	}

}
