/*
 * Describes an SAP query data set built from select, from and where clause text, kept as plain
 * strings and saved as the SCSV6, FCSV6 and WCSV6 XML elements. createDataModel resolves the
 * clauses against the evaluated parameters. It then rewrites table aliases declared with AS in the
 * from clauses into the real table names inside the select clauses. The results go to a
 * GeneralQuerySAPDataModel, which runs the query only when its data is first needed.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GeneralQuerySAPTableData extends SAPTableData {

	// struct table 相关的select语句
	private String selectClausV6;
	// struct table 相关的from 语句
	private String fromClausV6;
	// struct table 相关的where 语句
	private String whereClausV6;
	
	public GeneralQuerySAPTableData() {
		
	}
	
	
	public String getSelectClausV6() {
		return selectClausV6;
	}
	
	public void setSelectClausV6(String selectClausV6) {
		this.selectClausV6 = selectClausV6;
	}

	public String getFromClausV6() {
		return fromClausV6;
	}

	public void setFromClausV6(String fromClausV6) {
		this.fromClausV6 = fromClausV6;
	}

	public String getWhereClausV6() {
		return whereClausV6;
	}

	public void setWhereClausV6(String whereClausV6) {
		this.whereClausV6 = whereClausV6;
	}

	/**
	 * Creates a data model.
	 * @param calculator The calculator used to evaluate the parameters.
	 * @return The data model created.
	 */
	public DataModel createDataModel(Calculator calculator) {
		// Both the select text and the from text must be non-blank; otherwise no model is built
		// and null is returned.
		if (!StringUtils.isBlank(selectClausV6)
				&& !StringUtils.isBlank(fromClausV6)) {
			Parameter[] profileParameters = processParameters(calculator);

			String[] selectClauses = rightString(selectClausV6, profileParameters);

			String[] fromClauses =  rightString(fromClausV6, profileParameters);
			
			// Alias substitution runs only when both resolved arrays exist; the from clauses
			// themselves are passed on unchanged.
			if (fromClauses != null && selectClauses != null) {
				Map correspondMap = new HashMap();
				
				for (int i = 0; i < fromClauses.length; i++) {
					matchName(fromClauses[i],  correspondMap);
				}

				Set set = correspondMap.entrySet();
				Map.Entry entry;

				// 将 select 中的别名替换为表名
				for (Iterator iterator = set.iterator(); iterator.hasNext();) {
					entry = (Map.Entry) iterator.next();

					for (int k = 0; k < selectClauses.length; k++) {
						// The lookbehind keeps a match from starting inside a longer name. With
						// t1~ -> MARA~, t1~MATNR becomes MARA~MATNR, while xt1~MATNR is left
						// alone. The key is used as a regular expression and the value as a
						// replacement string.
						selectClauses[k] = selectClauses[k].replaceAll("(?<!\\w)" + (String) entry.getKey(), (String) entry.getValue());
					}
				}

			}
			
			String[] whereClauses = rightString(whereClausV6, profileParameters);
			
			rightWhereString(whereClauses);

			return new GeneralQuerySAPDataModel(connectionName, 
					selectClauses, fromClauses, whereClauses);
		}
		return null;
	}
	
	// 解析 from 子句中的 "表名 AS 别名"，记录 "别名~" -> "表名~"
	private void matchName(String fromClause,  Map correspondMap) {
		// For each " AS " in turn, the word just before it becomes the table name and the word
		// just after it the alias. For example, "MARA AS t1 JOIN MAKT AS t2" gives t1~ -> MARA~
		// and t2~ -> MAKT~.
		int asIndex = -1;
		int beginIndex;

		// The uppercase copy is used only to find AS in any case; table and alias text is taken
		// from the original string, so both keep their case.
		String upperCaseValue = fromClause.toUpperCase();

		// An AS at index 0 has no table name before it, so the loop ends there.
		while ((asIndex = upperCaseValue.indexOf(" AS ", 0)) > 0) {
			int tmpEndIndex = -1, tmpBeginIndex = asIndex-1;

			String tableName = null;
			String mappingName = null;

			// Walks left from just before AS, skipping spaces until a word ends, then going on to
			// the next space. tmpBeginIndex ends one before the word's first character, or at -1
			// when the word starts the string; for "MARA AS t1" the result is substring(0, 4) =
			// MARA.
			for (; tmpBeginIndex >= 0; tmpBeginIndex--) {
				if (fromClause.charAt(tmpBeginIndex) == ' ') {
					if (tmpEndIndex > 0) {
						break;
					}
				} else {
					if (tmpEndIndex < 0) {
						tmpEndIndex = tmpBeginIndex;
					}
				}
			}
			// A word that ends at index 0 is a one-character name at the very start, and it is not
			// recorded.
			if (tmpEndIndex > 0) {
				tableName = fromClause.substring(tmpBeginIndex + 1, tmpEndIndex + 1);
			}

			// Walks right from just after AS to the first word, and stops at the next space or at
			// the end of the string.
			for (tmpBeginIndex = asIndex + 4, tmpEndIndex = -1; tmpBeginIndex < fromClause.length(); tmpBeginIndex++) {
				if (fromClause.charAt(tmpBeginIndex) == ' ') {
					if (tmpEndIndex > 0) {
						break;
					}
				} else {
					if (tmpEndIndex < 0) {
						tmpEndIndex = tmpBeginIndex;
					}
				}
			}
			if (tmpEndIndex > 0) {
				mappingName = fromClause.substring(tmpEndIndex, tmpBeginIndex);
			}

			if (tableName != null && mappingName != null) {
				correspondMap.put(mappingName + "~", tableName + "~");
			}

			// Both strings are cut by the same amount, so the next search starts after this AS.
			beginIndex = asIndex + 4;
			upperCaseValue = upperCaseValue.substring(beginIndex);
			fromClause = fromClause.substring(beginIndex);
		}
	}
	
	/**
	 * SCSV6, WCSV6 and FCSV6 each set one clause from the element's text; any other tag is left to
	 * the superclass call.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String tmp = null;
			if ("SCSV6".equals(tagName)) { 
				if ((tmp = reader.getElementValue()) != null) {
					this.setSelectClausV6(tmp);
				}
			}else if ("WCSV6".equals(tagName)) { 
				if ((tmp = reader.getElementValue()) != null) {
					this.setWhereClausV6(tmp);
				}
			}else if ("FCSV6".equals(tagName)) { 
				if ((tmp = reader.getElementValue()) != null) {
					this.setFromClausV6(tmp);
				}
			}
		}
	}
	
	/**
	 * Only non-null clauses are written, so a clause left null is still null after it is read
	 * back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
         
        //struct table 相关
		if(this.selectClausV6 != null){
			writer.startTAG("SCSV6");
            writer.textNode(this.selectClausV6);
            writer.end();
        }
        
		if(this.fromClausV6 != null){
			writer.startTAG("FCSV6");
			writer.textNode(this.fromClausV6);
            writer.end();
        }
		
		if(this.whereClausV6 != null){
			writer.startTAG("WCSV6");
			writer.textNode(this.whereClausV6);
            writer.end();
        }

	}

}
