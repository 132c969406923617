/*
 * Lays out and paints a chart legend on one side of the chart area.
 * layoutLegendAndRefreshChartBounds first measures the items with their preferred sizes to get the
 * legend rectangle. It then gives each item bounds relative to that rectangle, and finally shrinks
 * the caller's chart rectangle in place so the plot leaves room for the legend. draw paints the
 * items after translating to the legend's corner, so item bounds must already have been set by a
 * layout call. Top and bottom legends flow items into at most two rows, while left and right
 * legends stack them in one column whose width is capped at a fraction of the chart width.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreConstants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * Glyph which paints the legend items of a plot.
 * Positions: 1 top, 2 left, 3 bottom, 4 right.
 */
public class LegendGlyph extends RectangleGlyph {
    private static final long serialVersionUID = 8315404889874481890L;

    /**
     * Inner padding between the legend border and its items on each side; item origins subtract it
     * once and squeezed widths subtract it twice.
     */
    private static final int PADDING_GAP = 4;
    /**
     * Gap added after each item and between rows or column entries; it is also counted in every
     * fits-in check.
     */
    private static final int ROW_COL_GAP = 5;
    /* 局限了左右布局时Legend的最大宽度 */
    private static final double MAX_LEFT_WIDTH = 0.28; // 左右布局最大占宽
    /**
     * Probe text whose measured width decides, in initMaxLegendWidth4DrawisCut, whether labels are
     * clipped instead of shortened with an ellipsis.
     */
    private static final String TWO_FONT_AND_MORE = new StringBuffer().append(Inter.getLocText("Utils-The-Chart")).append("...").toString();
    /**
     * Starting cursor for item placement; an item's origin becomes the cursor minus PADDING_GAP
     * plus ROW_COL_GAP, so the first item sits at 4, 4.
     */
    private static final double START_WIDTH = 3;       // 开始布点的值
    private static final double START_HEIGHT = 3;


    /**
     * Items in paint order; a null or empty array means a legend of size zero.
     */
    private LegendItem[] items;
    /**
     * Font passed to every item for measuring and drawing; only the cut check falls back to a
     * default FRFont when it is null.
     */
    private FRFont font;
    // legend的位置. 默认在右侧.
    private int position = 4;
    /**
     * Cap on legend width, recomputed each time a preferred size is measured: the full chart width
     * for top or bottom, a fraction of it for left or right.
     */
    private transient double maxLabelWidth = 0;
    /**
     * Set while measuring and copied onto each item when its bounds are assigned, so measuring
     * must come before item layout, as layoutLegendAndRefreshChartBounds ensures.
     */
    private transient boolean drawInCutOrNot = false;


    public LegendGlyph() {
        super();
    }

    public LegendGlyph(LegendItem[] items) {
        this();
        setItems(items);
    }

    public void setItems(LegendItem[] items) {
        this.items = items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        return font;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * This operation is not supported.  Legends have no children worthy of selection.
     *
     * @return An empty list iterator.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Draws the legend.
     *
     * @param g          the graphics device.
     * @param resolution 分辨率.
     */
    public void draw(Graphics g, int resolution) {
        // A hidden legend paints nothing, not even the background drawn by the parent.
        if (!this.visible) {
            return;
        }
        super.draw(g, resolution);

        Graphics2D g2 = (Graphics2D) g;
        // Clip to the legend so oversized items cannot paint over the plot; the old clip is
        // restored at the end.
        Shape oldClip = g2.getClip();
        g2.clip(getBounds());
        // Item bounds are relative to the legend's top-left corner, so the device is shifted there
        // and shifted back after the loop.
        g2.translate(bounds.getX(), bounds.getY());
        if (!(getItems() == null)) {
            for (int i = 0; i < getItems().length; i++) {
                getItems()[i].draw(g2, this.font, resolution);
            }
        }
        g2.translate(-bounds.getX(), -bounds.getY());
        g2.setClip(oldClip);
    }

    /**
     * 根据chartBounds, 布局legend, 并获取legend的bounds, 重设置残余图区的位置
     *
     * @param chartBounds 残余图区
     * @param xGap        因legend的所在位置, 导致residualBounds的X与其preX不等时, 的水平方向扩大(或缩小)值
     * @param yGap        因legend的所在位置, 导致residualBounds的Y与其preY不等时, 的竖直方向扩大(或缩小)值
     * @param resolution  分辨率.
     */
    public void layoutLegendAndRefreshChartBounds(Rectangle2D chartBounds, double xGap, double yGap,
                                                  int resolution) {
        // The legend rectangle must be measured before chartBounds is changed in place below,
        // because its size and position are derived from the unchanged chart rectangle.
        Rectangle2D legendBounds = layoutLegendBounds(chartBounds, resolution);
        refreshItemBoundsWithLegendBounds(legendBounds, resolution);
        // Example with the legend on the left: chart x 0 and width 500, legend width 100 and xGap
        // 10 give new x 110 and width 390.
        refreshChartBoundsWithLegendBounds(chartBounds, legendBounds, xGap, yGap);
        this.setBounds(ChartBaseUtils.rectangle2RoundRectangle(legendBounds, isRoundBorder()));
    }


    private Rectangle2D layoutLegendBounds(Rectangle2D chartBounds, int resolution) {
        // Each getter recomputes the preferred size from the same inputs, so the four values
        // agree; right and bottom placements subtract that size from the far edge, and the other
        // sides center it.
        double x = getLegendX(chartBounds, resolution);
        double y = getLegendY(chartBounds, resolution);
        double w = getLegendWidth(chartBounds, resolution);
        double h = getLegendHeight(chartBounds, resolution);
        return new Rectangle2D.Double(x, y, w, h);
    }

    /**
     * 根据图例所占的legendBounds, 重设置残余图区的位置
     *
     * @param chartBounds  残余图区
     * @param legendBounds 传入的图例所占的位置
     * @param xGap         因legend的所在位置, 导致residualBounds的X与其preX不等时, 的水平方向扩大(或缩小)值
     * @param yGap         因legend的所在位置, 导致residualBounds的Y与其preY不等时, 的竖直方向扩大(或缩小)值
     */
    private void refreshChartBoundsWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double xGap,
                                                    double yGap) {
        // Only the legend's side changes: left moves x, top moves y, left or right shrink the
        // width, and top or bottom shrink the height.
        chartBounds.setFrame(refreshChartBoundsXWithLegendBounds(chartBounds, legendBounds, xGap),
                refreshChartBoundsYWithLegendBounds(chartBounds, legendBounds, yGap),
                refreshChartBoundsWidthWithLegendBounds(chartBounds, legendBounds, xGap),
                refreshChartBoundsHeightWithLegendBounds(chartBounds, legendBounds, yGap));
    }

    private double refreshChartBoundsXWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double xGap) {
        if (getPosition() == 2) { // left
            return chartBounds.getX() + legendBounds.getWidth() + xGap;
        } else {
            return chartBounds.getX();
        }
    }

    private double refreshChartBoundsYWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double yGap) {
        if (getPosition() == 1) { // top
            return chartBounds.getY() + yGap + legendBounds.getHeight();
        } else {
            return chartBounds.getY();
        }
    }

    private double refreshChartBoundsWidthWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds,
                                                           double xGap) {
        if (getPosition() == 2 || getPosition() == 4) { // left or right
            return chartBounds.getWidth() - xGap - legendBounds.getWidth();
        } else {
            return chartBounds.getWidth();
        }
    }

    private double refreshChartBoundsHeightWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds,
                                                            double yGap) {
        if (getPosition() == 1 || getPosition() == 3) { // top or bottom
            return chartBounds.getHeight() - yGap - legendBounds.getHeight();
        } else {
            return chartBounds.getHeight();
        }
    }

    private double getLegendX(Rectangle2D chartBounds, int resolution) {
        if (getPosition() == 2) { // left
            return chartBounds.getX();
        } else if (getPosition() == 4) { // right
            return chartBounds.getX() + chartBounds.getWidth() - getLegendWidth(chartBounds, resolution);
        } else { // top or bottom
            return chartBounds.getX() + (chartBounds.getWidth() - getLegendWidth(chartBounds, resolution)) / 2;
        }
    }

    private double getLegendY(Rectangle2D chartBounds, int resolution) {
        if (getPosition() == 1) { // top
            return chartBounds.getY();
        } else if (getPosition() == 3) { // bottom
            return chartBounds.getY() + chartBounds.getHeight() - getLegendHeight(chartBounds, resolution);
        } else { // left or right
            return chartBounds.getY() + (chartBounds.getHeight() - getLegendHeight(chartBounds, resolution)) / 2;
        }
    }

    private double getLegendWidth(Rectangle2D chartBounds, int resolution) {
        return prefferedLegendSizeWithChartBounds(chartBounds, resolution).getWidth();
    }

    private double getLegendHeight(Rectangle2D chartBounds, int resolution) { // Height因为多行而有变化
        return prefferedLegendSizeWithChartBounds(chartBounds, resolution).getHeight();
    }

    private Dimension2D prefferedLegendSizeWithChartBounds(Rectangle2D chartBounds, int resolution) {
        // A null or empty item array yields 0 by 0, so the chart loses only the gaps.
        if (ArrayUtils.isEmpty(getItems())) { // 图例为空或图例项为0
            return new Dimension();
        }

        if (isInTopAndBottom()) { // top bottom 的情况
            return preLegendDim4TopAndBottom(chartBounds, resolution);
        } else { // left right 的情况
            return preLegendDim4LeftAndRight(chartBounds, resolution);
        }
    }

    private boolean isNotEnough4ItemInTopAndBottom(double temW, Dimension2D iteSize, Rectangle2D chartBounds) {
        // True when an item at cursor temW plus its trailing gap would pass the available width;
        // e.g. cursor 213, item 100 and gap 5 give 318, which does not fit in 300.
        return temW + iteSize.getWidth() + ROW_COL_GAP > chartBounds.getWidth();
    }

    private boolean isNoEnough4ItemInLeftAndRight(double temH, Dimension2D iteSize, Rectangle2D chartBounds) {
        // Vertical counterpart: true when the item and its gap would pass the available height.
        return temH + iteSize.getHeight() + ROW_COL_GAP > chartBounds.getHeight();
    }

    /**
     * 根据图例所占的legendBounds, 重设置每一小个图例的Bounds
     *
     * @param legendBounds 传入的图例所占的位置
     */
    private void refreshItemBoundsWithLegendBounds(Rectangle2D legendBounds, int resolution) {
        if (ArrayUtils.isEmpty(getItems())) {
            return;
        }

        if (isInTopAndBottom()) {
            refreshItem4TopAndBottom(legendBounds, resolution);
        } else {
            refreshItem4LeftAndRight(legendBounds, resolution);
        }
    }

    /**
     * Places items left to right within legendBounds and wraps once to a second row.
     */
    private void refreshItem4TopAndBottom(Rectangle2D legendBounds, int resolution) {
        double oriX = START_WIDTH;
        double temX = oriX;
        double temY = START_HEIGHT;

        boolean wrap = false;   // 是否需要换行
        boolean outcard = false;   // 是否已经超过layoutPane边界

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemsize = getItems()[i].prefferedSize(this.font, resolution);

            // 当前的小legend不需要换行, 并且不超出边界, 否则, 换行处理
            if (!isNotEnough4ItemInTopAndBottom(temX, itemsize, legendBounds) && !outcard) {
                // Fits in the current row: x and y become cursor plus one (cursor minus
                // PADDING_GAP plus ROW_COL_GAP), so the first item lands at 4, 4.
                refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, temY - PADDING_GAP + ROW_COL_GAP, itemsize);
                temX += itemsize.getWidth() + ROW_COL_GAP;
                continue;
            } else {
                // The current row already holds items, so this item starts a new row unless the
                // second row is already in use.
                if (temX != oriX) { // 第一行没布完, 换行
                    if (wrap) { // 已经换行
                        // A third row is not allowed: this item gets null bounds, which
                        // LegendItem.draw skips, and the loop stops.
                        outcard = true;
                        setItemBoundsNull(i);
                        break;
                    } else { // 还没换行, 布新行
                        wrap = true;
                        temX = START_WIDTH;
                        // Second row top is 4 plus the current item's height plus the row gap,
                        // e.g. 4 + 12 + 5 = 21 for an item 12 high.
                        temY = 4 + itemsize.getHeight() + ROW_COL_GAP;
                        // An item wider than the whole row is squeezed to the legend width minus
                        // both paddings and ends the layout.
                        if (isNotEnough4ItemInTopAndBottom(temX, itemsize, legendBounds)) {
                            // 防止新行开头这个item的宽度就大于了legend的宽度, 那得给点空间边上才有y轴的感觉, 于是,-8
                            refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, temY,
                                    new DoubleDimension2D(legendBounds.getWidth() - 2 * PADDING_GAP, itemsize.getHeight()));
                            break;
                        } else {
                            refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, temY, itemsize);
                            temX += itemsize.getWidth() + ROW_COL_GAP;
                        }
                    }
                } else { // 第一行放不下一个大的个图例
                    // Even the first slot of a row cannot hold this item, so it is stretched to
                    // the legend width minus 8 instead of overflowing.
                    Dimension2D resizeDim = new DoubleDimension2D(legendBounds.getWidth() - 2 * PADDING_GAP, itemsize.getHeight());
                    if (wrap) {
                        // Already on the second row: place the squeezed item there and stop.
                        refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, PADDING_GAP + ROW_COL_GAP + resizeDim.getHeight(), resizeDim);
                        break;
                    }

                    // Otherwise the item fills the first row at y 4, and the cursor moves to the
                    // second row while x stays at 3.
                    refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, 4, resizeDim);
                    wrap = true;
                    temY = 2 * PADDING_GAP + itemsize.getHeight();
                }
            }
        }
    }

    /**
     * Measures a top or bottom legend: width is the cursor after the last fitting item, or the
     * first row's width if that is wider, and height covers one or two rows.
     */
    private Dimension2D preLegendDim4TopAndBottom(Rectangle2D chartBounds, int resolution) {
        initMaxLegendWidth4DrawisCut(chartBounds, resolution);

        double temX = START_WIDTH;
        double temY = START_HEIGHT;
        double oriX = temX;
        double temH = 0;

        boolean wrap = false;
        double drawLegendWidth = 0;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemsize = getItems()[i].prefferedSize(this.font, resolution);

            if (isNotEnough4ItemInTopAndBottom(temX, itemsize, chartBounds)) {
                if (wrap) {
                    break;
                }

                // 第一个图例就放不下, 占满整个宽度
                if (temX == oriX) {
                    // A first item wider than the chart makes the legend take the full chart width
                    // and two rows' height.
                    temX = chartBounds.getWidth();
                    temY = itemsize.getHeight() * 2 + PADDING_GAP * 2 + ROW_COL_GAP;
                    break;
                }

                wrap = true;
                // Remember the first row's width before resetting the cursor for the second row.
                drawLegendWidth = temX;
                temX = oriX;

                if (isNotEnough4ItemInTopAndBottom(temX, itemsize, chartBounds)) {
                    temX = chartBounds.getWidth();
                    temY = itemsize.getHeight() * 2 + PADDING_GAP * 2 + ROW_COL_GAP;
                    break;
                } else {
                    temX += itemsize.getWidth() + ROW_COL_GAP;
                    // Two-row height is twice the item height plus both paddings plus one row gap,
                    // e.g. 2 * 12 + 8 + 5 = 37.
                    temY = itemsize.getHeight() * 2 + PADDING_GAP * 2 + ROW_COL_GAP; //换行操作
                }
            } else {
                // 因为采用了不同的字体, 使得同一列的几行字的高度可能不同, 此时y的值为最大的高度, 其余低的左上对齐
                // 但是它的高度还是算的最大的高度. 详见RefreshItemBoundsWithLegendBounds
                temH = Math.max(temH, itemsize.getHeight());
                // Height follows the tallest item seen so far: one row is temH + 8 and two rows
                // are 2 * temH + 13.
                if (wrap) {
                    temY = temH * 2 + PADDING_GAP * 2 + ROW_COL_GAP;
                } else {
                    temY = temH + PADDING_GAP * 2;
                }
                temX += itemsize.getWidth() + ROW_COL_GAP;
            }
        }

        // Trace with chart width 300 and five items of 100 by 12: row one ends at cursor 213, the
        // third item wraps and row two reaches 213, and the fifth item does not fit and stops the
        // loop, giving 213 by 37.
        return new DoubleDimension2D(Math.max(drawLegendWidth, temX), temY);
    }

    /**
     * Measures a left or right legend: one column as wide as the widest fitting item plus both
     * paddings, capped by maxLabelWidth, and 3 high plus each fitting item's height and gap.
     */
    private Dimension2D preLegendDim4LeftAndRight(Rectangle2D chartBounds, int resolution) {
        initMaxLegendWidth4DrawisCut(chartBounds, resolution);

        double temX = START_WIDTH;
        double temY = START_HEIGHT;
        double maxItemWidth = 0;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemsize = getItems()[i].prefferedSize(this.font, resolution);

            if (isNoEnough4ItemInLeftAndRight(temY, itemsize, chartBounds)) {
                // Items that would pass the chart's height are left out of the measurement.
                break;
            }

            maxItemWidth = Math.max(maxItemWidth, itemsize.getWidth());
            temX = maxItemWidth + PADDING_GAP * 2;
            temY += itemsize.getHeight() + ROW_COL_GAP;
        }

        // Example: chart width 400 gives a cap of 112, so a 150-wide item, which would need 158,
        // yields a legend 112 wide whose labels are later clipped or shortened.
        return new DoubleDimension2D(Math.min(maxLabelWidth, temX), temY);
    }


    private void initMaxLegendWidth4DrawisCut(Rectangle2D chartBounds, int resolution) {
        if (chartBounds == null) {
            return;
        }
        if (isInTopAndBottom()) {
            maxLabelWidth = chartBounds.getWidth();
        } else {
            maxLabelWidth = chartBounds.getWidth() * MAX_LEFT_WIDTH;
        }

        // A null legend font is replaced by the default FRFont for this measurement only.
        Font tfont = this.font == null ? FRFont.getInstance().applyResolutionNP(resolution) : this.font.applyResolutionNP(resolution);

        // The probe's width is compared with the cap minus both paddings, half the font size
        // (integer division) and one gap; e.g. cap 112 and font size 12 leave 112 - 8 - 6 - 5 =
        // 93.
        double width = GraphHelper.stringWidth(TWO_FONT_AND_MORE, tfont, CoreConstants.DEFAULT_FRC);

        // 连"..."都放不下时, 图例文字改为裁剪显示
        drawInCutOrNot = width > (maxLabelWidth - 2 * PADDING_GAP - tfont.getSize() / 2 - ROW_COL_GAP);
    }

    /**
     * Stacks items top to bottom inside legendBounds at x 4, narrowing any item wider than the
     * legend minus both paddings to that width so drawing shortens or clips its label.
     */
    private void refreshItem4LeftAndRight(Rectangle2D legendBounds, int resolution) {
        double temX = START_WIDTH;
        double temY = START_HEIGHT;

        double paintWidth = legendBounds.getWidth() - 2 * PADDING_GAP; // 如果有重叠, 预留的文本能够画的区域

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D itemsize = getItems()[i].prefferedSize(this.font, resolution);

            if (isNoEnough4ItemInLeftAndRight(temY, itemsize, legendBounds)) {
                // Stops at the first item that would pass the legend's bottom edge.
                break;
            }

            if (itemsize.getWidth() <= paintWidth) { // 没有重叠
                refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, temY - PADDING_GAP + ROW_COL_GAP, itemsize);
            } else { // 有重叠
                refresItemBounds(i, temX - PADDING_GAP + ROW_COL_GAP, temY - PADDING_GAP + ROW_COL_GAP,
                        new DoubleDimension2D(paintWidth, itemsize.getHeight()));
            }
            temY += itemsize.getHeight() + ROW_COL_GAP;
        }
    }

    /**
     * Null entries are skipped; each placed item takes the current drawInCutOrNot, so placed items
     * share one overflow style.
     */
    private void refresItemBounds(int i, double x, double y, Dimension2D dim) {
        if (getItems()[i] == null) {
            return;
        }

        this.getItems()[i].setBounds(new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
        this.getItems()[i].setDrawInCut(this.drawInCutOrNot);
    }

    private void setItemBoundsNull(int i) {
        if (getItems()[i] == null) {
            return;
        }

        this.getItems()[i].setBounds(null);
    }

    /**
     * the position is top or bottom
     *
     * @return whether the legend is placed at the top or the bottom.
     */
    private boolean isInTopAndBottom() {
        return getPosition() == 1 || getPosition() == 3;
    }

    /**
     * 判断对象是相等的
     *
     * @param obj 另外的一个对象。
     * @return 判断是否相等。
     */
    public boolean equals(Object obj) {
        // Besides the parent's fields, equality compares position, font and items; the transient
        // layout values take no part.
        return obj instanceof LegendGlyph && super.equals(obj)
                && ((LegendGlyph) obj).position == this.position
                && ComparatorUtils.equals(((LegendGlyph) obj).font, this.font)
                && ComparatorUtils.equals(((LegendGlyph) obj).items, this.items);
    }


    /**
     * 转换为json.
     *
     * @return json.
     * @throws JSONException 异常时抛出.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        // Position is always written, while font and items are written only when present, with
        // items kept in array order.
        jo.put("position", this.position);
        if (this.font != null) {
            jo.put("font", this.font.toJSONObject());
        }

        if (this.items != null && this.items.length > 0) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < this.items.length; i++) {
                ja.put(this.items[i].toJSONObject());
            }
            jo.put("items", ja);
        }

        return jo;
    }
}
