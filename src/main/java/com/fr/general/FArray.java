package com.fr.general;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An array of values, as formulas make and take them ([a, b, ...]), and as parameters with several
 * values carry them. Written in XML as a FARRAY element that holds one object element a value.
 */
public class FArray implements XMLable, Serializable {

	public static final String XML_TAG = "FARRAY";

	/**
	 * A raw list of any values, nulls and nested arrays included; only this class adds to it.
	 */
	private List list = new ArrayList();

	public FArray() {
	}

	/**
	 * A null array gives an empty FArray rather than an error.
	 */
	public FArray(Object[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				list.add(array[i]);
			}
		}
	}

	/**
	 * A null collection likewise gives an empty array. The values are copied in, so later changes
	 * to the collection do not reach this array.
	 */
	public FArray(Collection collection) {
		if (collection != null) {
			list.addAll(collection);
		}
	}

	public int length() {
		return list.size();
	}

	public Object elementAt(int index) {
		return list.get(index);
	}

	public void add(Object obj) {
		list.add(obj);
	}

	/**
	 * Adds the values of another array one by one, not the array itself.
	 */
	public void add(FArray array) {
		if (array != null) {
			list.addAll(array.list);
		}
	}

	/**
	 * Adds an array as one value, where add would add its values.
	 */
	public void simpleAdd(Object obj) {
		list.add(obj);
	}

	/**
	 * Removes by position; the values after it move down by one.
	 */
	public void removeElement(int index) {
		list.remove(index);
	}

	/**
	 * A new array whose texts are encoded for a URL the way CodeUtils.cjkEncode encodes a text,
	 * arrays within it likewise; other values stay as they are.
	 */
	public FArray cjkEncode() {
		FArray encoded = new FArray();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof String) {
				obj = CodeUtils.cjkEncode((String) obj);
			} else if (obj instanceof FArray) {
				obj = ((FArray) obj).cjkEncode();
			}
			encoded.list.add(obj);
		}
		return encoded;
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public Object[] asObjects() {
		return list.toArray();
	}

	/**
	 * Called once for each child element: the FARRAY element makes the reader go into it, and each
	 * object element inside adds one value in document order.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (XML_TAG.equals(tagName)) {
				// the values are inside the array's own element
				reader.readXMLObject(this);
			} else if ("O".equals(tagName)) {
				list.add(BaseXMLUtils.readObject(reader));
			}
		}
	}

	/**
	 * readXML reads back what this writes: one FARRAY element with one object element per value,
	 * in list order.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < list.size(); i++) {
			BaseXMLUtils.writeObject(writer, list.get(i));
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof FArray && ComparatorUtils.equals(((FArray) obj).list, this.list);
	}

	public int hashCode() {
		return list.hashCode();
	}

	/**
	 * The values between brackets separated by commas, "[a,b,c]".
	 */
	public String toString() {
		// An empty array gives "[]"; a null value is written "null", so [1, null] reads
		// "[1,null]".
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.append("]").toString();
	}

	public Object clone() throws CloneNotSupportedException {
		FArray cloned = (FArray) super.clone();
		cloned.list = new ArrayList(this.list);
		return cloned;
	}
}
