/*
 * Reads the older chart-hyperlink XML and builds the matching Hyperlink. readXML is called once
 * per child node. JavaScript, PopChart and RelatedChart tags choose a chart link class by name and
 * create it through reflection. The other tags collect parameters, target frame, size and a
 * related chart name. The related chart name, pop-up title and chart collection are written into
 * the link's private fields by reflection. getResultChartHyper needs js to have been created by
 * one of those tags first; it then pushes width, height, target and parameters onto js.
 */
package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ReflectionUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 用于解析FineChart超链老的xml格式，兼容用。
 */
public class ChartHyperXMLCom implements XMLReadable {
	/**
	 * Stays null until a JavaScript, PopChart or RelatedChart tag creates a link.
	 */
	private Hyperlink js = null;
	private int width = 0;
	private int height = 0;
	private String target = ""; 
	/**
	 * Starts as an empty array, so a document with no Parameters tag still yields empty
	 * parameters.
	 */
	private Parameter[] pp = new Parameter[0];
	
	public ChartHyperXMLCom(){
		
	}
	 
	public JavaScript getResultChartHyper() {
		js.setWidth(width);
		js.setHeight(height);
		js.setTargetFrame(target);
		js.setParameters(pp);
		return js;
	}

	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String text = "";
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("JavaScript", tagName)) {
            	// A JavaScript tag without a class attribute is ignored.
            	String name = reader.getAttrAsString("class", null);
            	if(name == null) {
            		return;
            	}
            	// The class is matched by suffix, so any package prefix is accepted; any other
            	// suffix leaves js as it was.
            	if(name.endsWith("ChartHyperRelateFloatLink")) {
            		js = ChartHyperXMLCom.newXMLableInClassName("com.fr.chart.web.ChartHyperRelateFloatLink", reader);
            	} else if(name.endsWith("ChartHyperRelateCellLink")) {
            		js = ChartHyperXMLCom.newXMLableInClassName("com.fr.chart.web.ChartHyperRelateCellLink", reader);
            	}
            } else if (ComparatorUtils.equals("Parameters", tagName)) {
               pp = BaseXMLUtils.readParameters(reader);
            } else if (ComparatorUtils.equals("TargetFrame", tagName)) {
            	// Blank text keeps the previous target.
            	if(StringUtils.isNotBlank((text = reader.getElementValue()))) {
            		target = text;
            	}
            } else if (ComparatorUtils.equals("Features", tagName)) {
                // A missing width or height attribute reads as 0.
                width = reader.getAttrAsInt("width", 0);
                height = reader.getAttrAsInt("height", 0);
            } else if (ComparatorUtils.equals("PopChart", tagName)) {
            	// The title and nested chart collection are read and then injected into the
            	// private fields cc and chartDigTitle. A reflection failure is only logged, and js
            	// is kept.
            	js = ChartHyperXMLCom.newXMLableInClassName("com.fr.chart.web.ChartHyperPoplink", reader);
            	String title = reader.getAttrAsString("title", "");
            	Object cc = ChartHyperXMLCom.readXMLable("com.fr.chart.chartattr.ChartCollection", reader);
            	try {
					ReflectionUtils.setPrivateFieldValue(js, "cc", cc);
					ReflectionUtils.setPrivateFieldValue(js, "chartDigTitle", title);
				} catch (Exception e) {
					FRLogger.getLogger().error("Error in read ChartHyperlink");
				}
            } else if (ComparatorUtils.equals("RelatedChart", tagName)) {
            	String tmp = "";
            	// FloatName takes precedence over ColRow. tmp carries whichever attribute was
            	// found into relateCCName; when neither is present, js is unchanged and tmp is
            	// null.
            	if((tmp = reader.getAttrAsString("FloatName", null)) != null) {
            		js = ChartHyperXMLCom.newXMLableInClassName("com.fr.chart.web.ChartHyperRelateFloatLink", reader);
            	} else if((tmp = reader.getAttrAsString("ColRow", null)) != null) {
            		js = ChartHyperXMLCom.newXMLableInClassName("com.fr.chart.web.ChartHyperRelateCellLink", reader);
            	}
            	try {
					ReflectionUtils.setPrivateFieldValue(js, "relateCCName", tmp);
				} catch (Exception e) {
					FRLogger.getLogger().error("Error in read ChartHyperlink");
				}
            } else if(ComparatorUtils.equals("realateName", tagName)) {
            	// Sets the same field on whichever link js holds at that point in the reading
            	// order.
            	String tmp = reader.getAttrAsString("realateValue", null);
            	try {
					ReflectionUtils.setPrivateFieldValue(js, "relateCCName", tmp);
				} catch (Exception e) {
					FRLogger.getLogger().error("Error in read ChartHyperlink");
				}
            }
        }
    }
	
	
    /**
     * The reader argument is not used. On failure the error is logged and null is returned.
     */
    private static Hyperlink newXMLableInClassName(String clsName, XMLableReader reader) {
    	Hyperlink xmlable = null;
        try {
            xmlable = (Hyperlink) GeneralUtils.classForName(clsName).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return xmlable;
    }

    /**
     * The new object reads the nested content from the reader. If creating the instance fails, the
     * error is logged and null is returned.
     */
    private static Object readXMLable(String clsName, XMLableReader reader) {
        XMLable xmlable = null;
        try {
            xmlable = (XMLable) GeneralUtils.classForName(clsName).newInstance();
            reader.readXMLObject(xmlable);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return xmlable;
    }
}
