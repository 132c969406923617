/*
 * Represents one chart data point: its series and category indices and names, a numeric value and
 * a percent value, plus the glyphs that draw the point and its label. Conditions are checked
 * through evalWithCondition, which passes the point to the condition, and the condition reads
 * fields back through toResult by column name. Label parameters, tooltip text and hyperlink
 * parameters are built from the same fields, with values formatted by the AttrContents formats or
 * a default "#.##" pattern. For HTML image maps, the drawn shape is turned into area coordinates
 * shifted by the plot bounds, and draw and drawLabel paint the shape and the label separately.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * 图表中的一个数据点
 */
public class DataPoint extends SpecialGlyph implements Result {
    private static final long serialVersionUID = -970056669601457244L;
    private static final int COODNUM = 6;
    private int categoryIndex;
    private int seriesIndex;
    private double value;
    // 百分比数据值
    private double percentValue;
    /**
     * 该标志位能确定是否在图上画出数据点.
     */
    private boolean valueIsNull = false;
    private String categoryName;
    private String seriesName;

    // 原始值,用于超链参数
    private String categoryOriginalName;
    /**
     * Like categoryOriginalName, this goes into the hyperlink parameters as SERIES, while
     * seriesName feeds labels, tooltips and conditions.
     */
    private String seriesOriginalName;
    /**
     * Glyph that paints the point: setShape replaces it with a ShapeGlyph, getShape reads through
     * it, and an image map area is produced only when it is non-null.
     */
    private Glyph drawImpl;

    /**
     * setShowSeriesTip and isShowSeriesTip store and return this flag unchanged.
     */
    private boolean notShowSeriesTip;

    /**
     * Both strings stay null until set, and toJSONObject writes them only when non-null;
     * createHotTooltip fills the tooltip.
     */
    private String tooltip = null;
    private String hyperlink = null;

    /**
     * Declared as TextGlyph but set through setDataLabel(RotatedTextGlyph), and clone casts its
     * copy back to RotatedTextGlyph.
     */
    private TextGlyph dataLabel;
    /**
     * Painted after drawImpl in draw, so it sits on top of the point's glyph.
     */
    private ChartStyle dataPointStyle;

    public DataPoint() {
    }

    public DataPoint(int seriesIndex, int categoryIndex, String categoryName,
                     String seriesName, double value) {
        // percentValue stays 0, valueIsNull stays false and both original names stay null until
        // their setters are called.
        this.seriesIndex = seriesIndex;
        this.categoryIndex = categoryIndex;
        this.categoryName = categoryName;
        this.seriesName = seriesName;
        this.value = value;
    }
    
    public void setCategoryIndex(int index) {
        this.categoryIndex = index;
    }
    
    public int getCategoryIndex() {
        return categoryIndex;
    }
    
    public void setSeriesIndex(int index) {
        this.seriesIndex = index;
    }
    
    public int getSeriesIndex() {
        return seriesIndex;
    }
    
    public void setValue(double value) {
        this.value = value;
    }
    
    public double getValue() {
        return value;
    }
    
    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }
    
    public double getPercentValue() {
        return percentValue;
    }
    
    public void setValueIsNull(boolean isNull) {
        this.valueIsNull = isNull;
    }
    
    public boolean isValueIsNull() {
        return this.valueIsNull;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCategoryOriginalName() {
        return categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public String getSeriesOriginalName() {
        return this.seriesOriginalName;
    }
    
    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }
    
    /**
     * 设置该点的超链
     * @param hyperlink 超链字符串
     */
    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * 设置该点悬浮提示
     * @param tooltip 提示字符串
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
    
    public String getType() {
        return "DataPoint";
    }

    /**
     *　判断该点是否满足条件
     * @param condition  需要满足的条件
     * @param calculator 执行使用的上下文环境
     */
    public boolean evalWithCondition(Condition condition,
                                     Calculator calculator){
        // A null condition counts as not matched; otherwise the condition evaluates against this
        // point and reads its fields through toResult.
        return condition == null 
               ? false : condition.eval(this, calculator);
    }
    
	/**
	 * Maps the condition's column name to a field; index columns are reported 1-based, so
	 * categoryIndex 0 is returned as 1.
	 */
	public Object toResult(CommonCondition condition) {
		String condName = condition.getColumnName();
		if (ComparatorUtils.equals(condName, ChartConstants.CATEGORY_INDEX)) {
			return new Integer(categoryIndex + 1);
		} else if (ComparatorUtils.equals(condName, ChartConstants.SERIES_INDEX)) {
			return new Integer(seriesIndex + 1);
		} else if (ComparatorUtils.equals(condName, ChartConstants.VALUE)
				|| ComparatorUtils.equals(condName, ChartConstants.AREA_VALUE)) {
			return new Double(value);
		} else if (ComparatorUtils.equals(condName, ChartConstants.CATEGORY_NAME)
				|| ComparatorUtils.equals(condName, ChartConstants.AREA_NAME)) {
			return categoryName;
		} else if (ComparatorUtils.equals(condName, ChartConstants.SERIES_NAME)) {
			return seriesName;
		} else if (ComparatorUtils.equals(condName, ChartConstants.PROJECT_ID)) {
			// A null series name gives 0; a non-numeric series name makes Integer.valueOf throw
			// NumberFormatException.
			return Integer.valueOf(seriesName == null ? "0" : seriesName);
		} else if (ComparatorUtils.equals(condName, ChartConstants.STEP_INDEX)) {
			// Unlike CATEGORY_INDEX, this returns the raw 0-based index.
			return new Integer(categoryIndex);
		} else {
			// Any other column name yields the point itself.
			return this;
		}
	}


    /**
     * 获取显示参数
     *
     * @param contents 包含的属性值
     */
    public ParameterProvider[] getParameters4Labels(AttrContents contents) {
        // contents must be non-null, because getPercentParaString reads its percent format without
        // a null check.
        return new Parameter[]{
                new Parameter("Category", this.getCategoryName()),
                new Parameter("Series", this.getSeriesName()),
                new Parameter("BR", "\n"),

                new Parameter("PERCENT", this.getPercentParaString(contents)),
                new Parameter("Value", this.getValueParaString(this.getValue(), contents))

        };
    }

    /**
     * 取值展现参数字符串
     *
     * @param doubleValue 值
     * @param contents    属性列表
     * @return 取值展现参数字符串
     */
    protected String getValueParaString(double doubleValue, AttrContents contents) {
        String objectValueString = "";
        // With no format from contents, "#.##" drops trailing zeros and keeps at most two
        // decimals; for example 3.14159 gives "3.14" and 2.0 gives "2".
        if (contents != null && contents.getFormat() != null) {
            objectValueString = contents.getFormat().format(new Double(doubleValue));
        } else {
            CoreDecimalFormat format = new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##");
            objectValueString = format.format(doubleValue);
        }
        return Utils.objectToString(objectValueString);
    }

    /**
     * 创建悬浮提示
     *
     * @param contents 属性包
     * @return 悬浮提示
     */
    public String createHotTooltip(AttrContents contents) {
        // Builds and stores a tooltip only when contents has a non-empty series label; otherwise
        // it returns "" and leaves the stored tooltip untouched. The text has the series name
        // line, then the category line, then value and/or percent, chosen by which placeholders
        // the label contains. For example, series "S1", category "Q1", value 12.5, a label with
        // only ${VALUE} and no value format gives "S1\nQ1\n12.5".
        String seriesNumber = "";
        if (contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel())) {
            //获得用户定义的标签
            String seriesLabel = contents.getSeriesLabel();
            if (StringUtils.isNotEmpty(seriesName)) {
                seriesNumber = new StringBuffer().append(seriesNumber).append(this.seriesName).append("\n").toString();
            }
            // If the label contains neither ${VALUE} nor ${PERCENT}, only the series line is kept.
            if (containsPara(seriesLabel, "${VALUE}")) {
                if (containsPara(seriesLabel, "${PERCENT}")) {
                    if (StringUtils.isNotEmpty(categoryName)) {
                        seriesNumber = new StringBuffer().append(seriesNumber).append(this.categoryName).append("\n").toString();
                    }
                    // When both placeholders are present, value and percent share one line
                    // separated by ", ".
                    seriesNumber = new StringBuffer().append(seriesNumber).append(this.getValueParaString(this.getValue(), contents)).append(", ").append(this.getPercentParaString(contents)).toString();
                } else {
                    if (StringUtils.isNotEmpty(categoryName)) {
                        seriesNumber = new StringBuffer().append(seriesNumber).append(this.categoryName).append("\n").toString();
                    }
                    seriesNumber = new StringBuffer().append(seriesNumber).append(this.getValueParaString(this.getValue(), contents)).toString();
                }
            } else if (containsPara(seriesLabel, "${PERCENT}")) {
                if (StringUtils.isNotEmpty(categoryName)) {
                    seriesNumber = new StringBuffer().append(seriesNumber).append(this.categoryName).append("\n").toString();
                }
                seriesNumber = new StringBuffer().append(seriesNumber).append(this.getPercentParaString(contents)).toString();
            }
            this.setTooltip(seriesNumber);
        }
        return seriesNumber;
    }

    /**
     * 是否包含某个标签
     *
     * @param labels 标签列表
     * @param label  标签
     * @return 如果包含则返回true, 否则返回false
     */
    protected boolean containsPara(String labels, String label) {
        // Plain substring test; a null on either side gives false.
        return labels != null && label != null && labels.indexOf(label) != -1;
    }

    /**
     * 获取组成的百分比字符串
     *
     * @return 百分比字符串
     */
    protected String getPercentParaString(AttrContents contents) {
        // The default "#.##%" scales by 100, so a percent value of 0.256 is shown as "25.6%".
        Format format4PercentParameter = contents.getPercentFormat();
        if (format4PercentParameter == null) {
            format4PercentParameter = new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%");
        }
        return format4PercentParameter.format(Double.valueOf(Utils.doubleToString(this.getPercentValue())));
    }

    public NameSpace getParas4Hyperlink() {
        // Uses the original names rather than the display names, and the raw unformatted value.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("CATEGORY", this.getCategoryOriginalName()),
                new Parameter("SERIES", this.getSeriesOriginalName()),
                new Parameter("BR", "\n"),

                new Parameter("VALUE", new java.lang.Double(this.value))

        });
    }


    public void setShowSeriesTip(boolean tip){
    	this.notShowSeriesTip=tip;	
    }
    public boolean isShowSeriesTip(){
    	return notShowSeriesTip;	
    }
    /**
     * 设置该种类具体的实现
     */
    public void setDrawImpl(Glyph impl){
        this.drawImpl = impl;
    }
    
    /**
     * 获取该种类具体的实现
     * @return 实现
     */
    public Glyph getDrawImpl(){
        return this.drawImpl;
    }

    /**
     * 设置点上的值显示
     *
     * @param label 值显示
     */
    public void setDataLabel(RotatedTextGlyph label) {
        this.dataLabel = label;
    }
    
    /**
     * 获取点上的值显示
     *
     * @return 值显示
     */
    public TextGlyph getDataLabel() {
        return this.dataLabel;
    }
    
    /**
     * 设置图形变量
     * @param  shape 设置的图形
     */
    public void setShape(Shape shape){
        // Discards any existing drawImpl, including a richer glyph set earlier by setDrawImpl.
        this.drawImpl = new ShapeGlyph(shape);
    }
    
    /**
     * 获取图形
     * @return 图形
     */
    public Shape getShape(){
        return this.drawImpl == null ? null : this.drawImpl.getShape();
    }
    
    /**
     * 将点画出来.
     * @param g       画图环境
     * @param zoomDes 水平缩放因子
     */
    public void draw(Graphics g, int zoomDes){
        // Unlike drawLabel, this does not check valueIsNull, so a null-valued point still paints
        // its glyph and style.
        if(this.drawImpl != null){
            this.drawImpl.draw(g, zoomDes);
        }
        if(this.dataPointStyle!= null){
            this.dataPointStyle.paintStyle(g);
    	}
    }
    
    public ChartStyle getDataPointStyle() {
		return dataPointStyle;
	}

    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    /**
     * 将点上的值画出来
     *
     * @param g       画图环境
     * @param zoomDes 水平缩放因子
     */
    public void drawLabel(Graphics g, int zoomDes) {
        // A null-valued point paints no label, even when one is set.
        if (valueIsNull)
            return;
        if (this.dataLabel != null) {
            this.dataLabel.draw(g, zoomDes);
        }
    }

    /**
     * 取该点的html代码
     *
     * @param cgly 所在的图表
     */
    public com.fr.stable.html.Tag getImageMapAreaTag(ChartGlyph cgly) {
    	//对没有数据的点,不画Area
        if (cgly != null && cgly.getPlotGlyph() != null 
        		&& cgly.getPlotGlyph().getBounds() != null
                && !this.isValueIsNull() && this.getDrawImpl() != null) {
            // Every shape coordinate is shifted by the plot bounds' origin, with each value
            // truncated to int.
            int startX = (int) cgly.getPlotGlyph().getBounds().getX(); 
            int startY = (int) cgly.getPlotGlyph().getBounds().getY();
            com.fr.stable.html.Tag t = new com.fr.stable.html.Tag("area");
            t.attr("shape", this.getShapeType());
            t.attr("coords", this.getShapeCoords(startX, startY));
            t.attr("alt", "");
            return t;
        }
      // Points with a null value, no drawImpl, or a missing chart, plot or bounds get an empty Tag
      // rather than an area.
      return  new com.fr.stable.html.Tag();
    }
    
    private String getShapeType() {
        // Anything that is not a Rectangle2D, including a null shape, is treated as a polygon; for
        // a null shape, getPolyCoords then throws IllegalArgumentException.
        if (getShape() instanceof Rectangle2D) {
            return "rect";
        } else {
            return "poly";
        }
    }
    
    private String getShapeCoords(int iStartX, int iStartY) {
        if (getShape() instanceof Rectangle2D) {
            return getRectCoords((Rectangle2D) getShape(), iStartX, iStartY);
        } else {
            return getPolyCoords(getShape(), iStartX, iStartY);
        }
    }
    
    private String getRectCoords(Rectangle2D area, int iStartX, int iStartY) {
        if (area == null) {
            throw new IllegalArgumentException(
                    "Null 'rectangle' argument.");
        }
        // The rectangle is widened by 2 on the left and top, and the right and bottom stay at the
        // original edges; for example x=10, width=20, startX=5 gives x1=13 and x2=35.
        int x1 = (int) area.getX() + iStartX - 2;
        int y1 = (int) area.getY() + iStartY - 2;
        int x2 = x1 + (int) area.getWidth() + 2;
        int y2 = y1 + (int) area.getHeight() + 2;
        if(x2 == x1){
            x2 += 2;
        }
        if(y2 == y1){
            y2 += 2;
        }

        StringBuffer buf = new StringBuffer();
        buf.append(x1).append(",").append(y1).append(",")
                .append(x2).append(",").append(y2);
        return buf.toString();
    }

    private String getPolyCoords(Shape area, int iStartX, int iStartY) {
        if (area == null) {
            throw new IllegalArgumentException(
                    "Null 'shape' argument.");
        }
        StringBuffer coords = new StringBuffer();
        boolean first = true;
        // PathIterator writes up to six floats per segment, and the flattened iterator (flatness
        // 1.0) turns curves into line segments, so only the first two values are read.
        float coordinates[] = new float[6];
        PathIterator iterator = area.getPathIterator(null, 1.0);
        while (!iterator.isDone()) {
            // A SEG_CLOSE segment writes no coordinates, so the previous point stays in the array
            // and is appended again.
            iterator.currentSegment(coordinates);
            if (first) {
                first = false;
                coords.append((int) coordinates[0] + iStartX);
                coords.append(',').append(
                        (int) coordinates[1] + iStartY);
            } else {
                coords.append(',');
                coords.append(((int) coordinates[0] + iStartX));
                coords.append(',');
                coords.append(
                        ((int) coordinates[1] + iStartY));
            }
            iterator.next();
        }
        return coords.toString();
    }

    /**
     * Compares names, label, drawImpl, value, indices, percent and the null flag, but not the
     * original names, hyperlink, tooltip, style or notShowSeriesTip; doubles are compared with ==,
     * so a NaN value never equals itself.
     */
    public boolean equals(Object o) {
        return o instanceof DataPoint
               && ComparatorUtils.equals(((DataPoint) o).categoryName, this.categoryName)
               && ComparatorUtils.equals(((DataPoint) o).dataLabel, this.dataLabel)
               && ComparatorUtils.equals(((DataPoint) o).drawImpl, this.drawImpl)
               && ((DataPoint) o).value == this.value
               && ComparatorUtils.equals(((DataPoint) o).seriesName, this.seriesName)
               && ((DataPoint) o).seriesIndex == this.seriesIndex
               && ((DataPoint) o).categoryIndex == this.categoryIndex
               && ((DataPoint) o).percentValue == this.percentValue
               && ((DataPoint) o).valueIsNull == this.valueIsNull;
    }

    public Object clone() throws CloneNotSupportedException {
        // The label and drawImpl are cloned so the copy can be moved or restyled on its own;
        // dataPointStyle is not re-cloned here.
        DataPoint dp = (DataPoint) super.clone();
        if(dataLabel != null){
            dp.dataLabel = (RotatedTextGlyph) this.dataLabel.clone();
        }
        if(drawImpl != null){
            dp.drawImpl = (Glyph) this.drawImpl.clone();
        }
        return dp;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Writes categoryOriginalName but not seriesOriginalName; drawImpl and dataPointStyle are
        // not written.
        JSONObject jo = super.toJSONObject();
        jo.put("categoryIndex", this.categoryIndex);
        jo.put("categoryName", this.categoryName);
        jo.put("value", this.value);
        jo.put("percentValue", this.percentValue);
        jo.put("valueIsNull", this.valueIsNull);
        jo.put("seriesIndex", this.seriesIndex);
        jo.put("seriesName", this.seriesName);
        jo.put("notShowSeriesTip",this.notShowSeriesTip);
        jo.put("categoryOriginalName", this.categoryOriginalName);
        if(this.dataLabel != null){
            jo.put("dataLabel", this.dataLabel.toJSONObject());
        }
        if(this.hyperlink != null){
            jo.put("hyperlink", this.hyperlink);
        }
        if(this.tooltip != null){
            jo.put("tooltip", this.tooltip);
        }
        return jo;
    }
}
