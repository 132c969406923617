/*
 * Lays out a combined chart in which each series picks its renderer through its CustomAttr
 * condition: plain or stacked bars, lines or areas. Layout makes two passes over the series. The
 * first counts plain bars, and stacked bars per axis side. The second hands each series to the
 * bar, stacked bar, line or area glyph given through the setters, along with its group size and
 * slot. The stacked-sum methods add the percent values of earlier series with the same renderer
 * and axis, giving a series its base. getDrawSequence builds a painting order from the renderers
 * and each series' largest absolute value.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartConstants;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Arrays;
import java.util.Comparator;

public class CustomPlotGlyph extends CategoryPlotGlyph {
    
    private static final long serialVersionUID = -717908304255012814L;
    /**
     * None of the four delegate glyphs is created here; layout dereferences whichever one a
     * series' renderer selects, so the matching setter must be called first.
     */
    private Bar2DPlotGlyph bar2DPlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyphStack;

    private LinePlotGlyph linePlotGlyph;
    private AreaPlotGlyph areaPlotGlyphStack;

    
    public void setBar2DPlotGlyph(Bar2DPlotGlyph bar2DPlotGlyph) {
        this.bar2DPlotGlyph = bar2DPlotGlyph;
    }

    public void setBar2DPlotGlyphStack(Bar2DPlotGlyph bar2DPlotGlyphStack) {
        this.bar2DPlotGlyphStack = bar2DPlotGlyphStack;
    }
    
    public void setLinePlotGlyph(LinePlotGlyph linePlotGlyph) {
        this.linePlotGlyph = linePlotGlyph;
    }
    
    public void setAreaPlotGlyphStack(AreaPlotGlyph areaPlotGlyphStack) {
        this.areaPlotGlyphStack = areaPlotGlyphStack;
    }
    
    public void layoutAxisGlyph(int position) {
        layoutDoubleAxisGlyph(this.getxAxisGlyph(), this.getyAxisGlyph(), this.getSecondAxisGlyph(), position);
    }
    
    public void layoutDataSeriesGlyph(int position) {
    	// Plain bars are counted in one group regardless of axis. Stacked bars are split into a
    	// LEFT group and a group for every other position, and series with other renderers are not
    	// counted.
    	int countBar = 0, countStackLeft = 0, countStackRight = 0;
    	// count plain bars and stacked bars per axis side
        for (int i = 0; i < getSeriesSize(); i++) {
        	// Every series must resolve to a CustomAttr, and a stacked bar also needs an
        	// AttrAxisPosition condition, because both are cast and used without checks.
        	CustomAttr attr = (CustomAttr)this.getConditionCollection().getAttrByResult(getSeries(i));
        	AttrAxisPosition attr4DSC = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i);
        	final int renderer = attr.getRenderer();
        	if(renderer == ChartConstants.BAR_RENDERER){
        		countBar++;
        	} else if(renderer == ChartConstants.BAR_STACK){
        		if(ComparatorUtils.equals(attr4DSC.getAxisPosition() , "LEFT")){
            		countStackLeft++;
            	}else {
            		countStackRight++;
            	}
        	}
        }
        // The counts must be complete before any shape is built, because each bar receives its
        // group size together with its slot; for example, three plain bars get count 3 and indexes
        // 0, 1 and 2 in series order.
        dealSeriesSingle(countBar, countStackLeft, countStackRight, position);
        // Label bounds are dealt with only after every series has its shape.
        dealLabelBoundsInOrder();
    }

    private void dealSeriesSingle(int countBar, int countStackLeft, int countStackRight, int position) {
        // Each index counts the series already placed in its group, so it stays below the matching
        // count from the first pass.
        int indexBar = 0, indexStackLeft = 0, indexStackRight = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = this.getSeries(i);
            // The value axis is looked up per series index rather than taken from the plot once.
            AxisGlyph yAxisGlyph = getSeriesAxisGlyph(i);
            AttrAxisPosition attr4DSC = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i);
            int mainRenderer = ((CustomAttr) this.getConditionCollection().getAttrByResult(series)).getRenderer();

            if (mainRenderer == ChartConstants.BAR_RENDERER) {
            	bar2DPlotGlyph.dealShape4Bar(series, new BarDataWithAxisGlyph(getxAxisGlyph(), yAxisGlyph, countBar, indexBar), position);
            	indexBar ++;
            } else if(mainRenderer == ChartConstants.BAR_STACK) {
            	// Any position other than LEFT goes to the right-hand group, the same split used
            	// when counting.
            	if(ComparatorUtils.equals(attr4DSC.getAxisPosition() , "LEFT")){
            		bar2DPlotGlyphStack.dealShape4Bar(series, new BarDataWithAxisGlyph(getxAxisGlyph(), yAxisGlyph, countStackLeft, indexStackLeft), position);
            		indexStackLeft ++;
            	}else {
            		bar2DPlotGlyphStack.dealShape4Bar(series, new BarDataWithAxisGlyph(getxAxisGlyph(), yAxisGlyph, countStackRight, indexStackRight), position);
            		indexStackRight ++;
            	}
            	
            } else if(mainRenderer == ChartConstants.LINE_RENDERER || mainRenderer == ChartConstants.LINE_STACK){
            	linePlotGlyph.dealLine4PlotGlyph(series, this, getxAxisGlyph(), yAxisGlyph, position);
            } else if (mainRenderer == ChartConstants.AREA_STACK || mainRenderer == ChartConstants.AREA_RENDERER){
            	areaPlotGlyphStack.dealAreaShape4PlotGlyph((DataSeries4Area)series, this, getxAxisGlyph(), yAxisGlyph, position) ;
            }
        }

    }
  
    /**
     * Sums the percent values of the earlier series that use the given renderer
     * and lie on the same axis as the series at index.
     */
    private double getPreType(int index, int i, int renderer) {
    	// The axis of the series at index is the reference, and j runs from index - 1 down to 0,
    	// so index 0 gives 0 and the series itself is never counted. Example: if series 0 and 2
    	// match, with percents 0.3 and 0.2 at point i, then getPreType(3, i, r) returns 0.5.
    	AttrAxisPosition attr4DSC = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, index);
    	double value = 0;
    	for(int j = index - 1; j >= 0; j--){
    		CustomAttr attr = (CustomAttr)this.getConditionCollection().getAttrByResult(getSeries(j));
    		AttrAxisPosition attr4DSJ = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, j);
    		if(attr.getRenderer() == renderer && ComparatorUtils.equals(attr4DSC.getAxisPosition(), attr4DSJ.getAxisPosition())){
    			value = value + getDataPointPercentValue(j, i);
    		}
    	}
    	return value;
    }
    
    
    /**
     * Only AREA_STACK series are added, so plain areas never raise the base of a stacked area.
     */
    public double getPreSum4Area(int index, int i) {
    	return getPreType(index, i, ChartConstants.AREA_STACK);
    }

    /**
     * Only LINE_STACK series are added; plain lines are ignored.
     */
    public double getPreSum4Line(int index, int i) {
    	return getPreType(index, i, ChartConstants.LINE_STACK);
    }

    /**
     * Stacked bars on the same axis as the series at index are summed separately by sign; flag
     * true returns the negative sum and false the positive one.
     */
    public double getPreSum4Bar(int index, int i, boolean flag) {
    	AttrAxisPosition attr4DSC = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, index);
    	String pt = attr4DSC.getAxisPosition();
    	double posiAdd = 0;
        double negCmp = 0;
        // positive and negative sums of earlier stacked bars on the same axis
        for (int i1 = index - 1; i1 >= 0; i1--) {
        	double v = getDataPointPercentValue(i1, i);
            int renderer = ((CustomAttr) this.getConditionCollection().getAttrByResult(getSeries(i1))).getRenderer();
            AttrAxisPosition attr4DSC1 = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i1);
            if (renderer == ChartConstants.BAR_STACK && ComparatorUtils.equals(pt, attr4DSC1.getAxisPosition())) {
                if (v > 0) {
                    posiAdd = posiAdd + v;
                } else {
                    negCmp = negCmp + v;
                }
            }
        }

        // Example: earlier values 0.2, -0.1 and 0.3 give posiAdd 0.5 and negCmp -0.1. A value of
        // exactly 0 falls into negCmp but changes nothing.
        return flag ? negCmp : posiAdd;
    }
    
    /**
     * Computes the order in which the series are drawn, grouped by renderer
     * and sorted by the largest absolute value of each series.
     */
    public int[] getDrawSequence() {
        // in holds series indexes that get rearranged into the draw order, while value and renders
        // are indexed by series number, not by position in in.
        final Integer[] in = new Integer[this.getSeriesSize()];
        final double[] value = new double[this.getSeriesSize()] ;
        final int[] renders = new int[this.getSeriesSize()] ;
        double valueArea = 0;
        double valueBarStack = 0;
        for (int i = 0; i < this.getSeriesSize(); i++) {
            in[i] = new Integer(i);
            // Double.MIN_VALUE is the smallest positive double and serves as a marker. A series
            // whose points are all null or zero keeps it and is left out of the group sums below.
            value[i] = java.lang.Double.MIN_VALUE;
            DataSeries ds = getSeries(i);
            CustomAttr attr = (CustomAttr)this.getConditionCollection().getAttrByResult(ds);
            renders[i] = attr.getRenderer();
            for(int k = 0; k < ds.getDataPointCount(); k ++){
            	if(!ds.getDataPoint(k).isValueIsNull() && Math.abs(ds.getDataPoint(k).getValue()) > value[i]){
            		value[i] = Math.abs(ds.getDataPoint(k).getValue());
            	}
            }
            // Example: stacked bars with maxima 3 and 5 give valueBarStack 8, and reDealValue then
            // sets both of their values to 8, so a plain bar with maximum 6 sorts after them. The
            // sums ignore axis position.
            if (renders[i] == ChartConstants.AREA_STACK && value[i] != java.lang.Double.MIN_VALUE) {
                valueArea = valueArea + value[i];
            }
            if (renders[i] == ChartConstants.BAR_STACK && value[i] != java.lang.Double.MIN_VALUE) {
            	valueBarStack = valueBarStack + value[i];
            }
        }
        reDealValue(renders, value, valueArea, valueBarStack);
        order4LineBar(in, renders);
        // getAreaIndex gives the first position whose renderer is not an area, and getBarIndex the
        // first position from there that is not a bar. Example: a stacked area, two stacked bars
        // and one line give indexArea 1 and indexBar 3.
        int indexBar = getBarIndex(in, renders);
        int indexArea = getAreaIndex(in, renders);
        // Both ranges are sorted by value in descending order, so larger series come earlier
        // within their group; positions from indexBar on are not reordered here.
        Arrays.sort(in, 0, indexArea, new Comparator() {
    		
    		public int compare(Object o1, Object o2) {
    			Integer n1 = (Integer) o1;
    	        Integer n2 = (Integer) o2;
    	        
    	        if (value[n1.intValue()] > value[n2.intValue()]) {
    	            return -1;
    	        } else if (value[n1.intValue()] < value[n2.intValue()]) {
    	            return 1;
    	        }
    	        return 0;
    		}
    		
    	});
        Arrays.sort(in, indexArea, indexBar, new Comparator() {
    		
    		public int compare(Object o1, Object o2) {
    			Integer n1 = (Integer) o1;
    	        Integer n2 = (Integer) o2;
    	        
    	        if (value[n1.intValue()] > value[n2.intValue()]) {
    	            return -1;
    	        } else if (value[n1.intValue()] < value[n2.intValue()]) {
    	            return 1;
    	        }
    	        return 0;
    		}
    		
    	});
        
        int[] indexs = new int[in.length];
        for (int i = 0; i < in.length; i++) {
        	indexs[i] = in[i];
        }
        return indexs;
    }
    
    private int getBarIndex(Integer[] in, int[] renders) {
    	// The search starts after the areas, so this returns the first position that is neither
    	// an area nor a bar, or in.length if there is none.
    	int indexLine = getAreaIndex(in, renders);
    	// indexLine from getAreaIndex is never negative, so isBarIndexCre in effect only checks
    	// that no end has been found yet and that the renderer at i is not a bar.
    	int indexBar = - 1;
        for (int i = indexLine; i < in.length; i++) {
        	if(isBarIndexCre(indexLine, indexBar, renders, in, i)){
        		indexBar = i;
        	}
        }
        if (indexBar < 0) {
            indexBar = in.length;
        }
        return indexBar;
    }

    private int getAreaIndex(Integer[] in, int[] renders) {
    	 // Only the first non-area position is kept, because isAreaIndexCre turns false once
    	 // indexArea is set; if every series is an area, the result is in.length.
    	 int indexArea = -1;
 		 for (int i = 0; i < in.length; i++) {
 	        	if(isAreaIndexCre(indexArea, i, renders, in)){
 	        		indexArea = i;
 	        	}
         }
        if (indexArea < 0) {
        	indexArea = in.length;
        }
           
        return indexArea;
	}

    // stacked areas and stacked bars each share the summed value of their group
	private void reDealValue(int[] renders, double[] value, double valueArea, double valueBarStack) {
		// Series still holding the MIN_VALUE marker keep it, so a stacked series with no data
		// sorts after the others in its descending range.
		for (int i = 0; i < this.getSeriesSize(); i++) {
            if (renders[i] == ChartConstants.AREA_STACK && value[i] != java.lang.Double.MIN_VALUE) {
                value[i] = valueArea;
            }
            if (renders[i] == ChartConstants.BAR_STACK && value[i] != java.lang.Double.MIN_VALUE) {
                value[i] = valueBarStack;
            }
        }
	}
    
	private boolean isAreaIndexCre(int lastIndexLine, int i, int[] renders, Integer[] in) {
    	// True only while no end has been found, which the negative value shows, and the series at
    	// position i is neither a plain nor a stacked area.
    	return lastIndexLine < 0 && renders[in[i].intValue()] != ChartConstants.AREA_RENDERER && renders[in[i].intValue()] != ChartConstants.AREA_STACK;
    }

    private boolean isBarIndexCre(int lastIndexLine, int lastIndexBar, int[] renders, Integer[] in, int i) {
    	// True only when the area end is known, no bar end has been found yet, and the series at
    	// position i is neither a plain nor a stacked bar.
    	return lastIndexLine >= 0 && lastIndexBar < 0 && renders[in[i].intValue()] != ChartConstants.BAR_RENDERER 
    														&& renders[in[i].intValue()] != ChartConstants.BAR_STACK;
    }

    /**
     * Sorts the positions from fromIndex up to indexLine, exclusive, in descending order of value;
     * Arrays.sort on objects is stable, so equal values keep their relative order.
     */
    private void orderBar(Integer[] in, int fromIndex, int indexLine, final double[] value) {
        Arrays.sort(in, fromIndex, indexLine, new Comparator() {
    		
    		public int compare(Object o1, Object o2) {
    			Integer n1 = (Integer) o1;
    	        Integer n2 = (Integer) o2;
    	        if (value[n1.intValue()] > value[n2.intValue()]) {
    	            return -1;
    	        } else if (value[n1.intValue()] < value[n2.intValue()]) {
    	            return 1;
    	        }
    	        return 0;
    		}
    		
    	});
    }

    // lines go last, bars before them, everything else first
    private void order4LineBar(Integer[] in, final int[] renders) {
    	Arrays.sort(in, new Comparator() {
    		
    		public int compare(Object o1, Object o2) {
    			Integer n1 = (Integer) o1;
                Integer n2 = (Integer) o2;
    			if (renders[n1.intValue()] == ChartConstants.LINE_RENDERER || renders[n1.intValue()] == ChartConstants.LINE_STACK) {
                    return 1;
                }
                if (renders[n2.intValue()] == ChartConstants.LINE_RENDERER || renders[n2.intValue()] == ChartConstants.LINE_STACK) {
                    return -1;
                }
                if (renders[n1.intValue()] == ChartConstants.BAR_RENDERER || renders[n1.intValue()] == ChartConstants.BAR_STACK) {
                    return 1;
                }
                if (renders[n2.intValue()] == ChartConstants.BAR_RENDERER || renders[n2.intValue()] == ChartConstants.BAR_STACK) {
                    return -1;
                }
                return 0;
    		}
    		
    	});
        
    }
    
	public boolean equals(Object obj) {
    	// Only the type and the parent's state are compared; the four delegate glyphs play no part
    	// in equality.
    	return obj instanceof CustomPlotGlyph && super.equals(obj);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (CustomPlotGlyph) super.clone();
    }
    
    public JSONObject toJSONObject() throws JSONException{
    	JSONObject jo = super.toJSONObject();
    	
    	// Each delegate glyph is written under its own key only when it has been set, so a plot
    	// lacking one produces JSON without that key.
    	if(this.bar2DPlotGlyph != null){
    		jo.put("bar2DPlotGlyph", this.bar2DPlotGlyph.toJSONObject());
    	}
    	if(this.bar2DPlotGlyphStack != null){
    		jo.put("bar2DPlotGlyphStack", this.bar2DPlotGlyphStack.toJSONObject());
    	}
    	if(this.areaPlotGlyphStack != null){
    		jo.put("areaPlotGlyphStack", this.areaPlotGlyphStack.toJSONObject());
    	}
    	if(this.linePlotGlyph != null){
    		jo.put("linePlotGlyph", this.linePlotGlyph.toJSONObject());
    	}
    	
    	return jo;
    }
    
    public String getPlotGlyphType(){
    	return "CustomPlotGlyph";
    }
}
