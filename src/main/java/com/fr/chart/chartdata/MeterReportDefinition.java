/*
 * Defines gauge data taken from report cells: a gauge type plus a name and a value, each of which
 * can be any object. The type is saved as an attribute of a MeterDefinition201109 element, and the
 * name and value are saved as generic objects. readXML picks them out by tag name, so the order of
 * the elements does not matter. Cloning, formula adjustment through MOD_COLUMN_ROW, and equality
 * all handle the name and value along with the base definition.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.base.ChartConstants;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public class MeterReportDefinition extends ReportDataDefinition{

    private static final long serialVersionUID = -1781017238174193515L;

    public static final String XML_TAG = "MeterReportDefinition";

    /**
     * Gauge type code; when the attribute is absent on read, it defaults to
     * ChartConstants.METER_SINGLE_TYPE.
     */
    private int meterType;
	private Object name;
    private Object value;

    public void setMeterType(int type) {
        this.meterType = type;
    }
    public int getMeterType() {
        return this.meterType;
    }
	 
    public void setName(Object name) {
		 this.name = name;
	 }
	 
	public Object getName() {
		return this.name;
	}
	
	public void setValue(Object value) {
		 this.value = value;
	}
	 
	public Object getValue() {
		 return this.value;
	}
	 
	public void readXML(XMLableReader reader) {
		 super.readXML(reader);
		 if (reader.isChildNode()) {
		 	if ("meterDefinitionName".equals(reader.getTagName())) {
		 		reader.readXMLObject(new XMLReadable() {
		 			public void readXML(XMLableReader reader) {
					 	// Only the generic object element "O" inside each wrapper is read; other
					 	// children are ignored.
					 	if ("O".equals(reader.getTagName())) {
                                    name = BaseXMLUtils.readObject(reader);
                                }
		 		    }
				});
		 	} else if ("meterDefinitionValue".equals(reader.getTagName())) {
		 		reader.readXMLObject(new XMLReadable() {
		 			public void readXML(XMLableReader reader) {
					 	if ("O".equals(reader.getTagName())) {
                            value = BaseXMLUtils.readObject(reader);
                        }
		 		    }
				});
		 	} else if ("MeterDefinition201109".equals(reader.getTagName())) {
		 	    this.setMeterType(reader.getAttrAsInt("meterType", ChartConstants.METER_SINGLE_TYPE));
		 	}
		 }
	}
		 
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
        writer.startTAG("MeterDefinition201109").attr("meterType", this.meterType).end();
		writer.startTAG("meterDefinitionName");	
		BaseXMLUtils.writeObject(writer, this.name);
		writer.end();
		writer.startTAG("meterDefinitionValue");	
    	BaseXMLUtils.writeObject(writer, this.value);
    	writer.end();
		writer.end();
	}
	
	 public Object clone() throws CloneNotSupportedException {
         MeterReportDefinition mrd = (MeterReportDefinition) super.clone();

         // The name and the value are deep-copied only when they are FCloneable; otherwise the
         // clone shares the same objects.
         if (this.value instanceof FCloneable) {
        	 mrd.value = ((FCloneable) value).clone();
         }
         if (this.name instanceof FCloneable) {
          	mrd.name = ((FCloneable) name).clone();
         }

         return mrd;
     }
     
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {    	
    	// The name and the value are adjusted before the base class adjusts its own formulas.
    	mod.mod_object(name);
    	mod.mod_object(value);    	
    	super.modDefinitionFormulaString(mod);
    }

    /**
     * 等式
     * @param obj 比对的对象
     * @return 相等，返回true
     */
	public boolean equals(Object obj) {
		// Two definitions are equal when their value, name and type all match and the base
		// definitions are also equal.
		return obj instanceof MeterReportDefinition
		&& ComparatorUtils.equals(this.value, ((MeterReportDefinition)obj).value)
		&& ComparatorUtils.equals(this.name, ((MeterReportDefinition)obj).name)
        && ((MeterReportDefinition)obj).meterType == this.meterType
		&& super.equals(obj);
	}
}
