/*
 * Draws a gauge dial into a Graphics2D, placed within the meter's bounds: a ring, a background,
 * coloured interval bands, major and minor ticks with labels, a numeric readout box, a pointer
 * with a hub, and an optional title above. draw first calls initTransientValue, which fills the
 * shared transient state (centre, radius, start and extent angles, arc join type, the outline arc
 * and the title size). Every drawing helper then reads that state, so it must not run before
 * initTransientValue. valueToAngle maps a data value to degrees, and each layer uses it to place
 * its geometry. Most layers branch on isCustomMeter(): the custom branch uses colours from the
 * style, the other branch uses a fixed dark look with glows and shadows.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

import org.apache.batik.ext.awt.LinearGradientPaint;

/**
 * A container represents Meter..
 */
public class Meter extends SpecialGlyph {
    /**
     * The constants below are sizes in pixels, angles in degrees (counter-clockwise from three
     * o'clock, as Arc2D uses), or unitless scale factors.
     */
    private static final long serialVersionUID = 3950923513149375891L;
    /**
     * Largest label font size, in points, that getFont lets a tick label grow to; drawTickLabel
     * also uses it as the threshold between a scaled font and a fixed 10pt font.
     */
    private static final int BEST_FONT_SIZE = 11;
    private static final double RAD_SCALE4LEABEL = 0.2;
    private static final double BASIC_ANGLE = 90D;
    private static final double CIR = 360D;
    private static final double PIE = 180D;
    private static final double CHORD = 270D;
    private static final double CUSTOM_SCALE_PAINT = 0.93;
    /**
     * 箭头部分常量
     */
    private static final double AR_END = 31d;
    /**
     * AR_* and LINE_* give the pointer's tail geometry in units of radius / AR_RADIUS_SCALE, so at
     * radius 300 a value of 31 means 31 pixels behind the centre.
     */
    private static final double AR_LINE = 31.1;
    private static final double AR_RADIUS_SCALE = 300d;
    /**
     * Margin kept around the dial when the radius is computed, and the minimum inset of the
     * background and the pointer tip from the rim.
     */
    private static final double MAX_BORDERWIDTH = 6d;
    private static final double SCALE_RADIUS_BODRER = 10d;
    private static final double METER_WIDTH_OFF = 8d;
    private static final double LINE_START = 25.5;
    private static final double LINE_MID = 22.1;
    private static final double LINE_C2 = 29.43d;
    private static final double LINE_END1 = 11d;
    private static final double LINE_C1END = 18d;
    private static final double LINE_END2 = 5.5d;
    private static final double LINE_CM = 9.78d;
    /**
     * Dials whose meter angle is below this get an outline arc drawn 5 degrees (OFFANGLE) past
     * each end; see initTransientValue.
     */
    private static final double METER_ANOTHER_ANGLE = 190d;
    private static final double OFFANGLE = 5D;
    /**
     * Value the pointer shows; the pointer is drawn only when it lies within the style's start and
     * end values.
     */
    private double value;//当前值
    private TextGlyph titleGlyph = null;
    private MeterStyle meterStyle;
    /**
     * Area the meter is drawn in; draw translates to its origin, so all other coordinates are
     * relative to it.
     */
    private Rectangle2D bounds;

    //刻度线标签及指针的最大范围，便于后续刻度线长度根据此数值做调整 最小值是0，即只有圆弧，没有刻度线
    private transient double maxOuterSize = 0D;
    //标题的宽高
    private transient Dimension2D titleDim = new DoubleDimension2D(0D, 0D);
    //做主显示区的尺寸的唯一判断
    private transient double inMeters = 55d;
    /**
     * The transient fields from here on are recomputed by initTransientValue on each draw and are
     * read by all the drawing helpers.
     */
    private transient double meterMiddleX;//仪表中心点X
    private transient double meterMiddleY;//仪表中心点Y
    private transient double radius;//半径
    private transient double startAngle;//开始角度
    /**
     * Usually negative, because the scale runs clockwise: for a 270 degree meter it is -270. It is
     * forced to +360 for a full circle.
     */
    private transient double extentAngle;//总角度
    private transient int joinType;
    /**
     * Outline arc of the dial in local coordinates; stays null until the first draw, and getShape
     * falls back to bounds while it is null.
     */
    private Arc2D meterShape;

    /**
     * 构造函数
     */
    public Meter() {

    }

    /**
     * Bounds are not set here, so setBounds must be called before draw, which reads them without a
     * null check.
     */
    public Meter(TextGlyph title, double value, MeterStyle meterStyle) {
        setTitle(title);
        setValue(value);
        this.meterStyle = meterStyle;
    }

    /**
     * 设置仪表的矩形框。
     */
    public void setBounds(Rectangle2D bounds) {
        // The rectangle is stored as given, not copied, so later changes to it move the meter.
        this.bounds = bounds;
    }

    /**
     * 返回仪表的矩形框。.
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * 画仪表.
     *
     * @param g   图片的…上下文
     * @param rrc 解析度，用DPI表示
     */
    public void draw(Graphics g, int rrc) {
        //初始化临时值..
        initTransientValue(rrc);
        // Shifts the origin to the bounds corner so every helper can work in local coordinates;
        // the matching translate back at the end restores the caller's transform.
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(bounds.getX(), bounds.getY());

        // Turns antialiasing on for the whole dial. Tick labels and the units text switch it off
        // and on again while they draw.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The default look gets a blue glow around the dial outline, painted first so the ring and
        // background cover its inner part.
        if (!meterStyle.isCustomMeter()) {
            OuterLight light = new OuterLight();
            light.setOuterAlpha(0.6f);
            light.setOuterColor(Color.blue);
            light.setOutSize(20);
            light.paint(g2d, meterShape);
        }

        //绘背景边框
        drawBackgroundBorder(g2d);

        //背景
        drawContenteBackground(g2d);

        //各区域圆弧颜色...在主显示区域下方..
        int intervalCount = meterStyle.getIntervalCount();
        // Interval bands must be drawn before the ticks, because drawArcForInterval raises
        // maxOuterSize and drawTickLine uses it to pull the ticks inwards past the bands.
        for (int i = 0; i < intervalCount; i++) {
            drawArcForInterval(g2d, meterStyle.getInterval(i), i);
        }


        //画刻度线.
        drawTicks(g2d, rrc);

        //画内显示区.
        drawDisplay(g2d);

        //画指针.
        drawArrow(g2d);

        //画标题.
        if (titleGlyph != null) {
            // Centres the title horizontally on the dial and places its bottom edge 7 pixels above
            // the top of the circle.
            titleGlyph.setBounds(new Rectangle2D.Double(meterMiddleX - titleDim.getWidth() / 2D,
                    meterMiddleY - titleDim.getHeight() - radius - 7D, titleDim.getWidth(), titleDim.getHeight()));
            getTitle().draw(g2d, rrc);
        }

        // Undoes the translation made at the start, so the caller's Graphics keeps its original
        // transform.
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    //初始化临时值..
    private void initTransientValue(int rrc) {
        // 计算标题尺寸.
        if (titleGlyph != null) {
            // The title height is measured first, because it is taken off the height that is
            // available for the dial.
            titleDim = GlyphUtils.calculateTextDimensionWithNoRotation(titleGlyph.getText(), getMeterStyle().getTitleTextAttr(), rrc);
        }

        // Keeps the pointer sweep within the dial sweep. This writes the clamped value back into
        // the shared MeterStyle.
        if (meterStyle.getMaxArrowAngle() > meterStyle.getMeterAngle()) {
            meterStyle.setMaxArrowAngle(meterStyle.getMeterAngle());
        }

        //设置仪表中心点..
        //设置边框圆弧左上角坐标..
        double leftMargin = MAX_BORDERWIDTH;
        double topMargin = MAX_BORDERWIDTH;

        // Space left after the border margin and an extra 8 pixel allowance; the title height is
        // also removed from the height.
        double width = bounds.getWidth() - METER_WIDTH_OFF - leftMargin;
        double height = bounds.getHeight() - METER_WIDTH_OFF - topMargin - titleDim.getHeight();
        meterMiddleX = bounds.getWidth() / 2D;

        // Full-circle dial: the radius fits the smaller side and the centre sits at the middle of
        // the bounds.
        if (meterStyle.getDialShape() == CIR) {
            radius = Math.min(width, height) / 2D;
            meterMiddleY = bounds.getHeight() / 2D;
        } else {
            int meterAngle = getMeterStyle().getMeterAngle();
            if (meterAngle >= PIE) {
                // For arcs of 180 degrees or more, the ends hang below the centre by
                // radius*sin((angle-180)/2). For 270 degrees that is sin 45° ≈ 0.707, so the dial
                // is 1.707 radii tall and radius = height / 1.707, capped at half the width.
                radius = Math.min(height / (1D + Math.sin((meterAngle - PIE) / 2D * Math.PI / PIE)), width / 2D);
            } else {
                radius = Math.min(height, width / 2D);
            }
            // A tall dial is pushed down so its top sits right under the title; otherwise it is
            // centred in the available height.
            if (radius > height / 2D) {
                meterMiddleY = radius + titleDim.getHeight();
            } else {
                meterMiddleY = height / 2D;
            }
        }
        //计算开始的角度，马上要用………提前算出来…………..
        startAngle = valueToAngle(meterStyle.getStartValueResult(), getMeterStyle().getMeterAngle());
        //End - start.
        extentAngle = valueToAngle(meterStyle.getEndValueFormula(), getMeterStyle().getMeterAngle()) - startAngle;
        // 时钟的角度有可能是半圆甚至圆。
        joinType = Arc2D.OPEN;
        // The join type sets how the ends of the outline close: CHORD (a straight line across) for
        // 180 to 359 degrees, OPEN for a full circle, and PIE (lines to the centre) for narrower
        // dials.
        if (meterStyle.getMeterAngle() >= PIE) {
            joinType = Arc2D.CHORD;
            if (meterStyle.getMeterAngle() == CIR) {
                joinType = Arc2D.OPEN;
                extentAngle = CIR;
            }
        } else {
            // DEFAULT_MAJORANGLE < 180 时，是扇形。
            joinType = Arc2D.PIE;
        }

        // Because extentAngle is negative, adding 5 to the start and taking 10 off the extent
        // widens the outline. A 180 degree dial (start 180, extent -180) becomes start 185, extent
        // -190, ending at -5.
        if (meterStyle.getMeterAngle() < METER_ANOTHER_ANGLE) {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, 2 * radius, 2 * radius,
                    startAngle + OFFANGLE, extentAngle - 2 * OFFANGLE, joinType);
        } else {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, 2 * radius, 2 * radius,
                    startAngle, extentAngle, joinType);
        }
    }

    /**
     * 画边框颜色呀、阴影等等
     *
     * @param g2d
     */
    private void drawBackgroundBorder(Graphics2D g2d) {
        // Width of the stroke used for the rim, in pixels.
        float scaleWidth = 3.0f;
        // Corners of the dial's bounding square; they anchor the diagonal gradients below.
        Point2D.Double topLeft = new Point2D.Double(meterMiddleX - radius, meterMiddleY - radius);
        Point2D.Double bottomRight = new Point2D.Double(meterMiddleX + radius, meterMiddleY + radius);
        // Custom style draws a thin grey outline here and then, below, a 3 pixel stroke in the
        // same grey. The default look strokes with a dark-light banded diagonal gradient instead.
        if (meterStyle.isCustomMeter()) {
            g2d.setPaint(new Color(194, 194, 194));
            //线宽.
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.draw(meterShape);
        } else {
            Paint paint;

            float[] fractions1 = new float[]{0.0f, 0.10f, 0.40f, 0.75f, 0.92f, 1.0f};
            Color[] colors1 = new Color[]{new Color(21, 21, 21), new Color(5, 5, 5), new Color(250, 250, 250)
                    , new Color(19, 19, 19), new Color(255, 255, 255), new Color(255, 255, 255)};
            paint = new LinearGradientPaint(topLeft, bottomRight, fractions1, colors1);

            g2d.setPaint(paint);
        }
        //线宽.
        g2d.setStroke(new BasicStroke(scaleWidth));
        // The rim is stroked wide, then overdrawn with a 1 pixel white line, and then filled. The
        // fill covers the inner half of each stroke, so only the outer edge stays visible.
        g2d.draw(meterShape);

        //线宽.
        g2d.setPaint(Color.white);
        g2d.setStroke(new BasicStroke(1.0f));
        //画白边..
        g2d.draw(meterShape);

        if (meterStyle.isCustomMeter()) {
            // 饼外圆.
            float[] hsb = Color.RGBtoHSB(meterStyle.getBorderColor().getRed(), meterStyle.getBorderColor().getGreen(),
                    meterStyle.getBorderColor().getBlue(), null);
            // Same hue and saturation as the border colour at 75% brightness, giving the ring a
            // shaded look.
            Color midColor = Color.getHSBColor(hsb[0], hsb[1], (float) (hsb[2] * 0.75D));

            float[] fractions2 = new float[]{0.1f, 0.60f};
            Color[] colors2 = new Color[]{meterStyle.getBorderColor(), midColor};
            Paint paint = new LinearGradientPaint(topLeft, bottomRight, fractions2, colors2);
            g2d.setPaint(paint);

        } else {
            Paint paint;
            float[] fractions2 = new float[]{0.0f, 0.18f, 0.46f, 0.68f, 0.86f, 1.0f};
            Color[] colors2 = new Color[]{new Color(40, 40, 40), new Color(45, 45, 45), new Color(250, 250, 250),
                    new Color(70, 70, 70), new Color(253, 253, 253), new Color(253, 253, 253)};
            // The gradient runs from bottom right to top left, the reverse of the stroke gradient,
            // so the lit band falls on the opposite side.
            paint = new LinearGradientPaint(bottomRight, topLeft, fractions2, colors2);
            g2d.setPaint(paint);

        }
        //画这个区域..
        g2d.fill(meterShape);
    }

    /**
     * 画内容背景
     *
     * @param g2d
     */
    private void drawContenteBackground(Graphics2D g2d) {
        // Inset of the background from the rim: radius/15, but at least 6. At radius 150 the inset
        // is 10 and the background radius is 140.
        double interval = Math.max(radius / 15D, MAX_BORDERWIDTH);
        //背景的圆弧..
        Arc2D.Double rect = new Arc2D.Double(meterMiddleX - radius + interval, meterMiddleY - radius + interval,
                2 * (radius - interval), 2 * (radius - interval), startAngle, extentAngle, joinType);

        Point2D.Double start = new Point2D.Double(meterMiddleX, meterMiddleY - radius);
        Point2D.Double end = new Point2D.Double(meterMiddleX, meterMiddleY + radius);
        Paint backPaint;
        // Custom style fades vertically from white at the top to the style background colour; the
        // default look is a flat dark grey.
        if (meterStyle.isCustomMeter()) {
            float[] fractions1 = new float[]{0.1f, 1.0f};
            Color[] colors1 = new Color[]{new Color(255, 255, 255), meterStyle.getBackgroundColor()};
            backPaint = new LinearGradientPaint(start, end, fractions1, colors1);
            g2d.setPaint(backPaint);
        } else {
           g2d.setColor(new Color(32, 32, 32));
        }
        g2d.fill(rect);
    }

    private void drawArrow(Graphics g) {

        // Paint and stroke are saved here and restored at the end, because both arrow helpers
        // change them.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setPaint(new Color(47, 46, 46));

        //指针的圆钮..
        double arrowRadius = (radius / 15D) > 20 ? 20 : radius / 15D;
        Arc2D circle = new Arc2D.Double(meterMiddleX - arrowRadius, meterMiddleY - arrowRadius,
                arrowRadius * 2, arrowRadius * 2, 0D, CIR, Arc2D.CHORD);

        // Glows and the metal ring are drawn before the pointer, so the pointer and the hub fill
        // lie on top of them.
        drawCustomArrow(g2d, arrowRadius, circle);

        //指针的角度..
        if (getValue() >= meterStyle.getStartValueResult() && getValue() <= meterStyle.getEndValueFormula()) {
            drawArrowAngle(g2d, circle);
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Only the default look draws anything here: two orange glows of different spread, and a 3
     * pixel gradient ring 1 pixel outside the hub.
     */
    private void drawCustomArrow(Graphics2D g, double arrowRadius, Arc2D circule) {
        if (!meterStyle.isCustomMeter()) {
            OuterLight light = new OuterLight();
            light.setOuterColor(new Color(249, 169, 75));
            light.setOutSize(80);
            light.setOuterAlpha(1f);
            light.paint(g, circule);
            OuterLight light2 = new OuterLight();
            light2.setOuterColor(new Color(249, 169, 75));
            light2.setOutSize(20);
            light2.setOuterAlpha(1f);
            light2.paint(g, circule);

            // The gradient spans a fixed 50 pixels starting left of the hub, whatever the hub's
            // size.
            Point2D.Double start = new Point2D.Double(circule.getX() - 10D, circule.getY());
            Point2D.Double end = new Point2D.Double(circule.getX() + 40D, circule.getY());
            float[] fractions1 = new float[]{0.0f, 0.4f, 0.79f, 1f};
            Color[] colors1 = new Color[]{new Color(105, 105, 105), new Color(0, 0, 0), new Color(162, 162, 162)
                    , new Color(0, 0, 0)};
            LinearGradientPaint paint = new LinearGradientPaint(start, end, fractions1, colors1);
            //线宽
            g.setStroke(new BasicStroke(3));
            g.setPaint(paint);
            g.draw(new Arc2D.Double(meterMiddleX - arrowRadius - 1d, meterMiddleY - arrowRadius - 1d,
                    arrowRadius * 2 + 2d, arrowRadius * 2 + 2d, 0D, CIR, Arc2D.CHORD));
        }
    }

    /**
     * Builds the needle outline. It is a straight edge from the tip to one tail corner, then two
     * Bézier curves through the tail centre to the other tail corner, then closed back to the tip.
     */
    private GeneralPath getPointerPath() {
        //指针的角度..
        double angle = valueToAngle(getValue(), getMeterStyle().getMaxArrowAngle()), angle2 = angle + PIE;

        //三个点..
        double interva = Math.max((radius / 10D), MAX_BORDERWIDTH);
        //起点..
        double startX = meterMiddleX + (radius - interva) * Math.cos(Math.PI * angle / PIE);
        double startY = meterMiddleY - (radius - interva) * Math.sin(Math.PI * angle / PIE);
        //两边的点..
        double scale = radius / AR_RADIUS_SCALE;
        double endX1 = meterMiddleX + LINE_START * scale * Math.cos(Math.PI * (angle2 + LINE_END1) / PIE);
        double endY1 = meterMiddleY - LINE_START * scale * Math.sin(Math.PI * (angle2 + LINE_END1) / PIE);

        float ctrlP1X = (float) (meterMiddleX + LINE_MID * scale * Math.cos(Math.PI * (angle2 + LINE_C1END) / PIE));
        float ctrlP1Y = (float) (meterMiddleY - LINE_MID * scale * Math.sin(Math.PI * (angle2 + LINE_C1END) / PIE));
        float ctrlP2X = (float) (meterMiddleX + LINE_C2 * scale * Math.cos(Math.PI * (angle2 + LINE_CM) / PIE));
        float ctrlP2Y = (float) (meterMiddleY - LINE_C2 * scale * Math.sin(Math.PI * (angle2 + LINE_CM) / PIE));

        //中间的点.
        double ctrlX = meterMiddleX + AR_END * scale * Math.cos(Math.PI * angle2 / PIE);
        double ctrlY = meterMiddleY - AR_END * scale * Math.sin(Math.PI * angle2 / PIE);
        //尾巴..
        double endX2 = meterMiddleX + LINE_START * scale * Math.cos(Math.PI * (angle2 - LINE_END1) / PIE);
        double endY2 = meterMiddleY - LINE_START * scale * Math.sin(Math.PI * (angle2 - LINE_END1) / PIE);
        float ctrlP3X = (float) (meterMiddleX + AR_LINE * scale * Math.cos(Math.PI * (angle2 + LINE_END2) / PIE));
        float ctrlP3Y = (float) (meterMiddleY - AR_LINE * scale * Math.sin(Math.PI * (angle2 + LINE_END2) / PIE));
        float ctrlP4X = (float) (meterMiddleX + AR_LINE * scale * Math.cos(Math.PI * (angle2 - LINE_END2) / PIE));
        float ctrlP4Y = (float) (meterMiddleY - AR_LINE * scale * Math.sin(Math.PI * (angle2 - LINE_END2) / PIE));

        //着手画指针...
        GeneralPath generalPath = new GeneralPath();
        // The tip is truncated to whole pixels, while every other point uses float precision.
        generalPath.moveTo((int) startX, (int) startY);
        generalPath.lineTo((float) endX1, (float) endY1);
        generalPath.curveTo(ctrlP1X, ctrlP1Y, ctrlP2X, ctrlP2Y, (float) ctrlX, (float) ctrlY);
        generalPath.curveTo(ctrlP3X, ctrlP3Y, ctrlP4X, ctrlP4Y, (float) endX2, (float) endY2);
        generalPath.closePath();
        return generalPath;
    }

    /**
     * Repeats the tip and tail-centre points of getPointerPath, so the gradient runs along the
     * needle. It fades from the style's arrow colour to 93% of its brightness.
     */
    private Paint createCustomPaint() {
        //指针的角度..
        double angle = valueToAngle(getValue(), getMeterStyle().getMaxArrowAngle()), angle2 = angle + PIE;

        //三个点..
        double interva = Math.max((radius / 10D), MAX_BORDERWIDTH);
        //起点..
        double startX = meterMiddleX + (radius - interva) * Math.cos(Math.PI * angle / PIE);
        double startY = meterMiddleY - (radius - interva) * Math.sin(Math.PI * angle / PIE);
        double scale = radius / AR_RADIUS_SCALE;
        //中间的点.
        double ctrlX = meterMiddleX + AR_END * scale * Math.cos(Math.PI * angle2 / PIE);
        double ctrlY = meterMiddleY - AR_END * scale * Math.sin(Math.PI * angle2 / PIE);
        Point2D.Double start = new Point2D.Double(startX, startY);
        Point2D.Double end = new Point2D.Double(ctrlX, ctrlY);

        Color borderColor = meterStyle.getArrowColor();
        float[] hsb = Color.RGBtoHSB(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), null);
        Color lastColor = Color.getHSBColor(hsb[0], hsb[1], (float) (hsb[2] * CUSTOM_SCALE_PAINT));

        float[] fractions1 = new float[]{0.0f, 1.0f};
        Color[] colors1 = new Color[]{borderColor, lastColor};
        return new LinearGradientPaint(start, end, fractions1, colors1);
    }

    /**
     * Pointer first, hub second, so the hub covers the needle's base.
     */
    private void drawArrowAngle(Graphics2D g, Arc2D circle) {
        //扇形的三点确定..
        GeneralPath path = getPointerPath();
        // The default look casts a black shadow under the needle before filling it.
        if (!meterStyle.isCustomMeter()) {
            Shadow shadow = new Shadow();
            shadow.setShadowAlpha(1f);
            shadow.setShadowColor(Color.black);
            shadow.setShadowSize(6);
            shadow.paint(g, path);
        }

        // The gradient is built in both branches, but only the custom branch paints with it; the
        // default look fills red.
        Paint paint = createCustomPaint();
        if (meterStyle.isCustomMeter()) {
            g.setColor(new Color(204, 204, 204));
            //线宽.
            g.setStroke(new BasicStroke(2.0f));
            g.draw(path);

            g.setPaint(paint);

        } else {
            g.setColor(Color.RED);
        }

        g.fill(path);

        // Custom style outlines the hub in light grey and fills it with the pointer gradient. The
        // default look fills it with a diagonal grey-black-grey gradient.
        if (meterStyle.isCustomMeter()) {
            g.setColor(new Color(204, 204, 204));
            //线宽.
            g.setStroke(new BasicStroke(2.0f));
            g.draw(circle);
            g.setPaint(paint);
        } else {
            Point2D.Double startP = new Point2D.Double(circle.getX(), circle.getY());
            Point2D.Double endP = new Point2D.Double(circle.getX() + circle.getWidth(), circle.getY()
                    + circle.getHeight());
            float[] fractions1 = new float[]{0.0f, 0.5f, 1.0f};
            Color[] colors1 = new Color[]{new Color(94, 94, 94), new Color(0, 0, 0), new Color(94, 94, 94)};
            LinearGradientPaint lePaint = new LinearGradientPaint(startP, endP, fractions1, colors1);
            g.setPaint(lePaint);
        }
        //画这个园..
        g.fill(circle);
    }

    /**
     * Return the shape of the meter, offset by its bounds,
     * or the bounds when no shape has been computed yet.
     *
     * @return the shape of the meter.
     */
    public Shape getShape() {
        // Before the first draw there is no computed outline, so the bounds stand in for the hit
        // shape.
        if (meterShape == null) {
            return bounds;
        } else {
            // meterShape is in coordinates local to the bounds, so it is shifted by the bounds
            // origin to give the shape in the caller's space.
            return new Arc2D.Double((meterShape.getX() + bounds.getX()),
                    (meterShape.getY() + bounds.getY()), meterShape.getWidth(),
                    meterShape.getHeight(), meterShape.getAngleStart(),
                    meterShape.getAngleExtent(), meterShape.getArcType());
        }
    }

    /**
     * Maps a value linearly onto a sweep of meterAngle degrees, centred on straight up (90°) and
     * running clockwise. meterAngle / 2 is integer division, so an odd angle such as 225 gives
     * 112.
     */
    private double valueToAngle(double value, int meterAngle) {
        //0点从下面开始算..
        double tmp = (value - getMeterStyle().getStartValueResult())
                / (getMeterStyle().getEndValueFormula() - getMeterStyle().getStartValueResult()) * meterAngle;
        // With start 0, end 100 and a sweep of 270: value 0 gives 225, value 50 gives 90 (straight
        // up), and value 100 gives -45.
        return meterAngle / 2 + BASIC_ANGLE - tmp;
    }

    /**
     * 绘制一块弧..
     *
     * @param g2d
     * @param interval
     * @param index
     */
    private void drawArcForInterval(Graphics2D g2d, MeterInterval interval, int index) {
        //原来的笔..
        Paint oldPaint = g2d.getPaint();
        // Paint and stroke are saved so that they can be restored after the band is drawn.
        Stroke old = g2d.getStroke();
        //设置新笔..
        g2d.setPaint(interval.getBackgroundColor());

        // Begin and end are clamped to the meter range, so an interval that lies wholly outside it
        // ends with begin > end and is skipped.
        double begin = deal4Begin(index, interval), end = deal4End(index, interval);
        if (begin > end) {
            //不应该是开始值大于结束值.
            return;
        }

        // 开始画弧,从开始角度画到结束角度
        double beginAngle = valueToAngle(begin, getMeterStyle().getMaxArrowAngle());
        double endAngle = valueToAngle(end, getMeterStyle().getMaxArrowAngle());

        // Stroke.
        g2d.setStroke(new BasicStroke(2.0f));
        // At radius 150: gap 10 and band 7.5, so colorRadius = 132.5. The loop then strokes 2
        // pixel arcs at 132.5, 133.5 … 139.5, which fills the band solid.
        double outterRadius = Math.min(radius / 15D, 15D);  //区域外侧到边缘的距离
        double innerRadius = Math.min(radius / 20D, 15D);   //色带的宽度
        double colorRadius = radius - outterRadius - innerRadius;   //色带内侧及白色圆弧的半径
        // Only ever raised, never lowered, so it keeps the widest band drawn by this instance
        // since it was created.
        maxOuterSize = Math.max(maxOuterSize, innerRadius);

        for (float i = (float) colorRadius; i < radius - outterRadius; i += 1.0f) {
            // 1级循环.
            Rectangle2D.Double rectangle = new Rectangle2D.Double(meterMiddleX - i, meterMiddleY - i,
                    2.0f * i, 2.0f * i);
            g2d.draw(new Arc2D.Double(rectangle, beginAngle, endAngle - beginAngle, Arc2D.OPEN));
        }

        // A white line on the inner edge of the band. It is 3 pixels above radius 100, 2 pixels
        // above 50, else 1, with round caps.
        Arc2D.Double innerArc = new Arc2D.Double(meterMiddleX - colorRadius, meterMiddleY - colorRadius,
                colorRadius * 2, colorRadius * 2, beginAngle, endAngle - beginAngle, Arc2D.OPEN);
        float strokeW = 1.0f;
        if (radius > 100D) {
            strokeW = 3f;
        } else if (radius > 50D && radius <= 100D) {
            strokeW = 2f;
        } else {
            strokeW = 1.0f;
        }
        g2d.setStroke(new BasicStroke(strokeW, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.setColor(Color.WHITE);
        g2d.draw(innerArc);

        g2d.setStroke(old);
        g2d.setPaint(oldPaint);
    }

    /**
     * Default start of band number index when the range is split evenly: start 0, end 100, 4
     * intervals, index 1 gives 25. A begin formula that parses to a number replaces it, and the
     * result is clamped to the start value.
     */
    private double deal4Begin(int index, MeterInterval interval) {
        double intervalCount = meterStyle.getIntervalCount();
        double result = meterStyle.getStartValueResult()
                + (meterStyle.getEndValueFormula() - meterStyle.getStartValueResult()) * index / intervalCount;
        Number value = ChartBaseUtils.formula2Number(interval.getBeginValue());
        if (value != null) {
            result = value.doubleValue();
        }

        if (result < meterStyle.getStartValueResult()) {
            result = meterStyle.getStartValueResult();
        }
        return result;
    }

    /**
     * Mirrors deal4Begin using index + 1 (50 in the same example). An end formula overrides it,
     * and the result is clamped to the end value.
     */
    private double deal4End(int index, MeterInterval interval) {
        double intervalCount = meterStyle.getIntervalCount();
        double result = meterStyle.getStartValueResult()
                + (meterStyle.getEndValueFormula() - meterStyle.getStartValueResult()) * (index + 1.0) / intervalCount;
        Number value = ChartBaseUtils.formula2Number(interval.getEndValue());
        if (value != null) {
            result = value.doubleValue();
        }

        if (result > meterStyle.getEndValueFormula()) {
            result = meterStyle.getEndValueFormula();
        }
        return result;
    }

    /**
     * Draws major ticks every tick-size step with a label each, then four minor ticks between
     * majors. Overlapping labels are dropped through a shared path of the areas already used.
     */
    private void drawTicks(Graphics2D g2d, int rrc) {
        // 画一个刻度线.
        double interval = 50D;
        Number value = ChartBaseUtils.formula2Number(meterStyle.getTickSize());
        if (value != null) {
            interval = value.doubleValue();
        }

        // 防止死循环
        if (interval > 0) {
            double start = meterStyle.getStartValueResult();
            double end = meterStyle.getEndValueFormula();

            if (start > end) {
                return;
            }
            // 刻度线.
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(meterStyle.getTickColor());

            FRFont bestFont = getTickLabelFont(rrc);
            GeneralPath gp = new GeneralPath();

            // Label values are added up as BigDecimal from the decimal form of each double. With a
            // step of 0.1 the third label is then 0.3, not the 0.30000000000000004 that the double
            // loop variable reaches.
            BigDecimal tmpStart = new BigDecimal(Double.toString(start));
            BigDecimal tmpE = new BigDecimal(Double.toString(interval));
            tmpStart = tmpStart.subtract(tmpE);

            for (double i = start; i <= end; i += interval) {
                tmpStart = tmpStart.add(new BigDecimal(Double.toString(interval)));
                // The first and last ticks are treated as end ticks: drawTickLine lengthens them
                // outward by maxOuterSize.
                if ((i == start) || (i == end)) {
                    drawTickLine(g2d, i, true, true);
                } else {
                    drawTickLine(g2d, i, false, true);
                }

                // 绘制的是开始角度和结束角度不同时,即圆形表盘时,不绘制结束角度的labeL
                // 圆形表盘时
                if ((meterStyle.getMaxArrowAngle() == CIR) && (i == end)) {
                    continue;
                }
                //画刻度线标签.
                drawTickLabel(g2d, tmpStart.doubleValue(), bestFont, gp);
            }
            // Minor ticks step at a fifth of the interval and skip positions that are an exact
            // multiple of the interval from start, since the major ticks already cover those.
            for (double i = start; i <= end; i += interval / 5) {
                if (Double.compare((i - start) % interval, 0) != 0) {
                    drawTickLine(g2d, i, false, false);
                }
            }

            g2d.setPaint(oldPaint);
        }
    }

    private void drawTickLine(Graphics2D g2d, double value, boolean isEnd, boolean strong) {
        // 线段起点.

        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        // The tick runs inward along the value's angle. It starts radius/10 plus maxOuterSize
        // inside the rim and is min(0.05·radius, 10) long.
        double angle = valueToAngle(value, getMeterStyle().getMaxArrowAngle());
        double innerRadius = radius / 10D;
        //内层的宽度
        double innerLayerLength = Math.min(0.05 * radius, 10D);
        double startX, startY;
        double off = 0;
        // 属性里开始值和结束值取值虽有判断,但不绝对,所以这里做下处理,防止标签画出区域
        if (strong && isEnd) {
            off = maxOuterSize;
        }

        // Example at radius 200 with maxOuterSize 10: normal ticks span radii 170 down to 160,
        // while end ticks start at 180 and so reach across the band.
        startX = meterMiddleX
                + (radius - innerRadius - maxOuterSize + off) * Math.cos(Math.PI * (angle / PIE));
        startY = meterMiddleY
                - (radius - innerRadius - maxOuterSize + off) * Math.sin(Math.PI * (angle / PIE));

        double endX = meterMiddleX
                + (radius - innerRadius - maxOuterSize - innerLayerLength) * Math.cos(Math.PI * (angle / PIE));
        double endY = meterMiddleY
                - (radius - innerRadius - maxOuterSize - innerLayerLength) * Math.sin(Math.PI * (angle / PIE));
        // Major tick width grows with the radius: 2 pixels up to radius 100, 3 pixels below 150,
        // and 4 pixels from 150 on. Minor ticks are 1 pixel above radius 100, else 0.4.
        if (strong) {
            float tickLineWidth = 1;
            if (radius > 100D && radius < 150D) {
                tickLineWidth = 3f;
            } else if (radius >= 150D) {
                tickLineWidth = 4f;
            } else {
                tickLineWidth = 2f;
            }
            //线宽.
            g2d.setStroke(new BasicStroke(tickLineWidth));
        } else {
            float normalWidth = (radius > 100.0) ? 1.0f : 0.4f;
            g2d.setStroke(new BasicStroke(normalWidth));
        }

        if (meterStyle.isCustomMeter()) {
            g2d.setColor(meterStyle.getTickColor());
        } else {
            g2d.setColor(Color.WHITE);
        }
        g2d.draw(new Line2D.Double(endX, endY, startX, startY));

        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    // 画刻度标签.
    private void drawTickLabel(Graphics2D g2, double value, FRFont bestFont, GeneralPath gp) {

        // Font and colour are saved so they can be put back on every path out of the method.
        Font oldFont = g2.getFont();
        Color oldColor = g2.getColor();
        if (meterStyle.isTickLabelsVisible() == false) {
            // 若标签不显示,则直接返回.
            g2.setFont(oldFont);
            g2.setColor(oldColor);
            return;
        }

        double angle = valueToAngle(value, getMeterStyle().getMaxArrowAngle());
        // With a unit format, the value goes through Utils.doubleToString and is parsed back to a
        // Double before formatting; otherwise that string is the label.
        String labelStr = meterStyle.getUnitFormat() != null ? meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(value))).toString() : Utils.doubleToString(value);

        if (meterStyle.isCustomMeter()) {
            g2.setPaint(meterStyle.getTickColor());
        } else {
            //刻度线颜色..
            g2.setPaint(Color.white);
        }

        // Font size is radius/15, capped at 20. At or below BEST_FONT_SIZE a fixed 10pt font is
        // used with antialiasing off.
        float sc = Math.min((float) radius / 15f, 20f);
        if (sc > BEST_FONT_SIZE) {
            FRFont font = FRFont.getInstance("SimSun", Font.PLAIN, sc);
            g2.setFont(font);
        } else {
            // 字体较小时关闭抗锯齿
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            FRFont font = FRFont.getInstance("SimSun", Font.PLAIN, 10f);
            g2.setFont(font);
        }

        // 这里标签起始点随表盘的大小随各刻度角度变.
        FontMetrics fmetrics = g2.getFontMetrics();
        Rectangle2D rec = getTextBounds(labelStr, g2, fmetrics);

        // The label centre is set in from 0.8·radius by min(radius/7, 20), or by half the label
        // width if that is larger. This keeps wide labels inside the dial.
        double off = Math.min(radius / 7D, 20D);
        if (off < rec.getWidth() / 2D) {
            off = rec.getWidth() / 2D;
        }
        double startX = meterMiddleX + (0.8 * radius - off) * Math.cos(Math.PI * (angle / PIE));
        double startY = meterMiddleY - (0.8 * radius - off) * Math.sin(Math.PI * (angle / PIE));
        double x;

        // At exactly 90 or 270 degrees the label is also lowered by a quarter of its height. In
        // every case it is centred horizontally on the anchor point.
        if ((angle == BASIC_ANGLE) || (angle == CHORD)) {
            //  PIE 和CHORD 正好在90和270这两个位置上如果再减去本身的小文本框宽度的一半就成中间位置了
            x = startX - rec.getWidth() / 2D;
            startY = startY + rec.getHeight() / 4D;
        } else {
            // 位于中部的点
            x = startX - rec.getWidth() / 2D;
        }
        // 创建文本矩形
        Rectangle2D.Double tmp2 = new Rectangle2D.Double(x, startY, rec.getWidth(), rec.getHeight());

        // 与已画标签重叠时不绘制.
        if (gp.intersects(tmp2)) {
            return;
        }
        gp.append(tmp2, false);
        g2.drawString(labelStr, (float) x, (float) startY);

        if (sc <= 7) {
            // 恢复抗锯齿.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        g2.setFont(oldFont);
        g2.setColor(oldColor);
    }

    //画数值的内显示区域..
    private void drawDisplay(Graphics2D g2d) {
        // Only the font is restored at the end; paint, stroke and antialiasing changes made here
        // and in drawContentInDisPlayer stay in effect.
        Font oldFont = g2d.getFont();

        //真正值..
        String label = "No value";
        Format format = meterStyle.getUnitFormat();
        if (format != null) {
            label = "" + format.format(Double.valueOf(Utils.doubleToString(getValue())));
        } else {
            label = "" + getValue();
        }

        // Readout font size is radius/7, kept between 9 and 30.
        float size = Math.max((float) Math.min(radius / 7D, 30D), 9f);
        FRFont f = FRFont.getInstance(Inter.getLocText("Black_Font"), Font.PLAIN, size);
        g2d.setFont(f);
        Dimension2D dimension2D = GraphHelper.stringDimensionWithRotation(label, f, 0, CoreConstants.DEFAULT_FRC);
        //线宽.
        g2d.setStroke(new BasicStroke(1.0f));
        double height = size;
        // The box is the text width plus 5 but at most half the radius. Below radius 55 (inMeters)
        // it instead hugs the text, because it is drawn outside the dial.
        double width = Math.min(dimension2D.getWidth() + 5D, radius / 2D);

        boolean isLittle = this.radius < inMeters;
        if (isLittle) {
            width = dimension2D.getWidth() + 1D;
        }
        // The box's right edge sits on the centre line, which leaves room to its right for the
        // units text.
        double x = meterMiddleX - width;
        double y = meterMiddleY;
        // For a 180 degree dial shape the box sits above the centre, or just below it on small
        // dials. A 270 degree meter angle moves the small-dial box to 0.8 radius below the centre.
        // Other shapes place it below the centre, or under the whole dial when small.
        if (getMeterStyle().getDialShape() == PIE) {
            y = isLittle ? meterMiddleY + 0.1d * radius : meterMiddleY - 0.2d * radius - height;
            if (getMeterStyle().getMeterAngle() == CHORD) {
                y = isLittle ? meterMiddleY + 0.8d * radius : meterMiddleY - 0.2d * radius - height;
            }
        } else {
            y = isLittle ? meterMiddleY + 1.1d * radius : meterMiddleY + 0.2d * radius;
        }


        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, width, height);
        drawContentInDisPlayer(g2d, label, isLittle, rect, size);

        g2d.setFont(oldFont);
    }

    /**
     * The custom style draws the value in the border colour with no box. The default look draws a
     * dark green box with two grey outlines and bright green digits.
     */
    private void drawContentInDisPlayer(Graphics2D g2d, String label, boolean isLittle, Rectangle2D rect, float size) {
        if (meterStyle.isCustomMeter()) {
            g2d.setPaint(meterStyle.getBorderColor());
        } else {
            //黑框区域.
            g2d.setColor(new Color(24, 55, 19));
            g2d.fill(rect);
            g2d.setColor(new Color(64, 64, 64));
            g2d.draw(rect);
            g2d.setColor(new Color(32, 32, 32));
            g2d.draw(new Rectangle2D.Double(rect.getX() + 1, rect.getY() + 1, rect.getWidth() - 2, rect.getHeight() - 2));
            //显示的文字..
            g2d.setColor(new Color(13, 207, 40));
        }
        //显示文字.让绿色字不超出黑框
        g2d.drawString(label, (int) rect.getX(), (int) (rect.getY() + rect.getHeight() * 0.9));

        // 不显示字体锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        // In the default look the units are black on small dials, where the text sits outside the
        // dial, and white inside it. The custom style keeps the border colour.
        if (!meterStyle.isCustomMeter()) {
            if (isLittle) {
                g2d.setColor(Color.black);
            } else {
                g2d.setColor(Color.white);
            }
        }

        // Units font size follows the readout size, kept between 9 and 14 and truncated to an int.
        // The units text is drawn 2 pixels right of the box.
        FRFont unitsFont = FRFont.getInstance("SimSun", Font.PLAIN,
                (int) Math.max(Math.min(size, 14f), 9f));
        g2d.setFont(unitsFont);
        g2d.drawString(meterStyle.getUnits(), (int) (rect.getX() + rect.getWidth()) + 2,
                (int) (rect.getY() + rect.getHeight() * 0.9));

        // 默认字体打锯齿.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    }

    // 刻度字体大小：最优字体大小只有一个，各标签默认都使用该最优字体大小
    private FRFont getTickLabelFont(int rrc) {
        // Returns null when labels are hidden or the step is zero. Any other step is used as is
        // for the loop below.
        double interval = meterStyle.getTickSizeFormula();
        if (meterStyle.isTickLabelsVisible() == false || interval == 0) {
            return null;
        }

        // 最优的字体大小，各标签默认使用此字体进行绘制
        FRFont loadFont = null;
        double start = meterStyle.getStartValueResult();
        double end = meterStyle.getEndValueFormula();
        // Each label may take up at most a square of 0.2·radius on each side.
        Dimension2D maxSize = new DoubleDimension2D(radius * 0.2D, radius * 0.2D);
        BigDecimal tmpStart = new BigDecimal(Double.toString(start));
        BigDecimal tmpE = new BigDecimal(Double.toString(interval));
        tmpStart = tmpStart.subtract(tmpE);

        // Walks the same label values as drawTicks, using the same BigDecimal sum, and keeps the
        // smallest fitting font, so all labels can share one size. On the first pass i == start
        // short-circuits, so the null loadFont is never read.
        for (double i = start; i <= end; i += interval) {
            tmpStart = tmpStart.add(new BigDecimal(Double.toString(interval)));
            String str = meterStyle.getUnitFormat() != null ? meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(tmpStart.doubleValue()))).toString() : Utils.doubleToString(tmpStart.doubleValue());
            FRFont font = getFont(maxSize, str, rrc);
            if ((i == start) || (font.getSize() < loadFont.getSize())) {
                loadFont = font;
            }
        }
        return loadFont;
    }

    private FRFont getFont(Dimension2D bound, String value, int rrc) {
        // Starts at 6pt and grows one point at a time while the text, measured at 72 DPI, still
        // fits the bound on both sides.
        FRFont initFont = FRContext.getDefaultValues().getFRFont().applySize(6f);
        TextAttr textAttr = new TextAttr(initFont);
        Dimension2D curSize = GlyphUtils.calculateTextDimensionWithNoRotation(value, textAttr, 72);
        while (curSize.getHeight() < bound.getHeight() && curSize.getWidth() < bound.getWidth()) {
            initFont = initFont.applySize(initFont.getSize() + 1);
            curSize = GlyphUtils.calculateTextDimensionWithNoRotation(value, new TextAttr(initFont), 72);
            // 设定的是不能大于11号。
            if (initFont.getSize() > BEST_FONT_SIZE) {
                return initFont;
            }
        }
        // A font that stopped growing because it no longer fits is converted from 72 DPI to the
        // output resolution rrc.
        initFont = initFont.applySize(FRFont.convResolution(initFont.getSize2D(), rrc));
        return initFont;
    }

    /**
     * Width comes from the string bounds, but the height is replaced by the font's line height
     * (ascent, descent and leading), so every label gets the same height whatever its glyphs.
     */
    private Rectangle2D getTextBounds(String textValue, Graphics2D g2d, FontMetrics fontMetrics) {
        Rectangle2D rec = fontMetrics.getStringBounds(textValue, g2d);
        LineMetrics lineMetrics = fontMetrics.getFont().getLineMetrics(textValue, g2d.getFontRenderContext());
        rec.setRect(rec.getX(), rec.getY(), rec.getWidth(), lineMetrics.getHeight());
        return rec;
    }

    /**
     * Set the MeterStyle, recording the style of meter.
     */
    public void setMeterStyle(MeterStyle meterStyle) {
        // Every drawing step reads the style, so it must be set before draw is called.
        this.meterStyle = meterStyle;
    }

    /**
     * Return the MeterStyle, recording the style of meter.
     */
    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    /**
     * Set the current value of meter.
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Return current value of meter.
     */
    public double getValue() {
        return value;
    }

    public void setTitle(TextGlyph text) {
        this.titleGlyph = text;
    }

    public TextGlyph getTitle() {
        return this.titleGlyph;
    }

    /**
     * Return whether the object is equal with current object.
     */
    public boolean equals(Object obj) {

        // Two meters are equal when their bounds, value, style and title are all equal; the
        // transient layout fields are not compared.
        return obj instanceof Meter
                && ComparatorUtils.equals(((Meter) obj).getBounds(), getBounds())
                && ((Meter) obj).getValue() == getValue()
                && ComparatorUtils.equals(((Meter) obj).getMeterStyle(), getMeterStyle())
                && ComparatorUtils.equals(((Meter) obj).getTitle(), getTitle());
    }

    public Object clone() throws CloneNotSupportedException {
        Meter meterClone = null;

        // The style, bounds and title are cloned in turn, when present, so the copy can change
        // them without affecting this meter.
        meterClone = (Meter) super.clone();

        if (meterStyle != null) {
            meterClone.setMeterStyle((MeterStyle) meterStyle.clone());
        }
        if (bounds != null) {
            meterClone.setBounds((Rectangle2D) bounds.clone());
        }
        if (titleGlyph != null) {
            meterClone.setTitle((TextGlyph) titleGlyph.clone());
        }

        return meterClone;
    }
}
