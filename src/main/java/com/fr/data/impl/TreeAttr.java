/*
 * Holds three tree options (multiple selection, Ajax loading of child nodes, leaf-only selection)
 * and stores them as attributes of a TreeAttr XML element. writeXML writes async and mutiSelect
 * only when they differ from their defaults. readXML treats the mere presence of either attribute
 * as that non-default value. When selectLeafOnly is absent, readXML derives it from whether
 * mutiSelect is present.
 */
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * <p>树的属性: 是否多选, 是否用ajax方式展开子节点, 是否只能选择叶子节点.
 */
public class TreeAttr implements XMLable, Serializable {
	public static final String XML_TAG = "TreeAttr";

    private boolean multipleSelection = false;  //是否多选
    private boolean useAjax = true;             //是否用ajax方式展开子节点
    private boolean selectLeafOnly = true;      //是否只能选择叶子节点

    public TreeAttr(){

    }

    public TreeAttr(boolean multiple){
        multipleSelection = multiple;
    }

    public boolean isMultipleSelection(){
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection){
        this.multipleSelection = multipleSelection;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isAjax(){
        return useAjax;
    }

    public void setAjax(boolean ajax){
        useAjax = ajax;
    }


	/**
	 * 是否相等
	 *
	 * @param obj 比较对象
	 * @return 不相等为false
	 */
	public boolean equals ( Object obj ) {
		return obj instanceof TreeAttr
		       && multipleSelection == ((TreeAttr)obj).multipleSelection
		 &&useAjax == ((TreeAttr)obj).useAjax && selectLeafOnly == ((TreeAttr)obj).selectLeafOnly;
	}

	/**
	 * 读入XML
	 *
	 * @param reader 流读取器
	 */
	public void readXML ( XMLableReader reader ) {
		if ( reader.isChildNode() ) {
			String tagName = reader.getTagName();
			if ( XML_TAG.equals( tagName ) ) {

                // Presence alone matters: any value of async, even "true", turns Ajax loading off,
                // matching writeXML, which writes async only when Ajax is off.
                String value = reader.getAttrAsString("async",null);
                if (value != null) {
                    setAjax(false);
                }

                value = reader.getAttrAsString("mutiSelect",null);
                if (value != null) {
                    setMultipleSelection(true);
                }

                value = reader.getAttrAsString("selectLeafOnly",null);
                // When selectLeafOnly is missing it becomes true if mutiSelect is present and
                // false otherwise.
                if (value == null) {
                    if (reader.getAttrAsString("mutiSelect",null) == null) {
                        setSelectLeafOnly(false);
                    } else {
                        setSelectLeafOnly(true);
                    }
                } else {
                    // Only "true", ignoring case, enables leaf-only selection.
                    setSelectLeafOnly("true".equalsIgnoreCase(reader.getAttrAsString("selectLeafOnly", null)));
                }


			}
		}
	}

	/**
	 * 克隆
	 *
	 * @return 返回克隆的对象
	 * @throws CloneNotSupportedException  克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 产生XML标
	 *
	 * @param writer 流输出
	 */
	public void writeXML ( XMLPrintWriter writer ) {
		writer.startTAG( XML_TAG );
        if (!this.useAjax) {
            writer.attr("async", useAjax);
        }

        if (this.multipleSelection) {
            writer.attr("mutiSelect", isMultipleSelection());
        }

        // selectLeafOnly is always written, so elements written here never take the derived branch
        // in readXML.
        writer.attr("selectLeafOnly", selectLeafOnly);

        writer.end();
	}
}
