/*
 * Wraps the data dictionary used for tree nodes. It reads the dictionary from a Dictionary or
 * MVList element, writes it back as Dictionary, and passes dependence queries on to it.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * <p>树节点的属性, 保存节点所用的数据字典.
 */
public class TreeNodeAttr implements XMLable, Serializable{
	public static final String XML_TAG = "TreeNodeAttr";
	

	private Dictionary dict;				//数据字典

	
	public void setDictionary( Dictionary dict ) {
		this.dict = dict;
	}

	
	public Dictionary getDictionary(){
		return this.dict;
	}
	
	public String[] dependence(Calculator cal){
		// Needs a dictionary to have been set; the names come straight from it.
		return dict.getDependence(cal);
	}
	
	public void readXML ( XMLableReader reader ) {
		if ( reader.isChildNode() ) {
			String tagName = reader.getTagName ();
			if ( tagName.equals( "Dictionary" ) || tagName.equals( "MVList" )) {
				dict = DataXMLUtils.readXMLDictionary( reader );
			}
		}
	}
	

	public void writeXML( XMLPrintWriter writer ) {
	    // Nothing is written when no dictionary is set.
	    if ( dict != null ) {
	        GeneralXMLTools.writeXMLable( writer, dict, "Dictionary" );
	    }
	}
	/**
	 * 是否相等
	 * 
	 * @param obj 比较对象 
	 * @return 不相等为false
	 */
	public boolean equals ( Object obj ) {
		return obj instanceof TreeNodeAttr 
					&& ComparatorUtils.equals( dict, ((TreeNodeAttr)obj).dict );
	}
	
	/**
	 * 克隆
	 * 
	 * @return 返回克隆的对象 
	 * @throws CloneNotSupportedException  克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		TreeNodeAttr ra = (TreeNodeAttr) super.clone();
		if ( this.dict != null ) {
			// The clone refers to the same dictionary object as the original.
			ra.dict = this.dict;
		}
		return ra;
	}

}
