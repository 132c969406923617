/*
 * Stock-chart data point holding five prices and two optional glyphs: a high-low fold line and a
 * volume box. Drawing layers the high-low line first, then the volume box, then the point's own
 * shape from the parent class. The tooltip and the JSON output both read the same five-slot value
 * array, so initValues must fill it before either is used; until then every slot is zero.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;

/**
 * 股票的数据点。包括最高以及最低的折线（方形）。
 * 
 */
public class DataPoint4Stock extends DataPoint
{

    private static final long serialVersionUID = -6765925723054172826L;
    /**
     * Slots in order: 0 volume, 1 open, 2 high, 3 low, 4 close, as filled by initValues.
     */
    private double[] values = new double[5];
    private FoldLine highLowLine;
    private ShapeGlyph volumeGlyph;


    public DataPoint4Stock()
    {
       
    }

    public void setHighLowLine(FoldLine hlLine)
    {
        this.highLowLine = hlLine;
    }

    // 最高以及最低折线
    public FoldLine getHighLowLine()
    {
        return this.highLowLine;
    }

    public void setVolumeGlyph(ShapeGlyph vg)
    {
        this.volumeGlyph = vg;
    }

    // volumn的 box 形图
    public ShapeGlyph getVolumeGlyph()
    {
        return this.volumeGlyph;
    }

    public void initValues(double volume, double open, double high,
            double low, double close)
    {
        values[0] = volume;
        values[1] = open;
        values[2] = high;
        values[3] = low;
        values[4] = close;

    }

    /**
     * Returns the internal array itself, so writes by the caller change this point's values.
     */
    public double[] getStockValues()
    {
        return values;
    }

    public void draw(Graphics g, int seriesIndex)
    {
        if (highLowLine != null)
        {
            highLowLine.draw(g, seriesIndex);
        }

        if (volumeGlyph != null)
        {
            volumeGlyph.draw(g, seriesIndex);
        }
        super.draw(g, seriesIndex);
    }

    /**
     * Open, high, low and close lines start with a placeholder. When a volume box exists, each
     * placeholder becomes a two-space indent and an unindented volume line is added; otherwise the
     * placeholder is dropped. Example with volume: category, then "  Open : 10", "  High : 12", "
     * Low : 9", "  Close : 11", then "Volume : 500".
     */
    public String createHotTooltip(AttrContents contents)
    {
        String ret = getCategoryName() + "\n";
        String blank = "_Blank_";
        ret += blank + Inter.getLocText("ChartF-Stock-Open") + " : "
                + getValueParaString(values[1], null) + "\n";
        ret += blank + Inter.getLocText("ChartF-Stock-High") + " : "
                + getValueParaString(values[2], null) + "\n";
        ret += blank + Inter.getLocText("ChartF-Stock-Low") + " : "
                + getValueParaString(values[3], null) + "\n";
        ret += blank + Inter.getLocText("ChartF-Stock-Close") + " : "
                + getValueParaString(values[4], null) + "\n";
        if (volumeGlyph != null )
        {
            ret += Inter.getLocText("ChartF-Stock-Volume") + " : "
                    + getValueParaString(values[0], null) + "\n";
        }

        // 有成交量时_Blank_替换为缩进，否则去掉
        return ret.replaceAll(blank, volumeGlyph != null ? "  " : "");
    }

    @Override
    public String getType()
    {
        return "DataPoint4Stock";
    }
    
    @Override
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	JSONArray valuesJSON = new JSONArray();
    	for (int i=0; i<this.values.length; i++) {
    		// NaN values are written as the string "null", so the array always keeps all five
    		// positions in slot order.
    		if (!Double.isNaN(this.values[i])) {
    			valuesJSON.put(this.values[i]);
    		} else {
    			valuesJSON.put("null");
    		}
    	}
    	jo.put("values", valuesJSON);
    	return jo;
    }
}
