package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

/**
 * this class defines the basic property of meter interval,
 * includes formula value of beginning and ending of interval, label name, background color.
 *
 */

public class MeterInterval implements  Serializable,XMLable {

    public static final String XML_TAG = "MeterInterval";

	private static final long serialVersionUID = 1530982090622488257L;
	
	// Formula value of beginning of interval
    private Formula beginValue;
	// Formula value of ending of interval
    private Formula endValue;
	// background color of interval
    private Color backgroundColor = Color.BLACK;
	// Name of interval
    private String intervalPartName;

    /**
     * The default interval has an empty label and spans 0.0 to 5.0. By contrast, readXML reads a
     * missing bound as 0.
     */
    public MeterInterval() {
        this("", new Formula("0.0"), new Formula("5.0"));
    }

    public MeterInterval(String label, Formula beginValue, Formula endValue) {
        // A null label is rejected here, while setIntervalPartName turns null into "".
        if (label == null) {
            throw new IllegalArgumentException("Null 'label' argument.");
        }

        this.intervalPartName = label;
	    this.beginValue = beginValue;
	    this.endValue = endValue;
    }
    
    /**
     * @return Returns the intervalPartName.
     */
    public String getIntervalPartName() {
        return this.intervalPartName;
    }

    /**
     * @param name The intervalPartName to set.
     */
    public void setIntervalPartName(String name) {
        if (name == null) {
            this.intervalPartName = "";
        }else {
            this.intervalPartName = name;
        }
    }
    
    
    /**
     * @return Returns the beginValue.
     */
    public Formula getBeginValue() {
        return this.beginValue;
    }

    /**
     * @param beginValue The beginValue to set.
     */
    public void setBeginValue(Formula beginValue) {
        this.beginValue = beginValue;
    }

    /**
     * @return Returns the endValue.
     */
    public Formula getEndValue() {
        return this.endValue;
    }

    /**
     * @param endValue The endValue to set.
     */
    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
    }
    
    /**
     * @param backgroundColor The backgroundColor to set.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return Returns the backgroundColor.
     */
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }
    
    /**
     * deal with the formula value
     * @param c calculator
     */
	public void dealFormula(Calculator c) {
		// Bounds can be null when given through the constructor or setters, so each helper below
		// skips a null formula.
		if (beginValue != null) {
			Utils.dealFormulaValue(this.beginValue, c);
		}
		if (endValue != null) {
			Utils.dealFormulaValue(this.endValue, c);
		}
	}
    
    /**
     * calculate the buidExecuteSequenceList
     * @param list execute sequence list
     * @param calculator calculator
     */
	public void buidExecuteSequenceList(List list, Calculator calculator) {
		if (beginValue != null) {
			Utils.dealBuidExecuteSequence(beginValue, list, calculator);
		}
		if (endValue != null) {
			Utils.dealBuidExecuteSequence(endValue, list, calculator);
		}
	}
    
    /**
     * process ModFormulaString
     */
	public void modFormulaString(MOD_COLUMN_ROW r) {
		if (beginValue != null) {
			this.beginValue.modColumnRow(r);
		}
		if (endValue != null) {
			this.endValue.modColumnRow(r);
		}
	}
	
	/**
	 * write the XML property
	 */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("label", getIntervalPartName());
        // A null colour writes no attribute, and readXML then turns it back into null, not the
        // BLACK default.
        if (getBackgroundColor() != null) {
            // The key is spelt "backgroudColor", and readXML looks up the same spelling. Renaming
            // it on one side loses colours stored in existing files.
            writer.attr("backgroudColor", getBackgroundColor().getRGB());
        }
        
		if (beginValue != null) {
			writer.attr("beginValue", getBeginValue().toString());
		}
		if (endValue != null) {
			writer.attr("endValue", getEndValue().toString());
		}
        writer.end();       
    }    
    
    /**
	 * read the object from XML
	 * 这里读取backgroudColor使用getAttrAsString , 而不是getAttrAsInt
	 */
    public void readXML(XMLableReader reader) {
        // Any other tag is ignored and leaves this interval unchanged.
        if (XML_TAG.equals(reader.getTagName())) {
            String label = null;
            if ((label = reader.getAttrAsString("label", null)) != null) {
                setIntervalPartName(label);
            }

			// A missing bound is read as formula "0", so neither bound is null after reading.
			setBeginValue(new Formula(reader.getAttrAsString("beginValue",
					"0")));
			setEndValue(new Formula(reader.getAttrAsString("endValue",
					"0")));

            String bc = null;
            Color backgroundColor = null;

            if((bc = reader.getAttrAsString("backgroudColor", null)) !=null){
                // The colour is stored as the signed getRGB int including alpha. It is therefore
                // parsed with parseInt and rebuilt with hasalpha true: opaque black is written as
                // -16777216 and reads back as opaque black. A non-numeric value throws
                // NumberFormatException.
                backgroundColor = new Color(Integer.parseInt(bc), true);
            }

            // 没有该属性时默认值为null
            setBackgroundColor(backgroundColor);
        }
    }
           
    /**
     * Clones the <code>MeterInterval</code>, including its formulas.
     *
     * @return The cloned object.
     *
     * @throws CloneNotSupportedException if the object cannot be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        // Formulas are cloned so the copy's bounds can change without touching the original's.
        // Color and String are immutable and stay shared.
        MeterInterval clone = (MeterInterval) super.clone();
        if (beginValue != null) {
        	clone.beginValue = (Formula) this.beginValue.clone();
        }
        if (endValue != null) {
        	clone.endValue = (Formula) this.endValue.clone();
        }
        return clone;
    }
    	
	/**
	 * @param o The object to compare.
	 * @return
	 */
    public boolean equals(Object o) {
    	return o instanceof MeterInterval
    			&& ComparatorUtils.equals(((MeterInterval)o).intervalPartName, this.intervalPartName)
    			&& ComparatorUtils.equals(((MeterInterval)o).backgroundColor, this.backgroundColor)
    			&& ComparatorUtils.equals(((MeterInterval)o).getBeginValue(), this.getBeginValue())
    			&& ComparatorUtils.equals(((MeterInterval)o).getEndValue(), this.getEndValue());
    }
    
    /**
     * 获得计量Interval对应的json信息
     */
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
		// formula转换为数字
		jo.put("beginValue", ChartBaseUtils.formula2Number(this.beginValue));
		jo.put("endValue", ChartBaseUtils.formula2Number(this.endValue));
		// No backgroundColor key is written when the colour is null.
		if (this.backgroundColor != null) {
			jo.put("backgroundColor",
					StableUtils.javaColorToCSSColor(this.backgroundColor));
		}
		
		return jo;
    }
}
