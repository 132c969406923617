/*
 * Date axis that reuses category-axis drawing by turning timestamps into whole counts of the main
 * date unit. initMinMaxValue converts the raw min and max with long2Date and date2Int, sets the
 * main and second unit steps, then rounds the max up to a whole main unit and adds one more.
 * calculateAxisLengthUnit spreads those counts over the axis length. Ticks, labels and grid lines
 * walk real Date objects from min to max with nextDate, stepping by fixed millisecond lengths, and
 * convert each date back to a count to find its position through getPoint2D or getTickLine.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAxisGlyph extends CategoryAxisGlyph {
    
	private static final long serialVersionUID = -317755190103222589L;

	/**
     * 原始数据是long类型
     * 这里将数据对齐，将数据转换为category
     * 这样在绘制时按照category的逻辑来实现
     */
    public void initMinMaxValue(double min, double max) {
        // Order matters: the unit and final-max steps read the min and max already converted to
        // main-type counts here.
        makeSureMinValue(min);
        makeSureMaxValuePreliminary(max);
        
        // Captured before the final step so the rounding works on the preliminary max.
        double _min = getMinValue(), _max = getMaxValue();
        calculate4Unit(_min, _max);
        makeSureMaxValueFinally(_min, _max); 
    }
    
    protected int tickNumberChangeUponLabelLocation() {
        // Labels between ticks keep the extra slot that getRealMaxValue adds; otherwise that slot
        // is taken away again.
        if (isDrawBetweenTick()) {
		    //需要去掉最后一个ticker
			return 0;
		} 
        return -1;
    }
    
    private double getRealMinValue() {
        return getMinValue();
            
    }
        
    private double getRealMaxValue() {
        // One past the max so the last category has a slot of its own.
        return getMaxValue() + 1;        
    }
      
    //calculate the unit of category for ticker of axis
    //计算分类轴刻度线单位长度
    protected void calculateAxisLengthUnit() {        
        // Example: min 0 and max 20 give d 21 with labels between ticks and 20 otherwise, so a
        // 420-pixel axis gets 20 or 21 pixels per unit; a span of zero or less falls back to 1
        // pixel.
        double d = getRealMaxValue() - getRealMinValue() + tickNumberChangeUponLabelLocation();
        if (d <= 0) {
            unitLength = 1;
            return;
        }
        //一单位长用多少像素表示
		unitLength = axisLength / Math.max(1, d);
    }
    
    private void makeSureMinValue(double min) {
    	if(isCustomMinValue()) { //如果时间轴有最小值
    		// A custom minimum is stored in the same raw form as the data minimum and converted in
    		// place; otherwise the data minimum is converted.
    		setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMinValue(), ChartConstants.SECOND_TYPE), getMainType()));
    	} else{
	        setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) min, ChartConstants.SECOND_TYPE), getMainType()));
    	}
    }
    
    private void makeSureMaxValuePreliminary(double max) {
    	if(isCustomMaxValue()) { //如果时间轴有最大值
    		setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMaxValue(), ChartConstants.SECOND_TYPE), getMainType()));
    	} else{
	        setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) max, ChartConstants.SECOND_TYPE), getMainType()));
    	}
    }
    
    private void calculate4Unit(double min, double max) {
        if (max <= min) {
            max = min + 20;
        }
        
        // 未定制singleUnit
		if (!isCustomMainUnit()) { 	
			// Without custom units the main step is 5 and the second step a fifth of it, 1.
			setMainUnit(new BigDecimal(String.valueOf(5)));
		} 
		
		// 未定制midUnit
		if (!isCustomSecUnit()) {
       	 	setSecUnit((int) getMainUnit()/5);
		} 
    }
    
    //合理取上最大值
    private void makeSureMaxValueFinally(double min, double max) {
        // Example: min 0, max 12, main unit 5: 12 % 5 is 2, so max becomes 15, and without a
        // custom maximum 20 is stored, one spare unit beyond.
        if ((max - min) % getMainUnit() != 0) {
            max = max + getMainUnit() - (max - min) % getMainUnit();
        }        
        
    	if(!isCustomMaxValue()) { //如果时间轴没有定制最大值
    		setMaxValue(max + getMainUnit());
    	} 
        // Whenever the stored maximum does not exceed the minimum it becomes min + 10.
        if(getMinValue() >= getMaxValue()) {
            setMaxValue(getMinValue() + 10); 
        }

    }

    protected double getDateTypeNumber() {
        double number = 1.0d;
        if (getMainType() == 2) {
            number = 30d;
        } else if (getMainType() == 3) {
            number = 365d;
        }
        return number;
    }
    
    /**
     * Parses the category label at i as a date and returns its count in main-type units, the same
     * scale as minValue and maxValue.
     */
    public int getTickIndex4Value(int i) {
        // 这里做一下容错
    	return (int)ChartBaseUtils.date2Int(DateUtils.object2Date(categoryLabelList.get(i), true), getMainType());
    }
    
    /**
     * Walks labels from min to max in steps of mainUnit times the label count (or the tick count
     * when none is set), returning the widest label width, at least 8. The first label's size goes
     * to startLabelDim and each later one overwrites endLabelDim, which thus ends as the last
     * label's; with a step of zero or less nothing is measured and 8 is returned.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        //不画坐标轴
        if (!isShowAxisLabel) {
            return 0;
        }
        double maxWidth = 8;
        double _minValue = minValue;
        double _maxValue = maxValue;
              
        //从小到大，开始绘制各个点
        Date date1 = ChartBaseUtils.long2Date((long) _minValue, getMainType());
        Date date2 = ChartBaseUtils.long2Date((long) _maxValue, getMainType());
        
        int count = 0;
        
        int labelNumber = getTickNumber4CalDim();
        int tickNumber = getLabelNumber() > 0 ? getLabelNumber() : labelNumber;
        
		while (isBeyondDateRange(date1, date2, (int) getMainUnit() * tickNumber)) {
           
            String dateString = "";

            if (format != null) {
            	dateString = format.format(date1);
            } else {
            	dateString = new SimpleDateFormat("yyyy-MM-dd").format(date1);
            }
            
            Dimension2D dim = getAxisLabelDim(dateString, resolution);
            if (count == 0) {
                startLabelDim = dim;
                count++;
            } else {
                endLabelDim = dim;
            }
            
            double labelWidth = getAxisLabelWidth(dateString, resolution);
            maxWidth = labelWidth < maxWidth ? maxWidth : labelWidth;
            
            date1 = this.nextDate(date1, getMainType(), (int) getMainUnit() * tickNumber);
        }
        
        return maxWidth;
    }   
    
    //tickNum是相对于最小值的刻度线的位置
    public Point2D getPoint2D(double tickNum) {
        // Offset in units from the converted minimum; e.g. crossValue 10 and tickNum 13 put the
        // point three unitLengths from the origin, upward on a vertical axis because screen y
        // grows downward.
        double gap = tickNum - getCrossValue();
        // 位置为2或4时轴是竖直的
        if (getPosition() == 2 || getPosition() == 4) {
        	return new Point2D.Double(originPoint.getX(), originPoint.getY() - unitLength * gap);
        } else {
        	return new Point2D.Double(originPoint.getX() + unitLength * gap,
        			originPoint.getY());
        }
    }

    /**
     *  绘制分类轴的网格线
     */
    public void drawAxisGrid(Graphics g) {
        // 绘制主网格线
		if (needDrawMainAxisGrid()) {
			drawGridLine(g, getMainGridStyle(), getMainGridColor(),
					(int) getMainUnit(), getMainType());
		}
    }
    
	private boolean needDrawMainAxisGrid() {
		// Style 0 means no grid line; a missing colour or non-positive unit also turns the grid
		// off.
		return getMainGridStyle() != 0
			&& getMainUnit() > 0
			&& getMainGridColor() != null;
	}
    
    //绘制各个网格线
    private void drawGridLine(Graphics g, int lineStyle, Color color, int tick, int type) {

    	Graphics2D g2D = (Graphics2D) g;

        // Stroke and paint are saved and restored so the grid styling does not leak into later
        // drawing.
        Stroke lastStroke = g2D.getStroke();
        Paint lastPaint = g2D.getPaint();
        
        g2D.setPaint(color);
        g2D.setStroke(GraphHelper.getStroke(lineStyle));

        double _minValue = minValue;
        double _maxValue = maxValue;
        double _tmpMin = getMinValue();
        
        // 日期格式转化， 最小值和最大值
        Date date1 = ChartBaseUtils.long2Date((long) _minValue, getMainType());
        Date date2 = ChartBaseUtils.long2Date((long) _maxValue, getMainType());

        // 刻度采样间隔
        int tickTime = getTickSamplingTime();
        DateUtils.object2Date(new Double(_tmpMin), false);
        
        // Each grid line sits at its date's main-type count; the step is the unit times the
        // sampling interval, so sparser ticks also thin the grid.
        while (isBeyondDateRange(date1, date2, tick * tickTime)) {

            //绘制刻度线
            Line2D[] lines = getGridLine(ChartBaseUtils.date2Int(date1, getMainType()));
            
            for (int i = 0; i < lines.length; i++) {
                g2D.draw(lines[i]);
            }

            //下一个日期位置
            date1 = this.nextDate(date1, type, tick * tickTime); 
        }

        g2D.setPaint(lastPaint);
        g2D.setStroke(lastStroke);
    }
    
    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2D = (Graphics2D) g;

        Paint _tmpPaint = g2D.getPaint();
        Stroke _tmpStroke = g2D.getStroke();

        //轴线类型
        int tmpLineStyle = getLineStyle();

        //当轴线类型 或者 轴线颜色为空时，不绘制轴线
        if (getLineColor() != null && tmpLineStyle != 0) {
            g2D.setPaint(getLineColor());
            g2D.setStroke(GraphHelper.getStroke(tmpLineStyle));
            
            if (getMinValue() == getMaxValue()) {
                return;
            }

			// The line runs from the real minimum to the real maximum adjusted by
			// tickNumberChangeUponLabelLocation, while the arrow is aimed between the min and max
			// themselves.
			g2D.draw(new Line2D.Double(getPoint2D(getRealMinValue()),
						getPoint2D(getRealMaxValue() + tickNumberChangeUponLabelLocation())));
            drawArrow(g2D, getPoint2D(getMinValue()), getPoint2D(getMaxValue()));
        }
        
        //首先绘制刻度
        drawTicks(g, resolution);

        g2D.setStroke(_tmpStroke);
        g2D.setPaint(_tmpPaint);
    }
    
    //绘制刻度
    protected void drawTicks(Graphics g, int resolution) {
		// Axes shorter than 15 pixels get no ticks or labels.
		if (axisLength < 15.0) {// none drawed when too small
			return;
		}
        // 轴在哪边就在哪边画刻度，不能写死一边.
		BasicStroke ds = new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        //绘制刻度
        
        double _minValue = minValue;
        double _maxValue = maxValue;
        
        // 日期格式转化， 最小值和最大值
        Date date1 = ChartBaseUtils.long2Date((long) _minValue, getMainType());
        Date date2 = ChartBaseUtils.long2Date((long) _maxValue, getMainType());
        Format format1 = getFormat() == null ? new SimpleDateFormat("yyyy-MM-dd") : getFormat();
        // n0 both spaces the main ticks through n00 and, when 1, enables minor ticks.
        int n0 = getTickSamplingTime();// 自动控制刻度线显示的默认值，或者最大数值本身
        int n00 = getLabelNumber() > 0 ? getLabelNumber() : n0;//设定控制标签数与刻度线显示数的相对关系 
        
		// 绘制主刻度线
		while (isBeyondDateRange(date1, date2, (int) getMainUnit())) {
			drawTickLine(
					g,
					getTickLine(

							ChartBaseUtils.date2Int(date1, getMainType()),
							5, getTickMarkType()), ds);
			date1 = this.nextDate(date1, getMainType(), (int) getMainUnit() * n00);
		}

		// 绘制标签
		date1 = ChartBaseUtils.long2Date((long) _minValue, getMainType());
		// Collects the bounds of each drawn label; a label overlapping any earlier one is skipped,
		// so earlier labels win when they crowd.
		GeneralPath check = new GeneralPath();
		while (isBeyondDateRange(date1, date2, (int) getMainUnit())) {
			double drawingLocation = ChartBaseUtils.date2Int(date1, getMainType());
			double centralDrawLocation = isDrawBetweenTick() ? 0.5 : 0;
			String labelContent = format1.format(date1);
			Rectangle2D labelRec = getLabelBounds(drawingLocation, centralDrawLocation, labelContent, resolution);
			if (!check.intersects(labelRec)) {
                drawLabel(g, drawingLocation, centralDrawLocation, labelContent, resolution);
                check.append(labelRec, false);
            }
			
			date1 = this.nextDate(date1, getMainType(), (int) getMainUnit() * n00);
		}

		// Minor ticks, 3 long and counted in second-type units, are drawn only when n0 is 1.
		if (n0 == 1) {
		    // 绘制次刻度线 		
			date1 = ChartBaseUtils.long2Date((long) _minValue, getMainType());
			while (isBeyondDateRange(date1, date2, (int) (getSecUnit()))) {
				drawTickLine(
						g,
						getTickLine(
								ChartBaseUtils.date2Int(date1, getSecondType()), 3, getSecTickMarkType(), getSecondType()),
						ds);
                date1 = this.nextDate(date1, getSecondType(), (int) (getSecUnit()));
			}
		}
    }
    
    /**
     * @param diff 本次量和上次量的差值
     */
    //获取与最小日期量diff相差固定时间量的刻度线
    //diff: 差多少个星期，天，小时
    protected Line2D getTickLine(double diff, int limit, int style, int dateType) {
    	// The minimum date counted in dateType units is the reference, so gap is how many dateType
    	// units diff lies past the minimum.
    	double tmpUniteDuration = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) minValue, getMainType()), dateType);
    	double gap = diff - tmpUniteDuration;
        //星期的个数*[链表中每个星期的宽度值] + [链表中最小日期量的点]=值 对应坐标轴上的哪个点
        Point2D.Double tickStartPoint;
		if (getPosition() != 2
				&& getPosition() != 4) {
			// Ticks move along x unless the position is 2 or 4, in which case they move up the
			// screen.
			tickStartPoint = new Point2D.Double(originPoint.getX() + getSecondUnitLength() * gap, originPoint.getY());
		} else {
			tickStartPoint = new Point2D.Double(originPoint.getX(), originPoint.getY() - getSecondUnitLength() * gap);
        }  

        return getTickLineByCenterPoint(tickStartPoint, limit, style);
    }
    
    private double getSecondUnitLength(){
        Date date = ChartBaseUtils.long2Date((long) minValue, getMainType());
        // Pixels per second-type unit: unitLength scaled by the ratio of the minimum counted in
        // main units to the same date counted in second units.
        return unitLength * getMinValue() / ChartBaseUtils.date2Int(date, getSecondType());
    }

    private boolean isBeyondDateRange(Date date1, Date date2, int tick) {
        // The tick > 0 test also ends every loop that uses it when a unit is zero or negative,
        // which would otherwise never advance date1.
        return date1.getTime() <= date2.getTime() && tick > 0;
    }

    public Date nextDate(Date dateTime, int dateType, int diff) {
        long timeInMilliSecond = ChartConstants.DAY_2_MILLISECOND;
        if (dateType == ChartConstants.SECOND_TYPE) {
            timeInMilliSecond = ChartConstants.SECOND_2_MILLISECOND;
        } else if (dateType == ChartConstants.MINUTE_TYPE) {
            timeInMilliSecond = ChartConstants.MINUTE_2_MILLISECOND;
        } else if (dateType == ChartConstants.HOUR_TYPE) {
            timeInMilliSecond = ChartConstants.HOUR_2_MILLISECOND;
        } else if (dateType == ChartConstants.MONTH_TYPE) {
            timeInMilliSecond = ChartConstants.MONTH_2_MILLISECOND;
        } else if (dateType == ChartConstants.YEAR_TYPE) {
            timeInMilliSecond = ChartConstants.YEAR_2_MILLISECOND;
        }           
        // Each unit has a fixed millisecond length, a day when the type matches none listed, so
        // month and year steps do not follow calendar lengths; diff is widened to long before
        // multiplying.
        return new Date(dateTime.getTime() + diff * timeInMilliSecond);
    }
    
    public double getCrossValue() {
        // this value is really to translate relative to 0
		return getRealMinValue();
    }
    
    public double getArrowValue() {
        // this value is really to translate relative to 0
		return getRealMaxValue();        
    }
    
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	// Adds the main and second date types to the inherited JSON.
    	jo.put("mainType", this.getMainType());
    	jo.put("secondType", this.getSecondType());
    	return jo;
    }
    
    public String getJSAxisType() {
    	return "DateAxisGlyph";
    }
    
}
