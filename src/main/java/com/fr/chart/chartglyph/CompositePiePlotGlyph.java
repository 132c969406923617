/*
 * Draws a composite pie. For each category, the points whose percent value is at least
 * smallPercent, plus the point of the last series, form a main pie, and the remaining small points
 * form a sub chart drawn as a smaller pie or a stacked bar beside it. Start angles, shares and
 * totals are worked out within each group, and the last series' slice is centred on 0° to face the
 * sub chart. layoutDataSeriesGlyph fills the list of connector paths from the last series' arc to
 * the sub chart, and draw strokes them in grey after the superclass has painted.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 复合饼图, 它的一个子饼的图表类型也是饼图只是子图表有时可选饼图可选条形图等几种图表类型
 */


public class CompositePiePlotGlyph extends PiePlotGlyph {

    /**
     * Connector paths built in layoutDataSeriesGlyph; a category adds one only when getLinePath
     * returns non-null. They are in plot-local coordinates.
     */
    private List list = new ArrayList();

    /**
     * Compared with ChartConstants.PIE_PIE and PIE_BAR; any other value gives sub points no shape
     * and no connectors.
     */
    private int subType = 1;

    /**
     * Threshold on a point's percent value: with 0.05, a point at 0.04 goes to the sub chart
     * unless it belongs to the last series.
     */
    protected double smallPercent = 0.05;

    private static final long serialVersionUID = 8976370546122236609L;

    // 小比例子饼的半径系数
    public static final double SMALLPERCENT_LABEL_RADIUS_COEFFICIENT = 0.7;

    // 子图中心系数
    public static final double SUB_CENTER_COEFFICIENT = 0.8;

    public void setSubType(int subType) {

        this.subType = subType;
    }

    public int getSubType() {

        return subType;
    }

    public void setSmallPercent(double percent) {

        this.smallPercent = percent;

    }

    public void draw(Graphics g, int option_id) {

        super.draw(g, option_id);
        Graphics2D g2d = (Graphics2D) g;
        Color c = g.getColor();
        // Paths were built from centres measured from the plot's origin, so the graphics origin is
        // shifted to the plot's top-left for them.
        g2d.translate(getBounds().getX(), getBounds().getY());
        g2d.setColor(new Color(125, 125, 125));
        for (int i = 0; i < list.size(); i++) {
            GraphHelper.draw(g2d, (GeneralPath) list.get(i), 1);

        }
        // Undoes the shift and restores the colour so later painting is unaffected.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        g2d.setColor(c);

    }

    public void layoutDataSeriesGlyph(int option_id) {

        // Cleared first so repeated layouts do not pile up old connectors.
        list.clear();
        for (int i = 0; i < getCategoryCount(); i++) {
            initLabelData(i, option_id);
            dealWithDataSeries(i, option_id);
            // Comes last in each pass because it reads the arcs stored on this category's data
            // points.
            GeneralPath generalPath = getLinePath(i);
            if (generalPath != null) {
                list.add(generalPath);
            }
        }
        dealLabelBoundsInOrder();
        dealLeadLineSeries();
    }

    protected double deal4BestRad(double radius, int option_id) {

        double rad = super.deal4BestRad(radius, option_id);
        // The superclass radius is scaled by 0.8: a radius of 100 becomes 80.
        return rad * SUB_CENTER_COEFFICIENT;

    }

    /*
     * 复合饼图画一整个饼内部又画成一个复合饼所以要按同一种顺序去生成数据 饼子类的起始角度
     *
     * @return 起始角度
     */
    protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) {
        // A main-pie point adds the angles of earlier main-pie points only, and a sub point adds
        // those of earlier sub points. Example: main shares 0.5, 0.25 and a last share of 0.25
        // start at 45, 225 and 315; the last slice ends at 405, which is 45°.
        boolean exsitPercent = false;
        if (((DataPoint4Pie) this.getSeries(seriesIndex).getDataPoint(categoryIndex)).getPercentValue() >= smallPercent
                || (seriesIndex == getSeriesSize() - 1)) {
            exsitPercent = true;
        }

        double angle = getStartAngle(seriesIndex, categoryIndex);
        for (int i = 0; i < seriesIndex; i++) {
            DataPoint4Pie dot = (DataPoint4Pie) this.getSeries(i).getDataPoint(categoryIndex);
            if (exsitPercent) {
                if (dot.getPercentValue() >= smallPercent || (i == getSeriesSize() - 1)) {
                    angle = angle + getPercent(i, categoryIndex) * 360;
                }
            } else if (dot.getPercentValue() < smallPercent && (i != getSeriesSize() - 1)) {
                angle = angle + getPercent(i, categoryIndex) * 360;
            }
        }

        return angle;

    }

    // start 是参数的开始位置
    protected double getStartAngle(int series_id, int id) {

        // For the main pie the start is half the last series' share times 360, so the last slice
        // ends up centred on 0°. The sub pie always starts at 90°.
        if (((DataPoint4Pie) this.getSeries(series_id).getDataPoint(id)).getPercentValue() >= smallPercent
                || (series_id == getSeriesSize() - 1)) {

            // 画整圆
            return getPercent(getSeriesSize() - 1, id) * 180;

        } else{
            // 按复合饼图来画
            return 90;
        }
    }

    protected double getPercent(int seriesIndex, int categoryIndex) {
        // Shares are taken within the point's own group: with main values 50, 30, 15 and sub
        // values 3, 2, the value 30 gives 30/95 ≈ 0.316 and the value 3 gives 3/5 = 0.6. A total
        // of zero or less gives 0.
        double totalvalue = getTotalValue(categoryIndex, isMainPie(seriesIndex, categoryIndex));
        if(totalvalue <= 0){
            return 0;
        }
        return Math.abs(((DataPoint4Pie) this.getSeries(seriesIndex).getDataPoint(
                categoryIndex)).getValue())
                / totalvalue;
    }

    protected double getTotalValue(int id, boolean isMainPie) {
        double totalvalue = 0;
        int size = getSeriesSize();
        // Sums absolute values of the points that fall in the requested group, using the same
        // membership rule as isMainPie.
        for (int i = 0; i < size; i++) {
            DataPoint4Pie dp = (DataPoint4Pie) this.getSeries(i).getDataPoint(id);
            double value = dp.getPercentValue();
            if (isMainPie) {
                if (value >= smallPercent || (i == getSeriesSize() - 1)) {
                    totalvalue += Math.abs(dp.getValue());
                }
            } else {
                if (value < smallPercent && (i != getSeriesSize() - 1)) {
                    totalvalue += Math.abs(dp.getValue());
                }
            }

        }
        return totalvalue;
    }

    // 如果小于smallpercent就改变半径
    protected double changeRadius(int id, int seriesIndex) {

        if (isMainPie(seriesIndex, id)) {

            // A radius of 100 gives 130 for a main-pie point and 70 for a sub point.
            return radius * 1.3;
        } else{

            return radius * SMALLPERCENT_LABEL_RADIUS_COEFFICIENT;
        }
    }

    /**
     * 如果复合饼图对应的子类型是饼图或条形图就生成折线GerneralPath
     */
    protected GeneralPath getLinePath(int id) {

        // Connectors exist only for the pie or bar sub types and only when the last series has a
        // positive share in the main pie.
        if (getSubType() == ChartConstants.PIE_PIE && getPercent(getSeriesSize() - 1, id) > 0) {

            return getLinePath4PieSub(id);
        } else if (getSubType() == ChartConstants.PIE_BAR && getPercent(getSeriesSize() - 1, id) > 0) {

            return getLinePath4BarSub(id);
        } else{

            return null;
        }
    }

    /**
     * 得到子图的中心点
     *
     * @return 子图中心点
     */
    protected Point2D getCenterPoint(int series_id, int id) {

        DataPoint4Pie dataPoint = ((DataPoint4Pie) this.getSeries(series_id).getDataPoint(id));

        if (dataPoint.isValueIsNull()) {
            return null;
        }
        // Each category gets an equal horizontal slot; the main pie is centred at 0.3 of it and
        // the sub chart at 0.8. Example: width 600 with 2 categories gives slots of 300, so
        // category 1 has its main centre at x 390 and its sub centre at x 540, both at half the
        // height.
        double averageWidth = this.getBounds().getWidth() / getCategoryCount();
        if (getSubType() == ChartConstants.PIE_PIE || getSubType() == ChartConstants.PIE_BAR) {
            if (dataPoint.getPercentValue() < smallPercent && (series_id != getSeriesSize() - 1)) {
                return new Point2D.Double(averageWidth * id + averageWidth * SUB_CENTER_COEFFICIENT, this
                        .getBounds().getHeight() / 2);
            } else{
                return new Point2D.Double(averageWidth * id + averageWidth * 0.3, this
                        .getBounds().getHeight() / 2);
            }
        } else{

            return null;
        }
    }

    /**
     * 判断是用指示线画还是用直线画子图标签.
     */
    protected boolean isOutsideLabel(int seriesIndex, int categoryIndex) {
        AttrContents ac = (AttrContents) this.getConditionCollection().getDataSeriesCondition(
                AttrContents.class, this.getSeries(seriesIndex).getDataPoint(categoryIndex), null);
        // Only main-pie points can take outside labels, when position code 6 or the guide line is
        // set; sub points never do.
        if ((ac.getPosition() == 6 || ac.isShowGuidLine())
                && isMainPie(seriesIndex, categoryIndex)) {

            return true;
        } else{

            return false;
        }
    }

    protected Shape getArc2D(DataPoint dp) {
        int series_id = dp.getSeriesIndex();
        int category_id = dp.getCategoryIndex();
        double startAngle = this.getSeriesStartAngle(category_id, series_id) % 360;
        Point2D centerPoint = this.getCenterPoint(series_id, category_id);
        // Sub points are drawn at half the radius, either as pie slices or as a bar segment of
        // width radius/2. With any other sub type they get no shape.
        if (dp.getPercentValue() < smallPercent && (series_id != getSeriesSize() - 1)) {
            if (getSubType() == ChartConstants.PIE_PIE) {

                return getDataPointShape(centerPoint, startAngle, radius / 2, series_id, category_id);
            } else if (getSubType() == ChartConstants.PIE_BAR) {

                return get4PieBar(series_id, category_id, centerPoint, radius / 2);
            } else{

                return null;
            }
        } else{
            return getDataPointShape(centerPoint, startAngle, radius,
                    series_id, category_id);
        }
    }

    private Rectangle2D get4PieBar(int seriesIndex, int categoryIndex, Point2D centerPoint,
                                   double barWidth) {
        // Shares of earlier points in the same group stack downward from the top of a bar
        // 2×barWidth tall, centred on centerPoint. Example: width 40 and centre y 200 put the top
        // at 160; a preceding share of 0.25 starts the segment at 180, and a share of 0.5 gives it
        // a height of 40.
        double bottomValue = 0;
        boolean isMainPie = isMainPie(seriesIndex, categoryIndex);
        for (int i = 0; i < seriesIndex; i++) {
            if (isMainPie == isMainPie(i, categoryIndex)) {
                bottomValue += getPercent(i, categoryIndex);
            }
        }
        double heightScale = getPercent(seriesIndex, categoryIndex);

        return new Rectangle2D.Double(centerPoint.getX() - barWidth / 2,
                centerPoint.getY() - barWidth + bottomValue * 2 * barWidth, barWidth, barWidth
                * 2 * heightScale);
    }

    private GeneralPath getLinePath4BarSub(int categoryIndex) {
        GeneralPath line = new GeneralPath();
        double averageWidth = this.getBounds().getWidth() / getCategoryCount();
        // Bar centre as in getCenterPoint. With width radius/2, the bar's left edge is at x -
        // radius/4 and its top and bottom at y ∓ radius/2; the two connectors end there.
        Point2D startCenter = new Point2D.Double(averageWidth * categoryIndex + averageWidth
                * SUB_CENTER_COEFFICIENT, this.getBounds().getHeight() / 2);
        Arc2D arc = (Arc2D) ((DataPoint4Pie) getSeries(getSeriesSize() - 1).getDataPoint(
                categoryIndex)).getShape();
        // Of the last series' arc endpoints, the one with the smaller y, higher on screen, joins
        // the bar's top; the other joins its bottom.
        Point2D pie4Start = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc
                .getStartPoint() : arc.getEndPoint();
        Point2D pie4End = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getEndPoint()
                : arc.getStartPoint();
        // When the last slice spans half the circle or more, its endpoints are replaced by
        // mirrored tangent points on the circle, found from the bar's top-left corner.
        if (arc.getAngleExtent() >= 180) {
            Point2D center = new Point2D.Double(arc.getCenterX(), arc.getCenterY());
            Point2D bigStart = new Point2D.Double(startCenter.getX() - radius / 4,
                    startCenter.getY() - radius / 2);
            double theta = getAngle4Pie(center, bigStart);
            pie4Start = new Point2D.Double(center.getX() + Math.cos(theta) * radius, center.getY()
                    - Math.sin(theta) * radius);
            pie4End = new Point2D.Double(center.getX() + Math.cos(theta) * radius, center.getY()
                    + Math.sin(theta) * radius);
        }
        if (startCenter != null) {
            line.moveTo((float) (startCenter.getX() - radius / 4), (float) (startCenter.getY() - radius / 2));
            line.lineTo((float) pie4Start.getX(), (float) pie4Start.getY());
        }
        if (startCenter != null) {
            line.moveTo((float) pie4End.getX(), (float) pie4End.getY());
            line.lineTo((float) (startCenter.getX() - radius / 4), (float) (startCenter.getY() + radius / 2));
        }
        return line;
    }

    private GeneralPath getLinePath4PieSub(int id) {
        GeneralPath line = new GeneralPath();
        Arc2D arc = (Arc2D) ((DataPoint4Pie) getSeries(getSeriesSize() - 1).getDataPoint(id)).getShape();
        Point2D pie4Start = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc
                .getStartPoint() : arc.getEndPoint();
        Point2D pie4End = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getEndPoint()
                : arc.getStartPoint();
        // Topmost and bottommost points of the sub-pie slices; they are null when the category has
        // no small points.
        Point2D start = getPoint(id, true);
        Point2D end = getPoint(id, false);

        if (arc.getAngleExtent() >= 180 && start != null && end != null) {
            Point2D center = new Point2D.Double(arc.getCenterX(), arc.getCenterY());
            double theta = getAngle4Pie(center, start);
            pie4Start = new Point2D.Double(center.getX() + Math.cos(theta) * radius, center.getY()
                    - Math.sin(theta) * radius);

            double theta2 = getAngle4Pie(center, end);
            pie4End = new Point2D.Double(center.getX() + Math.cos(theta2) * radius, center.getY()
                    + Math.sin(theta2) * radius);
        }
        if (start != null) {
            line.moveTo((float) start.getX(), (float) start.getY());
            line.lineTo((float) pie4Start.getX(), (float) pie4Start.getY());
        }
        if (end != null) {
            line.moveTo((float) pie4End.getX(), (float) pie4End.getY());
            line.lineTo((float) end.getX(), (float) end.getY());
        }
        return line;
    }

    private double getAngle4Pie(Point2D central, Point2D outer) {
        // Computes the direction, from the horizontal, of the point where a line from outer
        // touches the circle of the current radius. Because y/sin(theta) is the distance d, theta2
        // is acos(r/d). Example: offsets 100 and 100 with r 100 give 45° + 45° = 90°, a point
        // straight above or below the centre.
        double x = Math.abs(central.getX() - outer.getX());
        double y = Math.abs(central.getY() - outer.getY());
        double theta = Math.atan(y / x);
        double theta2 = Math.acos(radius * Math.sin(theta) / y);
        return theta + theta2;
    }

    private Point2D getPoint(int categoryIndex, boolean isTop) {
        Point2D returnValue = null;
        for (int i = 0, len = getSeriesSize(); i < len; i++) {
            DataPoint4Pie dp = (DataPoint4Pie) getSeries(i).getDataPoint(categoryIndex);
            Arc2D arc2D = (Arc2D) dp.getShape();
            // Only sub-pie slices are scanned. The y is the top or bottom of each slice's bounds,
            // and x lies on the circle's right half at that height, since the degree conversion
            // cancels out to cos(asin(...)). A top at cy - r gives x = cx. The first match seeds
            // the result, then higher or lower y values replace it.
            if (dp.getPercentValue() < smallPercent && (i != getSeriesSize() - 1)) {
                Rectangle2D rect = arc2D.getBounds2D();
                double y = rect.getY();
                if (!isTop) {
                    y = rect.getY() + rect.getHeight();
                }

                double r = arc2D.getWidth() / 2;
                double fuzhu = arc2D.getCenterY();
                double x = arc2D.getCenterX() + r * Math.cos(Math.PI * (Math.asin(Math.max(-1, Math.min(1, (fuzhu - y) / r))) * 180 / Math.PI) / 180);
                if (returnValue == null) {
                    returnValue = new Point2D.Double(x, y);
                }
                if ((isTop && y <= returnValue.getY()) || (!isTop && y >= returnValue.getY())) {
                    returnValue = new Point2D.Double(x, y);
                }

            }
        }

        return returnValue;
    }

    private boolean isMainPie(int seriesIndex, int categoryIndex) {
        // The last series always belongs to the main pie, whatever its percent value.
        return ((DataPoint4Pie) getSeries(seriesIndex).getDataPoint(categoryIndex))
                .getPercentValue() >= smallPercent
                || (seriesIndex == getSeriesSize() - 1);
    }

    /**
     * 得到图的json object.
     *
     * @return Object json object
     * @throws JSONException 生成json时可能发生异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Adds isSeparateOut, subType and smallPercent to the superclass JSON.
        jo.put("isSeparateOut", isSeparateOut);
        jo.put("subType", subType);
        jo.put("smallPercent", smallPercent);
        return jo;
    }

    public String getPlotGlyphType() {
        return "CompositePiePlotGlyph";
    }
}
