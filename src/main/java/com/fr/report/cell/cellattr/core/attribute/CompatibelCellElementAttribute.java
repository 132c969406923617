package com.fr.report.cell.cellattr.core.attribute;

import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断属性

 */
public class CompatibelCellElementAttribute extends CellElementAttribute {
		
	/**
	 * Registry in declaration order; ANALY_FILTERED is 0 and ANALY_SELF_FILTERED is 1.
	 */
	private static List attributes = new ArrayList();
	
	public final static String XML_TAG = "CEA";
	
	/**
	 * 是否被过滤
	 */
	public static final CellElementAttribute ANALY_FILTERED = new CompatibelCellElementAttribute("filtered");
	/**
	 * 是否被自身过滤
	 */
	public static final CellElementAttribute ANALY_SELF_FILTERED = new CompatibelCellElementAttribute("selffiltered");
	
	private CompatibelCellElementAttribute(String name) {
		super(name);
		
		idx = attributes.size();
		attributes.add(this);
	}
	
	protected List getAttributes() {
		return attributes;
	}
	
	/**
	 * Looks up an attribute by the "index" value of the reader's element; a missing index yields
	 * -1 and null.
	 */
	public static CellElementAttribute readXMLToAttr(XMLableReader xmlR) {
		int ia = xmlR.getAttrAsInt("index", -1);
		// Indexes of zero and above resolve, so index 0 (ANALY_FILTERED) is found; an index
		// of 2 or more throws IndexOutOfBoundsException.
		if(ia >= 0) {		
			return (CellElementAttribute)attributes.get(ia);
		}
		return null;
	}

}
