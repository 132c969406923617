/*
 * Data point for XY charts that adds an x coordinate, starting at zero, to the inherited value.
 * Equality and the JSON output both include x as well as the parent's data.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class DataPoint4XY extends DataPoint
{

    private static final long serialVersionUID = 4322535966585440338L;
    private double x = 0;

    public DataPoint4XY()
    {
       
    }

    public String getType()
    {
        return "DataPoint4XY";
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public double getX()
    {
        return x;
    }

    public boolean equals(Object obj){
		return obj instanceof DataPoint4XY
				&& (x==((DataPoint4XY)obj).x)
				&& super.equals(obj);
	}

    public JSONObject toJSONObject() throws JSONException {
  	JSONObject jo = super.toJSONObject();
  	jo.put("x", this.x);
  	return jo;
    }
}
