package com.fr.chart.base;

import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Date;

/**
 * Sample category data for charts, plus two drawing helpers: one renders a text string into a
 * transparent image, the other finds the point on an arc's ellipse at the middle of its angular
 * span. The sample arrays are built once, when the class is initialised. The class cannot be
 * instantiated.
 */
public class ChartUtils {

    /**
     * Half the frame size; it maps a unit-circle coordinate in [-1, 1] into [0, 1] of the arc's
     * frame.
     */
    private static final double CENTER = 0.5D;
    /**
     * At this font size or below, antialiasing is turned off when drawing.
     */
    private static final int FONT_SIZE_NORENDER = 14;

    /**
     * Default string category list.
     */
    public static final Object[] CATEGORY_STRING = {
            Inter.getLocText("ChartF-Category") + "1",
            Inter.getLocText("ChartF-Category") + "2",
            Inter.getLocText("ChartF-Category") + "3"
    };
    /**
     * Default date category list.
     */
    public static final Object[] CATEGORY_DATE = {
            DateUtils.createDate(2001, 1, 1),
            DateUtils.createDate(2001, 1, 2),
            DateUtils.createDate(2001, 1, 3)
    };

    public static final Object[] LONG_CATEGORY_STRING = {"Apple",
            "Banana", "Pear", "Orange", "Grape",
            "Plum"
    };

    /**
     * Six dates one day apart, counted from the epoch.
     */
    public static final Object[] LONG_CATEGORY_DATE = {new Date(0), new Date(24 * 3600 * 1000),
            new Date(2 * 24 * 3600 * 1000), new Date(3 * 24 * 3600 * 1000),new Date(4 * 24 * 3600 * 1000),new Date(5 * 24 * 3600 * 1000)
    };
    /**
     * Twenty-five dates, days 0 to 24 from the epoch; every product fits in int, the largest being
     * 2,073,600,000 ms.
     */
    public static final Object[] STOCK_CATEGORY_DATE = {new Date(0), new Date(24 * 3600 * 1000),
            new Date(2 * 24 * 3600 * 1000), new Date(3 * 24 * 3600 * 1000),new Date(4 * 24 * 3600 * 1000),new Date(5 * 24 * 3600 * 1000),
            new Date(6 * 24 * 3600 * 1000), new Date(7 * 24 * 3600 * 1000),new Date(8 * 24 * 3600 * 1000),new Date(9 * 24 * 3600 * 1000),
            new Date(10 * 24 * 3600 * 1000), new Date(11 * 24 * 3600 * 1000),new Date(12 * 24 * 3600 * 1000),new Date(13 * 24 * 3600 * 1000),
            new Date(14 * 24 * 3600 * 1000), new Date(15 * 24 * 3600 * 1000),new Date(16 * 24 * 3600 * 1000),new Date(17 * 24 * 3600 * 1000),
            new Date(18 * 24 * 3600 * 1000), new Date(19 * 24 * 3600 * 1000),new Date(20 * 24 * 3600 * 1000),new Date(21 * 24 * 3600 * 1000),
            new Date(22 * 24 * 3600 * 1000), new Date(23 * 24 * 3600 * 1000),new Date(24 * 3600 * 1000* 24)
    };

    public static final String[] STOCK_CATEGORY_STRING = {"2010-08-23", "2010-08-24","2010-08-25","2010-08-26","2010-08-27","2010-08-28","2010-08-29",
            "2010-08-30", "2010-08-31","2010-09-01","2010-09-02","2010-09-03","2010-09-04","2010-09-05",
            "2010-09-06", "2010-09-07", "2010-09-08", "2010-09-08", "2010-09-10","2010-09-11","2010-09-12",
            "2010-09-13", "2010-09-14", "2010-09-15","2010-09-16","2010-09-17","2010-09-18","2010-09-19",
            "2010-09-20", "2010-09-21","2010-09-22","2010-09-23"
    };

    private ChartUtils(){}

    /**
     * Transform a string into image.
     */
    public static final Image string2Image(String s, TextAttr textAttr) {
        // A null textAttr is replaced by a fresh default. A textAttr passed without a font gets a
        // default font set on it, so the caller's object is changed.
        if (textAttr == null) {
        	textAttr = new TextAttr(FRFont.getInstance());
        }

        if (textAttr.getFRFont() == null) {
        	textAttr.setFRFont(FRFont.getInstance());
        }

        FRFont frFont = textAttr.getFRFont();
        // The measured size uses a fixed font one point larger than the drawing font, which leaves
        // some slack around the text.
        Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(s,
            new TextAttr(FRFont.getInstance("SimSun", 0,
                frFont.getSize() + 1)), 72);
        // The extra 3 px of width and 1 px of height keep the text drawn at x = 2 from touching
        // the edges.
        BufferedImage textImage = new BufferedImage(((int) d.getWidth()) + 3,
            (int) d.getHeight() + 1, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = textImage.createGraphics();

        if (frFont.getSize() <= FONT_SIZE_NORENDER) { // 字号较小时关闭抗锯齿.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2d.setPaint(frFont.getForeground());
        g2d.setFont(frFont);
        // The baseline is placed at the font size in pixels from the top.
        g2d.drawString(s, 2, frFont.getSize());
        g2d.dispose();
        textImage.flush();

        return textImage;
    }

    /**
     * Returns null for anything that is not an Arc2D.
     */
    public static Point2D getArc2DCenterAnglePoint(Shape s) {
        if (!(s instanceof Arc2D)) {
            return null;
        }
        Arc2D arc = (Arc2D) s;
        // Arc2D angles run counter-clockwise in degrees, while screen y grows downward, so the mid
        // angle is negated. An arc in frame (0, 0, 100, 100) starting at 0 with extent 90 gives
        // -45 degrees and the point (85.36, 14.64), in the upper right.
        double angle = -arc.getAngleStart() - arc.getAngleExtent() / 2;
        angle = Math.toRadians(angle);
        double pointX = arc.getX() + (Math.cos(angle) * CENTER + CENTER) * arc.getWidth();
        double pointY = arc.getY() + (Math.sin(angle) * CENTER + CENTER) * arc.getHeight();
        return new Point2D.Double(pointX, pointY);
    }

}
