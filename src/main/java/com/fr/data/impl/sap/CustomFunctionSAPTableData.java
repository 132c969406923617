/*
 * Describes an SAP table data set that calls a named BAPI function. It holds the BAPI name, the
 * chosen result table and ordered lists of SAPInput and SAPOutput definitions, and it saves them
 * to and loads them from XML. createDataModel turns the outputs into column names and the inputs
 * into a name-to-value map taken from the evaluated parameters, then hands both to a
 * CustomFunctionSAPDataModel. That model fetches rows only when a row count or value is first
 * asked for. clone copies both lists element by element, so a copy can be edited without touching
 * the original.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFunctionSAPTableData extends SAPTableData {

	private String bapiName;
	private String[] inputValue = null;
	private String choosedTable;
	private List inputList = new ArrayList();
	/**
	 * The order of outputList sets the column order of the created data model: output i becomes
	 * column i.
	 */
	private List outputList = new ArrayList();
	
	public CustomFunctionSAPTableData() {
		
	}
	public String getBapiName() {
		return bapiName;
	}
	public void setBapiName(String bapiName) {
		this.bapiName = bapiName;
	}
	


	public String getChoosedTable() {
		return choosedTable;
	}
	public void setChoosedTable(String choosedTable) {
		this.choosedTable = choosedTable;
	}
	
	/*
	 * get input num
	 */
	public int getSAPInputCount() {
		return inputList.size();
	}
	
	/*
	 * get input infos 
	 */
	public SAPInput[] getSAPInput() {
		return (SAPInput[]) this.inputList.toArray(new SAPInput[inputList.size()]);
	}
	
	/**
	 * Builds a seven-slot row for input i. Slots 0 to 5 copy the input's fields. Slot 6 holds the
	 * value of the first non-null parameter whose name equals corresPara, and stays null when
	 * nothing matches or the parameter array is empty. An index outside inputList throws from
	 * List.get.
	 */
	public Object[] getSAPInputConfig(int i) {
		SAPInput input = (SAPInput) this.inputList.get(i);

		Object[] ob = new Object[7];
		ob[0] = input.getNo();
		ob[1] = input.getParaName();	
		ob[2] = input.getType();
		ob[3] = input.getReturnName();
		ob[4] = input.getDataType();
		ob[5] = input.getCorresPara();
		if(!ArrayUtils.isEmpty(parameters)){
	    	for (int j = 0; j < parameters.length; j++) {
	    		if(parameters[j] != null && ComparatorUtils.equals(ob[5], parameters[j].getName())){
	    			ob[6] = parameters[j].getValue();
	    			break;
	    		}
			}
	    }else{
	    	ob[6] = null;
	    }
		return ob;
	}
	
	/**
	 * Replaces rather than appends: earlier inputs are dropped before the array's elements are
	 * added in order.
	 */
	public void setSAPInput(SAPInput[] inputs) {
		this.inputList.clear();
		for(int i = 0; i < inputs.length; i++) {
			this.inputList.add(inputs[i]);
		}
	}
	
	public SAPOutput[] getSAPOutput() {
		return (SAPOutput[]) this.outputList.toArray(new SAPOutput[this.outputList.size()]);
	}
	
	public void setSAPOutput(SAPOutput[] outputs) {
		this.outputList.clear();
		for(int i = 0; i < outputs.length; i++) {
			this.outputList.add(outputs[i]);
		}
	}
	/**
	 * Creates a data model.
	 * @param calculator The calculator used to evaluate the parameters.
	 * @return The data model created.
	 */
	public DataModel createDataModel(Calculator calculator) {
		String[] colNames = new String[this.outputList.size()];
		for(int i = 0; i < colNames.length; i++) {
			colNames[i] = ((SAPOutput)this.outputList.get(i)).getColName();
		}
		
		// Evaluated values are keyed by parameter name; if two parameters share a name, the later
		// one wins.
		Parameter[] parameters = processParameters(calculator);
		Map paramterMap = new HashMap();
		for(int i = 0; i < parameters.length; i++) {
			paramterMap.put(parameters[i].getName(), parameters[i].getValue());
		}
		
		// Each input's paraName gets the value of the parameter named by its corresPara, or null
		// when no such parameter exists. For example, an input with paraName MATNR and corresPara
		// mat, plus a parameter mat = 100, yields MATNR -> 100.
		Map inputMap = new HashMap();
		for(int i = 0; i < inputList.size(); i++) {
			SAPInput input = (SAPInput) inputList.get(i);
			inputMap.put(input.getParaName(), paramterMap.get(input.getCorresPara()));
		}

		FRContext.getLogger().error(new StringBuffer().append("Expected colunm count : ").append(this.outputList.size()).toString());
		FRContext.getLogger().error(StringUtils.join(" ", colNames));
		// No SAP call happens here; the model loads rows on first use and skips the call when
		// choosedTable is blank.
		return new CustomFunctionSAPDataModel(connectionName, bapiName, choosedTable, 
				colNames, inputMap);
	}
	
	/**
	 * Runs for each child node after the superclass has read it. SAPOutput and SAPInput children
	 * are appended and the lists are never cleared, so reading into an object that already has
	 * entries adds to them. bapiName and choosedTable change only when their attributes are
	 * present.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("CFSAPTableDataAttr")) { 
				String tmp = null;
				if ((tmp = reader.getAttrAsString("bapiName", null)) != null) {
					this.setBapiName(tmp);
				}
				if ((tmp = reader.getAttrAsString("choosedTable", null)) != null) {
					this.setChoosedTable(tmp);
				}
			}else if ("SAPOutput".equals(tagName)) {
				SAPOutput output = new SAPOutput();
				output.readXML(reader);
				this.outputList.add(output);
			}else if ("SAPInput".equals(tagName)) {
				SAPInput input = new SAPInput();
				input.readXML(reader);
				this.inputList.add(input);
			}
		}
	}
	
	/**
	 * Writes the attribute tag first, then each input and each output in list order; readXML
	 * dispatches by tag name, so reading does not depend on this order.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("CFSAPTableDataAttr");
		if(this.bapiName != null){
			writer.attr("bapiName", this.getBapiName());
        }
		if(this.choosedTable != null){
			writer.attr("choosedTable", this.getChoosedTable());
        }
        writer.end();
        for (int i = 0; i < inputList.size(); i++) {
			((SAPInput)inputList.get(i)).writeXML(writer);
		}
        for (int i = 0; i < outputList.size(); i++) {
			((SAPOutput)outputList.get(i)).writeXML(writer);
		}
	}
	
	/**
	 * Each SAPInput and SAPOutput is cloned into fresh lists, so later list changes on the copy do
	 * not reach this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		CustomFunctionSAPTableData cloned = (CustomFunctionSAPTableData) super.clone();

		if (this.inputValue != null) {
			cloned.inputValue = new String[this.inputValue.length];
			for(int i = 0; i < this.inputValue.length; i++) {
				cloned.inputValue[i] = this.inputValue[i];
			}
		}
		
		if(this.inputList != null) {
			cloned.inputList = new ArrayList();
			for(int i = 0; i < this.inputList.size(); i++) {
				SAPInput input = (SAPInput) inputList.get(i);
				cloned.inputList.add(input.clone());
			}
		}
		if (this.outputList != null) {
			cloned.outputList = new ArrayList();
			for(int i = 0; i < this.outputList.size(); i++) {
				SAPOutput output = (SAPOutput) outputList.get(i);
				cloned.outputList.add(output.clone());
			}
		}
		return cloned;
	}
}
