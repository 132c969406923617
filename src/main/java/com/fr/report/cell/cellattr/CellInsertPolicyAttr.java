/*
 * Records what a newly inserted row's cell gets (a null value, a copy, or a default value)
 * together with that default value, and serializes both. writeXML always writes the policy as an
 * InsertPolicy child and writes the value only under the "default" policy. readXML accepts either
 * child, and clone gives the copy its own value.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 填报插入行时新单元格的取值策略: 置空, 复制原值或取默认值.
 */
public class CellInsertPolicyAttr implements XMLable, FCloneable {

	public static final String XML_TAG = "CellInsertPolicy";

	public static final String INSERT_POLICY_NULL = "null";
	public static final String INSERT_POLICY_COPY = "copy";
	public static final String INSERT_POLICY_DEFAULT = "default";

	/**
	 * The setter accepts any string and does not check it against the three constants.
	 */
	private String insertPolicy = INSERT_POLICY_NULL;
	private Object defaultInsertValue = null;

	public CellInsertPolicyAttr() {
	}

	public String getInsertPolicy() {
		return insertPolicy;
	}

	public void setInsertPolicy(String insertPolicy) {
		this.insertPolicy = insertPolicy;
	}

	public Object getDefaultInsertValue() {
		return defaultInsertValue;
	}

	public void setDefaultInsertValue(Object defaultInsertValue) {
		this.defaultInsertValue = defaultInsertValue;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("InsertPolicy".equals(tagName)) {
				String policy = reader.getElementValue();
				// An InsertPolicy child with no value keeps the current policy.
				if (policy != null) {
					this.insertPolicy = policy;
				}
			} else if ("O".equals(tagName) || "Object".equals(tagName)) {
				// The value child is accepted under either tag name and read through BaseXMLUtils.
				this.defaultInsertValue = BaseXMLUtils.readObject(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("InsertPolicy").textNode(insertPolicy).end();
		// Under any other policy the value is not written, so after a round trip it is null even
		// if it was set.
		if (INSERT_POLICY_DEFAULT.equals(insertPolicy) && defaultInsertValue != null) {
			BaseXMLUtils.writeObject(writer, defaultInsertValue);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof CellInsertPolicyAttr
				&& ComparatorUtils.equals(insertPolicy, ((CellInsertPolicyAttr) obj).insertPolicy)
				&& ComparatorUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) obj).defaultInsertValue);
	}

	public int hashCode() {
		// The hash uses only the policy. Equal objects share it, so the contract holds.
		return insertPolicy == null ? 0 : insertPolicy.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		CellInsertPolicyAttr attr = (CellInsertPolicyAttr) super.clone();
		if (defaultInsertValue != null) {
			// Copying the value through BaseUtils.cloneObject keeps later changes to the clone's
			// default value away from this object.
			attr.defaultInsertValue = BaseUtils.cloneObject(defaultInsertValue);
		}
		return attr;
	}
}
