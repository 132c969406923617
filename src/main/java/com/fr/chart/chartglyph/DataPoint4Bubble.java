/*
 * Bubble-chart data point that adds a bubble size and an x value to the base point, both starting
 * at 0.0; equals, clone and JSON output extend the base versions with these two fields.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class DataPoint4Bubble extends DataPoint {
    private static final long serialVersionUID = -3128970486581201032L;

    private double sizeValue = 0.0;
    // 气泡的x值
    private double x = 0.0;


    public DataPoint4Bubble() {

    }

    public void setSizeValue(double sizeValue) {
        this.sizeValue = sizeValue;
    }

    public double getSizeValue() {
        return this.sizeValue;
    }

    public String getType() {
        return "DataPoint4Bubble";
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getX() {
        return this.x;
    }

    public boolean equals(Object o) {
        return o instanceof DataPoint4Bubble
               && this.sizeValue == ((DataPoint4Bubble) o).sizeValue
               && this.x == ((DataPoint4Bubble) o).x
               && super.equals(o);
    }

    public Object clone() throws CloneNotSupportedException {
        // The two added fields are primitives, so the base clone already copies them.
        return (DataPoint4Bubble) super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("sizeValue", this.sizeValue);
        jo.put("x", this.x);
        return jo;
    }

}
