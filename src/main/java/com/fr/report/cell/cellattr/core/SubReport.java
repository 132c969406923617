/*
 * Describes an embedded template by its reportlets path, a list of parameter key-value pairs and
 * an inherit-parameters flag, and moves them to and from XML. execute loads the template from the
 * current environment, reads it into a WorkBook and runs it with the map passed in. Any failure is
 * logged and yields a ResultSubReport with no workbook instead of an exception. clone deep-copies
 * the parameters, and equals compares the path, the flag and the parameters in order.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.FRContext;
import com.fr.base.core.KV;
import com.fr.general.ComparatorUtils;
import com.fr.main.impl.WorkBook;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 子报表: 单元格里嵌入另一张模板(reportlets下的路径), 用给定的参数执行.
 * extendOwnerParameters为true时还继承主报表的参数(同名的以子报表自己的为准).
 */
public class SubReport implements XMLable, FCloneable, java.io.Serializable {

	public static final String XML_TAG = "SubReport";

	private String packee;
	/**
	 * Never null: the setter, readXML and clone all replace it with an array, so writeXML, clone
	 * and equals can read its length safely.
	 */
	private KV[] parameterKVS = new KV[0];
	private boolean extendOwnerParameters = false;

	public SubReport() {
	}

	public SubReport(String packee) {
		this.packee = packee;
	}

	public String getPackee() {
		return packee;
	}

	public void setPackee(String packee) {
		this.packee = packee;
	}

	public KV[] getParameterKVS() {
		return parameterKVS;
	}

	public void setParameterKVS(KV[] parameterKVS) {
		this.parameterKVS = parameterKVS == null ? new KV[0] : parameterKVS;
	}

	public boolean isExtendOwnerParameters() {
		return extendOwnerParameters;
	}

	public void setExtendOwnerParameters(boolean extendOwnerParameters) {
		this.extendOwnerParameters = extendOwnerParameters;
	}

	/**
	 * 读出子模板并分页执行. 读不出或执行出错时记下错误, 结果里没有报表.
	 */
	public ResultSubReport execute(Map parameterMap) {
		try {
			InputStream in = FRContext.getCurrentEnv().readBean(packee, "reportlets");
			// A path with no readable stream is logged and gives an empty result, which
			// ResultSubReport.paint treats as nothing to draw.
			if (in == null) {
				FRContext.getLogger().error("Not found reportlet: " + packee);
				return new ResultSubReport(null);
			}
			WorkBook book = new WorkBook();
			try {
				book.readStream(in);
			} finally {
				// The stream is closed in finally, so it is released even when readStream throws.
				in.close();
			}
			return new ResultSubReport(book.execute(parameterMap));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return new ResultSubReport(null);
		}
	}

	public void readXML(XMLableReader reader) {
		// Attributes on the enclosing tag are ignored. Every setting comes from the child tags.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Packee".equals(tagName)) {
			this.packee = reader.getElementValue();
		} else if ("Attributes".equals(tagName)) {
			// The flag is an attribute of the Attributes child, not of the SubReport tag.
			this.extendOwnerParameters = reader.getAttrAsBoolean("extendOwnerParameters", false);
		} else if ("Parameters".equals(tagName)) {
			final List list = new ArrayList();
			// The nested reader collects each KV child in document order and skips any other
			// child.
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && KV.XML_TAG.equals(reader.getTagName())) {
						KV kv = new KV();
						kv.readXML(reader);
						list.add(kv);
					}
				}
			});
			// A Parameters child replaces any parameters read earlier instead of adding to them.
			this.parameterKVS = (KV[]) list.toArray(new KV[list.size()]);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Each child is written only when it carries a value, and no enclosing tag of its own is
		// written. An absent child reads back as null, false or empty.
		if (packee != null) {
			writer.startTAG("Packee").textNode(packee).end();
		}
		if (extendOwnerParameters) {
			writer.startTAG("Attributes").attr("extendOwnerParameters", true).end();
		}
		if (parameterKVS.length > 0) {
			writer.startTAG("Parameters");
			for (int i = 0; i < parameterKVS.length; i++) {
				parameterKVS[i].writeXML(writer);
			}
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SubReport cloned = (SubReport) super.clone();
		// A new array of cloned KVs means that editing the clone's parameters leaves this object
		// untouched.
		cloned.parameterKVS = new KV[parameterKVS.length];
		for (int i = 0; i < parameterKVS.length; i++) {
			cloned.parameterKVS[i] = (KV) parameterKVS[i].clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SubReport)) {
			return false;
		}
		SubReport o = (SubReport) obj;
		// The parameters are compared pair by pair by position, so the same pairs in a different
		// order are not equal.
		if (!ComparatorUtils.equals(packee, o.packee) || extendOwnerParameters != o.extendOwnerParameters
				|| parameterKVS.length != o.parameterKVS.length) {
			return false;
		}
		for (int i = 0; i < parameterKVS.length; i++) {
			if (!ComparatorUtils.equals(parameterKVS[i].getKey(), o.parameterKVS[i].getKey())
					|| !ComparatorUtils.equals(parameterKVS[i].getValue(), o.parameterKVS[i].getValue())) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Only the path is hashed. Equal objects share it, so the contract holds.
		return packee == null ? 0 : packee.hashCode();
	}

	public String toString() {
		return "SubReport[" + packee + "]";
	}
}
