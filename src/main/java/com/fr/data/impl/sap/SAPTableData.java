/*
 * Base for table data whose rows come from an SAP connection. It keeps the connection name,
 * reading and writing it as a SAPTableDataAttr XML child after the parent's own XML. Subclasses
 * pass clause text with the current parameters to rightString, which gives one trimmed entry per
 * comma or line. rightWhereString then spaces out '=' in where entries, and getFormatString joins
 * entries back with commas.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for SAP .
 */
public abstract class SAPTableData extends AbstractParameterTableData implements XMLable {
	/**
	 * Null until it is set or read from XML; writeXML leaves out the attribute while it is null.
	 */
	protected String connectionName;
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getConnectionName() {
		return connectionName;
	}
	
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	public void readXML(XMLableReader reader) {
		// The parent reads its own nodes first. This class only picks out the SAPTableDataAttr
		// child, and a missing attribute leaves the current name in place.
		super.readXML(reader);		
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("SAPTableDataAttr")) {
	            String connectionName =  reader.getAttrAsString("connectionName", null);
	            if (connectionName != null) {
	                this.setConnectionName(connectionName);
	            }
            }
        } 	
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);		
		writer.startTAG("SAPTableDataAttr");
		if (this.connectionName != null) {
			writer.attr("connectionName", this.getConnectionName());
		}
		writer.end();
	}
	
	/**
	 * Returns null for a blank query. Tabs become spaces, the text is split on commas, and each
	 * non-blank piece is resolved against ps and trimmed. The pieces are then split on line
	 * breaks, and blank results are dropped. Example: "A,<tab>B<newline>C, " gives A,
	 * "B<newline>C" and an empty entry after the comma step, and A, B, C at the end.
	 */
	protected String[] rightString(String query, Parameter[] ps) {		
		if (StringUtils.isBlank(query)) {
			return null;
		}
		query = query.replaceAll("\t", " ");
		String[] claus = query.split(",");
		String[] s_claus = new String[claus.length]; 
		for (int i = 0; i < s_claus.length; i++) {
			// Blank pieces skip parameter resolution and are only trimmed; split drops them later.
			if (StringUtils.isBlank(claus[i])) {
				s_claus[i] = trimString(claus[i]);
			} else {
				s_claus[i] = trimString(ParameterHelper.analyzeCurrentContextTableData4Templatee(claus[i], ps));
			}
		}
		List list = Arrays.asList(s_claus);
		list = split(list, "\n");
		list = split(list, "\r");
		return (String[]) list.toArray(new String[list.size()]);
	}
	
	/**
	 * Pads each '=' outside quotes with single spaces, in place, keeping '>=', '<=' and '!=' whole. Example: "A='x=y'" becomes "A =
	 * 'x=y'". Null entries are skipped.
	 */
	protected void rightWhereString(String[] query) {
		if (query == null) {
			return;
		}
		// m is 0 only outside of quotes; '=' is padded with spaces there
		int m = 0;
		// n and l flip between -1 and 1 on each single or double quote, so a matching closing
		// quote brings m back to 0. All three live outside the entry loop, so an entry left with
		// an open quote keeps the following entries treated as quoted.
		int n = -1;
		int l = -1;
		for (int i = 0; i < query.length; i++) {
			if (query[i] != null) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < query[i].length(); j++) {
					char chr = query[i].charAt(j);
					if (chr == '=' && m == 0) {
						// No space goes before '=' when it follows '<', '>' or '!', so those
						// operators stay one token. No padding is added at the start or end of an
						// entry.
						if (j > 0 && query[i].charAt(j - 1) != ' ' && "<>!".indexOf(query[i].charAt(j - 1)) < 0) {
							sb.append(' ');
						}
						sb.append(chr);
						if (j < query[i].length() - 1 && query[i].charAt(j + 1) != ' ') {
							sb.append(' ');
						}
					} else {
						if (chr == '\'') {
							m += n;
							n = -n;
						} else if (chr == '"') {
							m += l;
							l = -l;
						}
						sb.append(chr);
					}
				}
				query[i] = sb.toString();
			}
		}
	}
	
	/**
	 * Splits each non-blank string on seperator, which is a regex, and keeps only the non-blank,
	 * trimmed parts, in order, in a new list.
	 */
	private List split(List list, String seperator) { 
		List a = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			String s = (String) list.get(i);
			if (StringUtils.isNotBlank(s)) {
				String[] ss = s.split(seperator);
				for (int j = 0; j < ss.length; j++) {
					if (StringUtils.isNotBlank(ss[j])) {
						a.add(trimString(ss[j]));
					}
				}
			}
		}
		return a;
	}
	
	protected String trimString(String str) {
		if (str != null) {
			return str.trim();
		}
		return null;
	}
	
	/**
	 * Returns null for a null or empty array; otherwise joins with commas, so A, B, C gives
	 * "A,B,C".
	 */
	protected String getFormatString(String[] str) {
		if (ArrayUtils.isEmpty(str)) {
			return null;
		}
		String s = str[0];
		if (str.length > 1) {
			for (int i = 1; i < str.length; i++) {
				s = new StringBuffer().append(s).append(",").append(str[i]).toString();
			}
		}
		return s;
	}
}
