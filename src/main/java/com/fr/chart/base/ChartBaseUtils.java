/*
 * Static helpers that turn chart model values into drawing or JavaScript-ready forms. They wrap
 * label text to a width, turn formulas and dates into numbers and back, and derive series color
 * palettes from a fill style. They also turn paths, backgrounds, images and formats into JSON
 * fields, and rasterise shapes. No state is shared between calls except the AttachmentSource
 * store, where addImageAsEmb registers image bytes that image2JS then refers to by id.
 * createFillColorArray picks one of the two private color builders; date2Int and long2Date convert
 * in opposite directions using the same unit codes from ChartConstants.
 */
package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ListSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ChartBaseUtils {

    /**
     * 把LableString 自动换行)
     */
    public static String dealLabelStringAutoWrap(String labelString, TextAttr textAttr, int zoomDeep, double labelWidth) {
        // Builds the result in labelStringBuffer and the line being measured in labelLineBuffer,
        // measuring again after each appended character.
        StringBuffer labelStringBuffer = new StringBuffer();
        StringBuffer labelLineBuffer = new StringBuffer();
        for (int i = 0, len = labelString.length(); i < len; i++) {
            char theChar = labelString.charAt(i);

            labelLineBuffer.append(theChar);

            // A trailing space is added before measuring, so a line counts as full slightly before
            // its bare text reaches labelWidth.
            Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(
                    new StringBuffer().append(labelLineBuffer).append(" ").toString(),
                    textAttr, zoomDeep);

            // The character that overflows stays at the end of the current line, because the break
            // is written after it. A backslash never triggers a break, so it cannot end a wrapped
            // line.
            if (labelDim.getWidth() > labelWidth && theChar != '\\') {
                labelStringBuffer.append(labelLineBuffer).append("\n");

                //删除
                labelLineBuffer.delete(0, labelLineBuffer.length());
            }
        }

        // Appends whatever is left after the last break; an empty input returns an empty string.
        labelStringBuffer.append(labelLineBuffer);

        return labelStringBuffer.toString();
    }

    /**
     * 公式转成数字。
     *
     * @param formula 公式
     * @return 数
     */
    public static Number formula2Number(Formula formula) {
        // Returns null for a null formula, for a result that parses as neither number nor date,
        // and for content that does not parse.
        if (formula == null) {
            return null;
        }

        // A computed result wins over the raw content.
        if (formula.getResult() != null) {
            String str = formula.getResult().toString();
            Number val = Utils.string2Number(str);

            // A non-numeric result is tried as a date and turned into whole seconds since the
            // start date used by date2Int, returned as a Double.
            if (val == null) {
                Date date = DateUtils.string2Date(str, true);
                if (date != null) {
                    return new Double(date2Int(date, ChartConstants.SECOND_TYPE));
                }
            }

            return val;
        } else {
            // With no result, the content is parsed directly after one leading '=' is dropped, so
            // "=12" gives the same number as "12".
            String content = formula.getContent();
            if (content.startsWith("=")) {
                content = content.substring(1);
            }

            return Utils.string2Number(content);
        }
    }

    /**
     * Flattens the path into four parallel JSON arrays, x, y, type and ctrl, with one entry per
     * segment at the same index. type holds the PathIterator segment constant and ctrl holds the
     * control points or an empty string.
     */
    public static JSONObject generalPath2JS(GeneralPath gp) throws JSONException {
        JSONObject generalPathJo = new JSONObject();
        JSONArray x = new JSONArray();
        JSONArray y = new JSONArray();
        JSONArray type = new JSONArray();
        JSONArray ctrl = new JSONArray();
        double[] coords = new double[6];
        int numSubPaths = -1;
        // An identity transform leaves the coordinates as stored in the path.
        PathIterator path = gp.getPathIterator(new AffineTransform());
        while (!path.isDone()) {
            int segType = path.currentSegment(coords);
            // Move and line segments carry only their end point, so ctrl gets an empty string to
            // keep the arrays aligned.
            if (segType == PathIterator.SEG_MOVETO || segType == PathIterator.SEG_LINETO) {
                x.put(coords[0]);
                y.put(coords[1]);
                type.put(segType);
                ctrl.put("");
            } else if (segType == PathIterator.SEG_CLOSE) {
                x.put(0);
                y.put(0);
                type.put(segType);
                ctrl.put("");
            } else if (segType == PathIterator.SEG_QUADTO) {
                x.put(coords[2]);
                y.put(coords[3]);
                type.put(segType);
                // qcp
                JSONObject qcpJo = new JSONObject();
                qcpJo.put("x", coords[0]);
                qcpJo.put("y", coords[1]);
                ctrl.put(qcpJo);
            } else if (segType == PathIterator.SEG_CUBICTO) {
                x.put(coords[4]);
                y.put(coords[5]);
                type.put(segType);
                // bcp0
                JSONObject bcp0Jo = new JSONObject();
                bcp0Jo.put("x0", coords[0]);
                bcp0Jo.put("y0", coords[1]);
                // bcp1
                bcp0Jo.put("x1", coords[2]);
                bcp0Jo.put("y1", coords[3]);
                ctrl.put(bcp0Jo);
            }
            path.next();
        }
        generalPathJo.put("x", x);
        generalPathJo.put("y", y);
        generalPathJo.put("type", type);
        generalPathJo.put("ctrl", ctrl);

        return generalPathJo;
    }

    /**
     * 饱和度降低
     * @param c
     * @return Color
     */
    public static Color saturationDown(Color c) {
        float[] hsb = new float[3];
        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
        // Keeps 30% of the saturation and leaves hue and brightness as they are.
        hsb[1] *= 0.3;
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Returns exactly count colors; a negative count fails when the array is created.
     */
    public static Color[] createFillColorArray(AttrFillStyle fillStyle, int count) {
        Color[] c = new Color[count];
        // With no start color the default palette is used in turn: index 34 of a 34-entry palette
        // wraps back to entry 0.
        if (fillStyle == null || fillStyle.getStartColor() == null) {
            for (int i = 0; i < count; i++) {
                c[i] = ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
            }
        } else if (fillStyle.getEndColor() == null) {
            for (int i = 0; i < count; i++) {
                c[i] = ChartBaseUtils.getSaturationSeriesColor(fillStyle.getStartColor(), i, count);
            }
        } else {
            for (int i = 0; i < count; i++) {
                c[i] = ChartBaseUtils.getSeriesColor(fillStyle.getStartColor(), fillStyle.getEndColor(), i, count);
            }
        }
        return c;
    }

    /**
     * 根据alpha创建颜色
     * @param startColor
     * @param count
     * @return
     */
    public static Color[] createColorsWithAlpha(Color startColor, int count) {
        // The returned colors share the RGB of startColor, and alpha falls from fully opaque
        // toward about 20%.
        Color[] c = new Color[count];
        int red = startColor.getRed();
        int green = startColor.getGreen();
        int blue = startColor.getBlue();

        // A single color is returned unchanged, and step is never computed with a zero divisor.
        if (count == 1) {
            c[0] = startColor;

            return c;
        }

        // The last index reaches 1 - 0.8 = 0.2 of 255, about 51. For example, count 3 gives a step
        // of 0.4, so alpha goes from 255 through about 153 to about 51. A count of 0 yields an
        // empty array because the loop never runs.
        double step = 0.8 / (count - 1);

        for (int i = 0; i < count; i++) {
            int alpha = (int) (255 * (1 - i * step));

            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }

            c[i] = new Color(red, green, blue, alpha);
        }

        return c;

    }

    /**
     * Returns startColor when there are one or fewer series, which also avoids dividing by zero.
     */
    private static Color getSaturationSeriesColor(Color startColor, int index, int totalCount) {
        if (totalCount <= 1) {
            return startColor;
        }
        float[] hsb = new float[3];
        Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), hsb);
        // Equal R, G and B mean zero saturation, so brightness is varied instead, from 0.9 down to
        // 0.1: three series give 0.9, 0.5, 0.1. Other colors keep their brightness, and saturation
        // runs from 1.0 down to 0.1.
        if (startColor.getRed() == startColor.getBlue() && startColor.getBlue() == startColor.getGreen()) { //灰色
            hsb[2] = (float) (0.9d - 0.8d / (totalCount - 1) * index);
        } else {
            hsb[1] = (float) (1d - 0.9d / (totalCount - 1) * index);
        }

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Interpolates hue, saturation and brightness linearly, so index 0 gives startColor and index
     * totalCount - 1 gives endColor.
     */
    private static Color getSeriesColor(Color startColor, Color endColor, int index, int totalCount) {
        if (totalCount <= 1) {
            return startColor;
        }
        float[] start = new float[3];
        Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), start);
        float[] end = new float[3];
        Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), end);
        float[] res = new float[3];
        for (int i = 0; i < 3; i++) {
            res[i] = start[i] - (start[i] - end[i]) / (totalCount - 1) * index;
        }

        // Only the fractional part of the hue is passed on.
        return Color.getHSBColor(res[0] - (int) res[0], res[1], res[2]);
    }

    /**
     * Whole values print without a decimal part: 3.0 gives "3" and 2.5 gives "2.5". Values beyond
     * the int range fail the cast comparison and print in double form, such as "1.0E10".
     */
    public static String generalFormat(double num) {
        String str = "";

        if (num == (int) num) {
            str = "" + (int) num;
        } else {
            str = "" + num;
        }

        return str;

    }

    /**
     *  日期转成整型
     */
    public static double date2Int(Date date, int type) {
        // A null date is replaced by the current time.
        Date anotherDate = date;
        if (anotherDate == null) {
            anotherDate = new Date();
        }

        Date startDate = DateUtils.createDate(1970, 1, 1);

        return ChartBaseUtils.getTwoDateLength(anotherDate, startDate, type);
    }

    /**
     * Divides the millisecond difference by the length of one unit. HOUR, MINUTE and SECOND types
     * choose their own unit, and every other type, MONTH and YEAR included, counts days.
     */
    private static double getTwoDateLength(Date endDate, Date startDate, int type) {
        long daysecond = ChartConstants.DAY_2_MILLISECOND;

        if (type == ChartConstants.SECOND_TYPE) {
            daysecond = ChartConstants.SECOND_2_MILLISECOND;
        } else if (type == ChartConstants.MINUTE_TYPE) {
            daysecond = ChartConstants.MINUTE_2_MILLISECOND;
        } else if (type == ChartConstants.HOUR_TYPE) {
            daysecond = ChartConstants.HOUR_2_MILLISECOND;
        }

        // Long division truncates toward zero before widening to double: 90,500 ms in SECOND_TYPE
        // gives 90.0.
        return (endDate.getTime() - startDate.getTime()) / daysecond;

    }

    /**
     * Inverse of date2Int with the same unit fallback: day 2 in DAY_TYPE gives the start date plus
     * 172,800,000 ms.
     */
    public static Date long2Date(long day, int type) {
        Date startDate = DateUtils.createDate(1970, 1, 1);

        long daySe = ChartConstants.DAY_2_MILLISECOND;
        if (type == ChartConstants.SECOND_TYPE) {
            daySe = ChartConstants.SECOND_2_MILLISECOND;
        } else if (type == ChartConstants.MINUTE_TYPE) {
            daySe = ChartConstants.MINUTE_2_MILLISECOND;
        } else if (type == ChartConstants.HOUR_TYPE) {
            daySe = ChartConstants.HOUR_2_MILLISECOND;
        }

        return new Date(startDate.getTime() + day * daySe);
    }

    /**
     * Picks an element cyclically: i = 5 on a 3-element array returns index 2. i must be
     * non-negative, and a null or empty array gives null.
     */
    public static Object getObject(int i, Object[] array) {
        if (array != null && array.length > 0) {
            return array[i % array.length];
        } else {
            return null;
        }
    }

    /**
     * The rounded shape is always built but returned only when isRound is true; otherwise the same
     * rectangle object comes back.
     */
    public static RectangularShape rectangle2RoundRectangle(Rectangle2D rectangle, boolean isRound) {
        RectangularShape fixRectangle = new RoundRectangle2D.Double(rectangle.getX(), rectangle.getY(),
                rectangle.getWidth(), rectangle.getHeight(),
                10, 10);//arcWidth, arcHeight: 10

        return (isRound ? fixRectangle : rectangle);
    }

    /**
     * Distinct the value in table_data of one column
     */
    public static Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException {
        ListSet valueList = new ListSet();
        // A column index of -1 skips the scan and yields an empty array.
        if (columnIndex != -1) {
            int rows = dataModel.getRowCount();
            for (int j = 0; j < rows; j++) {
                valueList.add(dataModel.getValueAt(j, columnIndex));
            }
        }
        return valueList.toArray();// 去掉重复之后的参数.
    }

    /**
     * Serialises the background, then adds embedded image data for the three image-bearing
     * background types. A JSONException is logged and the object built so far, or null, is
     * returned.
     */
    public static JSONObject background2JS(Background background) {
        JSONObject jo = null;

        try {
            jo = background.toJSONObject();
            if(background instanceof ImageBackground) {
                ChartBaseUtils.image2JS(jo, ((ImageBackground)background).getImage());
            } else if(background instanceof PatternBackground) {
                ChartBaseUtils.image2JS(jo, ((PatternBackground)background).getImage());
            } else if(background instanceof TextureBackground) {
                ChartBaseUtils.image2JS(jo, ((TextureBackground)background).getImage());
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    /**
     * Writes the image twice: as an attachment id under "iesrc" and as an inline PNG data URI
     * under "src". A null image leaves jo untouched.
     */
    public static void image2JS(JSONObject jo, Image image) throws JSONException {
        if(image == null) {
            return;
        }

        jo.put("iesrc", addImageAsEmb(image));
        jo.put("src", "data:image/png;base64,"
                + Base64.encode(image, "png"));
    }

    /**
     * Encodes the image as PNG into memory and stores it in AttachmentSource under a fresh random
     * UUID. The returned id is the only key to look that attachment up again.
     */
    public static String addImageAsEmb(Image image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        BaseUtils.writeImage(image, "png", baos);

        String id = UUID.randomUUID().toString();

        AttachmentSource.putAttachment(id,
                new Attachment(id, "image", "attach.png", baos.toByteArray()));

        return id;
    }

    public static String format2JS(Format format) {
        if(format == null) {
            return null;
        }

        String formatStr = "";
        // Date patterns get a "D" prefix, decimal patterns pass through as they are, text formats
        // become "T", and any other format type gives an empty string.
        if(format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat)format).toPattern().trim();
            formatStr = "D" + pattern;
        } else if (format instanceof DecimalFormat) {
            String pattern = ((DecimalFormat)format).toPattern().trim();
            formatStr = pattern;
        } else if (format instanceof TextFormat) {
            formatStr = "T";
        }

        return formatStr;
    }

    /**
     * Shape转成BufferedImage
     * @param shape
     * @param width 为0表示填充
     * @return BufferedImage
     */
    public static BufferedImage shapeToImage(Shape shape, int width) {
        // The image is the shape's bounding box grown by width on every side, leaving room for the
        // stroke; a zero-sized box in fill mode makes the BufferedImage constructor throw.
        BufferedImage bi = new BufferedImage((int) shape.getBounds().getWidth() + 2 * width,
                (int) shape.getBounds().getHeight() + 2 * width, BufferedImage.TYPE_INT_ARGB);
        Graphics2D big = bi.createGraphics();
        big.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        big.setColor(Color.BLACK);
        // Moves the bounding box's top-left corner to the image origin.
        big.translate(-shape.getBounds().getX(), -shape.getBounds().getY());
        // A width of zero or less fills the shape in black instead of outlining it.
        if (width <= 0) {
            big.fill(shape);
        } else {
            // Shifts the drawing by the margin so that half a stroke outside the bounds is not
            // clipped.
            big.translate(width, width);
            big.setStroke(new BasicStroke(width));
            big.draw(shape);
            big.translate(-width, -width);
        }

        big.translate(shape.getBounds().getX(), shape.getBounds().getY());
        bi.flush();
        big.dispose();
        return bi;
    }

    /**
     * Only Formula values are cloned; any other object, or null, gives null.
     */
    public static Object cloneObject(Object o) throws CloneNotSupportedException {
        if (o instanceof Formula) {
            return ((Formula) o).clone();
        }
        return null;
    }
}
