/*
 * Lays out and paints a category axis whose values are indexes into categoryLabelList, one main
 * unit per category. Callers add labels and may drop duplicates, which resets the range to 0
 * through the count; the layout methods then size labels and compute pixels per unit. When the
 * axis is crowded, drawing thins ticks, grid lines and labels. getTickSamplingTime keeps about 15
 * pixels per tick, and getLabelSamplingTime widens the label step until label boxes stop
 * overlapping. Labels are formatted as numbers only when every category parses as one, otherwise
 * as dates.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 类目轴图元
 */
public class CategoryAxisGlyph extends AxisGlyph {
    public static final double LABEL_OFFSET = 0.5;                      //label的偏移量,是相对于主单位长度的比率
    public static final String ELLIPSIS = "\u2026";                        //label超出最大长度时显示省略号

    /**
     * Category values in insertion order; a label's list index is its axis value. equals and
     * toJSONObject both include this list.
     */
    protected ArrayList categoryLabelList = new ArrayList();        //新增的轴目标值

    private int mainType = 1;                                              //主单位:1为自动,2为指定
    private int secondType = 1;                                            //副单位:1为自动,2位指定

	private static final long serialVersionUID = -6116809732597680006L;

	public CategoryAxisGlyph() {
        super();
    }

    public void setMainType(int type) {
        this.mainType = type;
    }

    public int getMainType() {
        return this.mainType;
    }

    public void setSecondType(int type) {
        this.secondType = type;
    }

    public int getSecondType() {
        return this.secondType;
    }

    /**
     * Main unit 1 means one category per unit; secondary unit 0.2 gives five minor steps per
     * category in drawTicks.
     */
    public void initMinMaxValue(double minValue, double maxValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.mainUnit = new BigDecimal("1");
        setSecUnit(0.2);
    }


    /**
     * Starts from 8, so the result is never below 8 while labels are shown. The first label's size
     * goes to startLabelDim, and each later label overwrites endLabelDim, leaving the last one's.
     * With a single label, endLabelDim keeps its previous value.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int dpi) {
        //计算轴label长度
        if (!isShowAxisLabel) {
            return 0;
        }
        double maxWidth = 8;
        double textWidth;
        Dimension2D dim;
        Object aLabelList[] = categoryLabelList.toArray();
        for (int i = 0; i < aLabelList.length; i++) {
            dim = getAxisLabelDim(aLabelList[i].toString(), dpi);
            if (i == 0) {
                startLabelDim = dim;
            } else {
                endLabelDim = dim;
            }
            textWidth = getAxisLabelWidth(aLabelList[i].toString(), dpi);
            maxWidth = textWidth < maxWidth ? maxWidth : textWidth;
        }
        return maxWidth;
    }

    /**
     * 返回文字在X方向需要空出的空间
     *
     * @param dpi dpi
     * @return 位于左侧时返回label宽度加标题宽度,否则返回0
     */
    public double getPreLeftWidth4DataSheet(int dpi) {
        this.calculateTitleDimesion(dpi);
        double titleAdviseWidth = 0;
        if (titleDim.getWidth() > 0) {
            titleAdviseWidth = titleDim.getWidth() + 4;
        }
        // This runs for every position, so startLabelDim and endLabelDim are refreshed even when 0
        // is returned for a position other than 2.
        double labelWidth = getMaxLabelWidthAndInitStartEndLabelDim(dpi);
        return position == 2 ? labelWidth + titleAdviseWidth : 0;
    }

    /**
     * Keeps the first occurrence of each label in order, matched by equals: [A, B, A, C] becomes
     * [A, B, C] with range 0 to 3.
     */
    public void deletedRepeatLabel() {
        ArrayList deletedRepeats = new ArrayList();
        for (Iterator it = categoryLabelList.iterator(); it.hasNext(); ) {
            Object val = it.next();
            if (!deletedRepeats.contains(val)) {
                deletedRepeats.add(val);
            }
        }
        categoryLabelList.clear();
        categoryLabelList = deletedRepeats;
        //需要重新赋上min,max
        this.initMinMaxValue(0.0, categoryLabelList.size());

    }

    /**
     * 返回label的宽度.类目轴不会去算类目的宽度,而按照占位计算
     *
     * @param rec 位置
     * @param dpi dpi
     * @return 计算出label应当占的宽度
     */
    protected double getCateLabelWidth(Rectangle2D rec, int dpi) {
        // Label space is capped at 28% of the rectangle's height for a vertical axis, or of its
        // width otherwise.
        return Math.min(getMaxLabelWidthAndInitStartEndLabelDim(dpi), (shouldBeHeight() ? rec.getHeight() : rec.getWidth()) * 0.28);
    }


    /**
     * 计算轴每个主单位的长度
     */
    protected void calculateAxisLengthUnit() {
        // Between-tick mode divides by the category count; on-tick mode divides by the gaps
        // between categories, at least 1. Example: axisLength 300 with 3 categories gives 100
        // pixels per unit between ticks and 150 on ticks.
        double axisValueLength = getMaxValue() - getMinValue();
        //不应该出现负数
        if (axisValueLength <= 0) {
            unitLength = 1;
            return;
        }
        if (isDrawBetweenTick()) {
            unitLength = axisLength / axisValueLength;
        } else {
            unitLength = axisLength / Math.max(1, axisValueLength - 1);
        }
    }

    public void addCategoryLabel(Object categoryLabel) {
        categoryLabelList.add(categoryLabel);
    }


    /**
     * 根据目标而定位
     *
     * @param aLabel 目标label
     * @param bounds label需要占得位置
     * @param dpi    dpi
     * @return 在不超出bounds的情况下改变aLabel的值
     */
    protected String changeAxisLabelStringWithLabelBounds(String aLabel, Rectangle2D bounds, int dpi) {
        String resultString;
        int i = 0;
        // Vertical text is trimmed only with align type 1 and when it is too tall; horizontal text
        // is trimmed whenever it is too wide. The loop finds the first prefix-plus-ellipsis that
        // overflows and returns one character fewer. If "abc…" is the first to overflow, "ab…"
        // comes back; if even "…" alone overflows, "…" is still returned.
        if (shouldBeHeight()) {
            if (textAttr.getAlignText() == 1 && GlyphUtils.getVerticalStringHeight(aLabel, textAttr.getFRFont()) > bounds.getHeight()) {
                for (i = 0; i < aLabel.length(); i++) {
                    resultString = aLabel.substring(0, i) + ELLIPSIS;
                    if (GlyphUtils.getVerticalStringHeight(resultString, textAttr.getFRFont()) > bounds.getHeight()) {
                        return i == 0 ? ELLIPSIS : aLabel.substring(0, i - 1) + ELLIPSIS;
                    }
                }
            }
        } else {
            if (GlyphUtils.calculateTextDimensionWithNoRotation(aLabel, this.textAttr, dpi).getWidth() > bounds.getWidth()) {
                for (i = 0; i < aLabel.length(); i++) {
                    resultString = aLabel.substring(0, i) + ELLIPSIS;
                    if (GlyphUtils.calculateTextDimensionWithNoRotation(resultString, textAttr, dpi).getWidth() > bounds.getWidth()) {
                        return i == 0 ? ELLIPSIS : aLabel.substring(0, i - 1) + ELLIPSIS;
                    }
                }
            }
        }
        return aLabel;
    }

    /**
     * 这里需要把周的抽稀算上
     *
     * @return 由于遮挡，选择的在计算每一个类别的diemension时，需要抽稀的级别
     */
    public int getTickNumber4CalDim() {
        // Returns the smallest step i that keeps the tick count over the range at 15 or fewer.
        // Example: a range of 40 gives 40, 20, then 14 ticks, so 3.
        int i;
        for (i = 1; Math.ceil((getMaxTickValue() - getMinValue()) / (i * getDateTypeNumber())) > 15; i++) {

        }
        return i;
    }


    /**
     * 这里只算intervalType这个级别的
     *
     * @return 抽稀间隔
     */
    public int getTickSamplingTime() {
        // Returns the smallest step i giving at least 15 pixels per tick; axes of 15 pixels or
        // less get 1. Example: axisLength 300 with range 40 gives 7.5 pixels at i = 1 and 15 at i
        // = 2, so 2.
        int i;
        for (i = 1; axisLength > 15 && (axisLength / Math.ceil((getMaxTickValue() - getMinValue()) / (i * getDateTypeNumber()))) < 15; i++) {

        }
        return i;
    }

    /**
     * 返回date的x天算一个重复的
     *
     * @return 返回一个天数
     */
    protected double getDateTypeNumber() {
        // One category per unit here; both sampling methods divide by this value.
        return 1.0;

    }

    /**
     * Walks the labels every minTick × a positions, merging each label's bounds into one path. The
     * first overlap restarts the walk with a + 1, so the result is the first multiplier from the
     * start value whose labels do not intersect.
     */
    public int getLabelSamplingTime(int minTick, boolean isNumber, int a, int i, double offset) {
        int j = minTick * a;
        int k;
        GeneralPath rect = new GeneralPath();
        for (k = 0; k < categoryLabelList.size(); k = k + j) {
            Rectangle2D bounds = getLabelBounds(k, offset, getLabelString(k, isNumber), i);
            if (rect.intersects(bounds)) {
                return getLabelSamplingTime(minTick, isNumber, a + 1, i, offset);
            }
            rect.append(bounds, false);
        }
        return a;
    }

    private boolean isToNumber() {
        // Stays true for an empty list and turns false at the first label that fails numeric
        // conversion.
        boolean isToNumber = true;
        for (int labelIndex = 0; labelIndex < categoryLabelList.size(); labelIndex++) {
            //先判断label是不是number:失败则自变量为时间,成功则为其他类一般数据类型
            isToNumber = Utils.objectToNumber(categoryLabelList.toArray()[labelIndex], true) == null?false:true;
            if (!isToNumber) {
                break;
            }
        }
        return isToNumber;
    }

    public String getLabelString(int index, boolean isNumber) {//CHECKSTYLE: Suppress.
        Object aLabel = categoryLabelList.get(index);
        String labels = aLabel.toString();
        // Without a format the label text is used as is. Numeric mode parses that text as a
        // double. Date mode converts the label to a date and falls back to the text when the
        // conversion yields null.
        if (this.format != null) {
            if (isNumber) {
                labels = this.format.format(Double.valueOf(aLabel.toString()));
            } else {
                Date aTime = DateUtils.object2Date(aLabel, true);
                if (aTime == null) {
                    labels = aLabel.toString();
                } else {
                    labels = this.format.format(aTime);
                }
            }
        }
        return labels;
    }

    public void drawAxisGrid(Graphics g) {//CHECKSTYLE: Suppress.
        //如果轴长小于15可以不用画了
        if (axisLength <= 15) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        double maxTickValue = getMaxTickValue();
        int tickNumber = getTickSamplingTime();

        //主要网格线
        if (getMainGridStyle() != 0 && getMainUnit() > 0 && getMainGridColor() != null) {
            Stroke originalStroke = g2d.getStroke();
            Paint originPaint = g2d.getPaint();

            g2d.setPaint(getMainGridColor());
            g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));

            // Lines start at (mainUnit + crossValue) × tickNumber and step by mainUnit ×
            // tickNumber up to getMaxTickValue. With cross 0, unit 1 and step 2, they fall at 2,
            // 4, 6 and so on.
            for (double i = (getMainUnit() + getCrossValue()) * tickNumber; i <= maxTickValue; i = i + getMainUnit() * tickNumber) {
                Line2D gridLine[] = getGridLine(i);
                for (int j = 0; j < gridLine.length; j++) {
                    g2d.draw(gridLine[j]);
                }
            }
            //设定回原始的Stroke
            g2d.setStroke(originalStroke);
            g2d.setPaint(originPaint);
        }
    }


    protected void drawAxisLine(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        Paint originalPaint = g2d.getPaint();
        Stroke originStroke = g2d.getStroke();
        int style = getLineStyle();
        // The line and arrow need a color and a non-zero style; ticks and labels are drawn either
        // way.
        if (getLineColor() != null && style != 0) {
            g2d.setStroke(GraphHelper.getStroke(style));
            g2d.setPaint(lineColor);
            Line2D.Double axisLine = new Line2D.Double(getPoint2D(getCrossValue()), getPoint2D(getMaxTickValue()));
            g2d.draw(axisLine);
            drawArrow(g2d, axisLine.getP1(), axisLine.getP2());
        }
        drawTicks(g2d, index);
        g2d.setStroke(originStroke);
        g2d.setPaint(originalPaint);
    }

    @Override
    protected void drawTicks(Graphics g, int i) {
        //如果轴长小于15可以不用画了
        if (axisLength <= 15) {
            return;
        }
        BasicStroke minorStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        //计算出关系
        int tickNumber = getTickSamplingTime();

        //主要
        double j = getMaxTickValue();
        // Main ticks, 5 long, go every tickNumber categories after the cross value.
        for (double a = getCrossValue() + tickNumber; a <= j; a = a + (double) tickNumber) {
            drawTickLine(g, getTickLine(a, 5, getTickMarkType()), minorStroke);
        }
        //次要,只在每个td画5个
        if (tickNumber <= 1) {
            // Minor ticks, 3 long, appear only when no thinning applies. The step exactly 5 minor
            // units past the cross value is skipped.
            for (double k = getCrossValue() + getSecUnit(); k <= j; k = k + getSecUnit()) {
                if ((k - getCrossValue()) / getSecUnit() == 5) {
                    continue;
                }
                drawTickLine(g, getTickLine(k, 3, this.getSecTickMarkType()), minorStroke);
            }
        }

        //先判断label是不是number:失败则自变量为时间,成功则为其他类一般数据类型
        boolean isNumber = isToNumber();
        double dCategoryWidth = isDrawBetweenTick() ? LABEL_OFFSET : 0;
        // A positive getLabelNumber fixes the label step; otherwise the overlap search result is
        // multiplied by the tick step. Labels shift half a unit when drawn between ticks.
        int labelInterval = getLabelNumber() > 0 ? getLabelNumber() : getLabelSamplingTime(tickNumber, isNumber, 1, i, dCategoryWidth) * tickNumber;
        for (int k = 0; k < categoryLabelList.size(); k = k + labelInterval) {
            drawLabel(g, k, dCategoryWidth, getLabelString(k, isNumber), i);
        }
    }


    /**
     * When categories sit on ticks, the last one lands at max minus one unit; for example, 4
     * categories with max 4 end at 3. Between-tick axes, and lists with fewer than two labels,
     * keep the max.
     */
    protected double getMaxTickValue() {
        //类别轴没有刻度对齐这么一说
        double min = getMaxValue();
        if (!isDrawBetweenTick() && categoryLabelList != null && categoryLabelList.size() > 1) {
            min -= getMainUnit();
        }
        return min;
    }

    public double getCrossValue() {
        return getMinValue();
    }

    public double getArrowValue() {
        return getMaxValue();
    }


    public boolean equals(Object obj) {
        return obj instanceof CategoryAxisGlyph && super.equals(obj)
                && ComparatorUtils.equals(((CategoryAxisGlyph) obj).categoryLabelList, this.categoryLabelList);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (categoryLabelList != null && categoryLabelList.size() > 0) {
            jo.put("categoryLabelList", categoryLabelList.toArray());
        }
        return jo;

    }

    @Override
    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }
}
