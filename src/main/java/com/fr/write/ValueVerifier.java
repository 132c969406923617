/*
 * Verification rule made of a formula and a message, plus a result type and cell references. Only
 * the formula and message are saved to XML, the message only when a formula exists and the message
 * is non-empty. toString builds a localized summary whose shape depends on the type.
 */
package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

public class ValueVerifier implements XMLable{
    public static final String XML_TAG = "VV";
	
	/**
	 * Result types for getType and setType; a new verifier starts as SUCCESS.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	
    private Formula formula = null;
    private String message = "";
    
    private int type = SUCCESS; 
    /**
     * Neither the cell reference array nor the sheet map is written to or read from XML, so they
     * do not survive a save and load.
     */
    private String[] columnRows;
    private Map sheetColumnRowMap = null;
    
    public ValueVerifier() {
        
    }
    
    public ValueVerifier(String formulaStr, String mes){
        this.setFormula(new Formula(formulaStr));
        this.setMessage(mes);
    }
    
    public Formula getFormula() {
        return formula;
    }
    
    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }
    
    /**
     * 处理结果类型
     * 
     * @return 类型
     * */
    public int getType() {
        return type;
    }
    
    /**
     * 设置处理结果类型
     * @param type 类型
     * */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * 得到校验信息
     * @return 校验信息
     * */
    public String getMessage() {
        return message;
    }
    
    /**
     * 设置校验信息
     * @param message 校验信息
     * */
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * 得到report到ColumnRow的Map
     * */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }
   
    /**
     * 设置report到ColumnRow的Map
     * */
    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			// Older files hold the formula as a generic O object; a value that is not a Formula is
			// ignored.
			if ("O".equals(tagName)) {//兼容老版本
				Object obj = BaseXMLUtils.readObject(reader);
				if(obj instanceof Formula){
					this.setFormula((Formula)obj);
				}
			} else if("Message".equals(tagName)){
			    this.setMessage(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		
		// Without a formula an empty VV tag is written and the message is dropped.
		if(this.formula != null){
			BaseXMLUtils.writeObject(writer, this.formula);
			if(!StringUtils.isEmpty(this.message)){
			    writer.startTAG("Message").textNode(message).end();
			}
		}
		
		writer.end();
	}
	
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append('[');
    	// For SUCCESS the text ends after the expression and leaves out the message.
    	if (this.getType() == SUCCESS) {
    		sb.append(Inter.getLocText("Successfully"));
    		sb.append(']').append(' ');
    		sb.append(Inter.getLocText("Expression")).append(": ").append(formula);
    		return sb.toString();
    	} else if (this.getType() == ERROR) {
    		sb.append(Inter.getLocText("Error"));
    	} else if (this.getType() == WARNING) {
    		sb.append(Inter.getLocText("Warning"));
    	}
    	sb.append(']').append(' ');
    	sb.append(Inter.getLocText("Expression")).append(": ").append(formula);
    	sb.append("  ");
    	sb.append(Inter.getLocText("Message")).append(": ").append(message);
    	return sb.toString();
    }
	
	public Object clone() throws CloneNotSupportedException {
		ValueVerifier vv = (ValueVerifier) super.clone();
		// Clones the formula so the copy can be edited independently; columnRows and
		// sheetColumnRowMap are shared with the original.
		if (this.formula != null) {
			vv.setFormula((Formula) this.formula.clone());
		}
		return vv;
	}
}
