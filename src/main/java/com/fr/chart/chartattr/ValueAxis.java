/*
 * A numeric axis that adds one flag, alignZeroValue, to NumberAxis and carries it into the glyph
 * used for drawing. Both glyph factories build a fresh glyph and run initAxisGlyph, which applies
 * the NumberAxis settings and then the flag. In XML the flag sits in the child tag
 * "ValueAxisAttr201108", written before the superclass content. equals includes the flag.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class ValueAxis extends NumberAxis {

    private static final long serialVersionUID = 6083137730386866219L;

    public static final String XML_TAG = "ValueAxis";

    private boolean alignZeroValue = false;

    public ValueAxis() {
        // The default position is 2. XYPlot builds its y axis with 2 and its x axis with 3.
        this(2);
    }

    public ValueAxis(int postion) {
        super();
        this.position = postion;
        // Every constructor path reaches this, so each ValueAxis starts with main grid style 1 and
        // a light gray grid color.
        setMainGridStyle(1);
        setMainGridColor(new Color(192, 192, 192));
    }

    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    public AxisGlyph createAxisGlyph(ChartData chartData) {
        ValueAxisGlyph valueAxisGlyph = new ValueAxisGlyph();
        initAxisGlyph(valueAxisGlyph);
        return valueAxisGlyph;
    }

    public RangeAxisGlyph createRangeAxisGlyph() {
        // RangeAxisGlyph goes through the same initAxisGlyph, so it gets the NumberAxis settings
        // and the alignZeroValue flag as well.
        RangeAxisGlyph rangeAxisGlyph = new RangeAxisGlyph();
        initAxisGlyph(rangeAxisGlyph);
        return rangeAxisGlyph;
    }

    public void initAxisGlyph(ValueAxisGlyph valueAxisGlyph) {
        super.initAxisGlyph(valueAxisGlyph);
        valueAxisGlyph.setAlignZeroValue(alignZeroValue);
    }

    public boolean equals(Object o) {
        return (o instanceof ValueAxis)
                && ((ValueAxis) o).isAlignZeroValue() == isAlignZeroValue()
                && super.equals(o);

    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ValueAxisAttr201108")) {
                // If the attribute is missing, the flag is read as false.
                setAlignZeroValue(reader.getAttrAsBoolean("alignZeroValue",
                        false));
            }

        }

    }

    public void writeXML(XMLPrintWriter writer) {
        this.writeXML(writer, XML_TAG);
    }

    public void writeXML(XMLPrintWriter writer, String tagname) {
        // The "class" attribute records the runtime class name, so a subclass that writes through
        // this method records its own name. The overload lets callers choose the enclosing tag.
        writer.startTAG(tagname).attr("class", this.getClass().getName());
        writer.startTAG("ValueAxisAttr201108")
                .attr("alignZeroValue", alignZeroValue).end();
        super.writeXML(writer);
        writer.end();
    }
}
