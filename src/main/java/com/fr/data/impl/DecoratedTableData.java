/*
 * Builds a data model from other table data that is referenced only by name, together with an
 * optional condition. createDataModel wraps each stored name in a NameTableData, creates that
 * source's model with the caller's calculator, and passes all the models, the names, the condition
 * and the calculator to a DecoratedDataModel. getParameters gathers parameters from the same named
 * sources and from the condition's dependences. The names and the condition are written to and
 * read from XML, and clone gives the copy its own name array and a cloned condition.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DecoratedTableData implements TableData{
	
	/**
	 * Source names in their declared order; the model at index i in createDataModel belongs to the
	 * name at index i.
	 */
	private String[] relatedTableDataNames;
	
	private Condition condition;
	
	/**
	 * 构造函数.
	 */
	public DecoratedTableData(){
		
	}
	
	/**
	 * 得到被装饰的TableData名称.
	 * @return 被装饰的TableData名称.
	 */
	public String[] getRelatedTableDataNames() {
		return relatedTableDataNames;
	}

	/**
	 * 设置被装饰的TableData名称.
	 * @param relatedTableDataNames
	 */
	public void setRelatedTableDataNames(String[] relatedTableDataNames) {
		this.relatedTableDataNames = relatedTableDataNames;
	}

	/**
	 * 得到条件. 
	 * @return 条件.
	 */
	public Condition getCondition(){
		return this.condition;
	}
	
	/**
	 * 设置条件.
	 * @param condition 条件.
	 */
	public void setCondition(Condition condition){
		this.condition = condition;
	}
	
	/**
	 * 创建数据模型.
	 * @param calculator 计算器 
	 * @return 数据模型.
	 */
	public DataModel createDataModel(Calculator calculator) {
		// Builds one model per name, in name order, so dms[i] lines up with
		// relatedTableDataNames[i]; every source is built with the same calculator.
		DataModel[] dms = new DataModel[ArrayUtils.getLength(this.relatedTableDataNames)];
		for(int i = 0; i < dms.length; i ++){
			TableData ntd = new NameTableData(this.relatedTableDataNames[i]);
			dms[i] = ntd.createDataModel(calculator);
		}
		return new DecoratedDataModel(dms, this.relatedTableDataNames, this.condition, calculator);
	}
	
	/**
	 * 创建数据模型.
	 * @param calculator 计算器.
	 * @param xmlTag 未使用.
	 * @return 数据模型.
	 */
	public DataModel createDataModel(Calculator calculator, String xmlTag) {
		// The tag is ignored, so this overload returns the same model as
		// createDataModel(calculator).
		return this.createDataModel(calculator);
	}

	/**
	 * 创建数据模型.
	 * @param calculator 计算器.
	 * @param index 未使用.
	 * @return 数据模型
	 */
	public DataModel createDataModel(Calculator calculator, int index) {
		// The index is ignored here too, so each overload produces the same result.
		return this.createDataModel(calculator);
	}

	/**
	 * 得到参数.
	 * @return 参数数组.
	 */
	public Parameter[] getParameters(Calculator calculator) {
		// Parameters from all named sources come first, in name order, followed by one Parameter
		// per condition dependence; duplicates are kept.
		List parameterList = new ArrayList();
		if (this.relatedTableDataNames != null) {
			for (int i = 0; i < this.relatedTableDataNames.length; i++) {
				parameterList.addAll(Arrays.asList(new NameTableData(this.relatedTableDataNames[i]).getParameters(calculator)));
			}
		}
		if (this.condition != null) {
			String[] dependence = this.condition.getDependence();
			for (int i = 0; i < dependence.length; i++) {
				// A dependence name becomes a Parameter built from the name alone.
				parameterList.add(new Parameter(dependence[i]));
			}
		}
		return (Parameter[])parameterList.toArray(new Parameter[0]);
	}
		

	/**
	 * 写xml. 
	 * @param writer 输出xml流.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Each name is written as its own TDName element, so reading the XML back appends one name
		// per tag.
		int length = ArrayUtils.getLength(this.relatedTableDataNames);
		for(int i = 0; i < length; i ++){
			writer.startTAG("TDName")
				  .textNode(this.relatedTableDataNames[i])
				  .end();
		}

		DataXMLUtils.writeXMLCondition(writer, this.condition);
	}

	/**
	 * 读取xml.
	 * @param reader 读xml的流.
	 */
	public void readXML(XMLableReader reader) {
		// readXML is called once per child node. Names are appended, so reading into an object
		// that already holds names adds to them. Blank TDName values are dropped: TDName "a", then
		// "  ", then "b" gives ["a","b"].
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			String tdName = null;
			// Because of short-circuit evaluation, tdName is only read when the tag is TDName.
			if("TDName".equals(tagName)
                && StringUtils.isNotBlank(tdName = reader.getElementValue())){
				this.relatedTableDataNames = ArrayUtils.add(this.relatedTableDataNames, tdName);
			}else if("Condition".equals(tagName)){
				this.condition = DataXMLUtils.readCondition(reader);
			}
		}
	}

	/**
	 * 克隆.
	 * @throws CloneNotSupportedException
	 * @return 克隆值.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference; the steps below replace the array and the
		// condition so that changing the clone leaves this object as it was.
		DecoratedTableData td = (DecoratedTableData)super.clone();
		
		if(this.relatedTableDataNames != null){
			td.relatedTableDataNames = ArrayUtils.clone(this.relatedTableDataNames);
		}
		
		if(this.condition != null){
			td.condition = (Condition)this.condition.clone();
		}
		
		return td;
	}

}
