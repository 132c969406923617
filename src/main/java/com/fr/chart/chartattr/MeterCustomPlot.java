/*
 * A meter plot whose constructor, once the MeterPlot constructor has run, sets the inherited
 * meterStyle to a new MeterCustomStyle.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.MeterCustomStyle;

public class MeterCustomPlot extends MeterPlot {

    private static final long serialVersionUID = -4406369308528397530L;
    public static final String XML_TAG = "MeterCustomPlot";
    
    public MeterCustomPlot(){
    	super();
    	meterStyle = new MeterCustomStyle();
    }
}
