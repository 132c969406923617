/*
 * Shared constants for the chart code: millisecond lengths of time units, numeric codes for
 * styles, renderers, date-axis units, interactions and chart subtypes, label placeholder tokens,
 * localized labels and a default color palette. The localized strings are looked up through
 * Inter.getLocText once, when the class is initialised. ChartBaseUtils reads the time lengths and
 * date unit codes in its date conversions, and cycles through CHART_COLOR_ARRAY when no fill color
 * is set.
 */
package com.fr.chart.base;

import com.fr.general.Inter;

import java.awt.Color;
import java.io.Serializable;

public class ChartConstants implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 33341120952098178L;
    /**
     * A typed null for callers that need an explicitly empty color array.
     */
    public static final Color[] NULL_COLORS = null;

    //图形样式:0)无,1)3D,2)外发光
    public static final int STYLE_NONE = 0;
    /**
     * Style codes 0 to 2 must stay distinct because they are compared by value.
     */
    public static final int STYLE_3D = 1;
    public static final int STYLE_OUTER = 2;
    public static final double MAX_MIN_VALUE = 10;

    /**
     * Nine localized unit labels; two entries pass a two-key array to getLocText instead of a
     * single key.
     */
    public static final String[] UNIT_STRING = {
            Inter.getLocText("DataFunction-None"), Inter.getLocText("Unit_Hundred"), Inter.getLocText("Unit_Thousand"),
            Inter.getLocText("Unit_Ten_Thousand"), Inter.getLocText(new String[]{"Unit_Ten", "Unit_Ten_Thousand"}), Inter.getLocText("Unit_Million"),
            Inter.getLocText(new String[]{"Unit_Thousand", "Unit_Ten_Thousand"}), Inter.getLocText("Unit_Hundred_Million"), Inter.getLocText("Unit_Billion")
    };

    //一天对应的毫秒数
    public static final int DAY_2_MILLISECOND = 24 * 60 * 60 * 1000;

    //一月对应的毫秒数,按照30天算
    public static final long MONTH_2_MILLISECOND = (long) 30 * 24 * 60 * 60 * 1000;

    //一年对应的毫秒数,按照360天算
    public static final long YEAR_2_MILLISECOND = (long) 360 * 24 * 60 * 60 * 1000;

    //一小时对应的毫秒数
    public static final int HOUR_2_MILLISECOND = 60 * 60 * 1000;

    //一分钟对应的毫秒数
    public static final int MINUTE_2_MILLISECOND = 60 * 1000;

    //一秒对应的毫秒数
    public static final int SECOND_2_MILLISECOND = 1000;

    public static final String XML_TAG = "DataLabel";

    //纯值
    public static final String VALUE_PARA = "${VALUE}";
    //类别
    public static final String CATEGORY_PARA = "${CATEGORY}";
    //系列
    public static final String SERIES_PARA = "${SERIES}";
    //纯值百分比
    public static final String PERCENT_PARA = "${PERCENT}";
    //换行
    public static final String BREAKLINE_PARA = "${BR}";

    /**
     * Five delimiter choices: the first three are literal punctuation and the last two are
     * localized words.
     */
    public static final String[] DELIMITERS = {",", ";", ".", Inter.getLocText("Form-Newline"), Inter.getLocText("Space")};

    /**
     * Renderer codes, all distinct values, kept as they stand.
     */
    public static final int BAR_RENDERER = 1;
    public static final int LINE_RENDERER = 2;
    public static final int AREA_RENDERER = 4;
    public static final int BAR_STACK = 3;
    public static final int LINE_STACK = 5;
    public static final int AREA_STACK = 6;

    public static final int AXIS_LINE_LABEL_GAP = 4;

    public static final int PREGAP4BOUNDS = 4;

    public static final double TITLE_GAP = 4;

    /**
     * Not final, so these values can be reassigned at runtime.
     */
    public static int METER_SINGLE_TYPE = 0;// 仪表盘的单指针
    public static int METER_MORE_TYPE = 1;// 仪表盘的多指针

    // 日期坐标轴日期的类型
    public static final int DAY_TYPE = 1;
    public static final int MONTH_TYPE = 2;
    public static final int YEAR_TYPE = 3;
    public static final int HOUR_TYPE = 4;
    public static final int MINUTE_TYPE = 5;
    public static final int SECOND_TYPE = 6;

    public static final String AXIS_LEFT = "LEFT";
    public static final String AXIS_RIGHT = "RIGHT";

    /**
     * Resolved once at class initialisation and not final.
     */
    public static String SERIES_INDEX = Inter.getLocText("Chart_Series_Index");
    public static String CATEGORY_INDEX = Inter.getLocText("Chart_Category_Index");
    public static String SERIES_NAME = Inter.getLocText("ChartF-Series_Name");
    public static String CATEGORY_NAME = Inter.getLocText("CategoryName");
    public static String VALUE = Inter.getLocText("Value");

    //更多图表类型的内容
    public static String PROJECT_ID = Inter.getLocText("Chart_ProjectID");
    public static String STEP_NAME = Inter.getLocText("Chart_Step_Name");
    public static String STEP_INDEX = Inter.getLocText("Chart_Step_Index");
    public static String AREA_NAME = Inter.getLocText("Area_Name");
    public static String AREA_VALUE = Inter.getLocText("Area_Value");

    //默认的图表颜色
    public static final Color[] CHART_COLOR_ARRAY = {
            new Color(0x19, 0x4f, 0x97), new Color(0x55, 0x55, 0x55), new Color(0xbd, 0x6b, 0x08), new Color(0, 0x68, 0x6b), new Color(0xc8, 0x2d, 0x31),
            new Color(0x62, 0x5b, 0xa1), new Color(0x89, 0x89, 0x89), new Color(0x9c, 0x98, 0), new Color(0, 0x7f, 0x54), new Color(0xa1, 0x95, 0xc5),
            new Color(0x10, 0x36, 0x67), new Color(0xf1, 0x92, 0x72), new Color(0xc1, 0x8c, 0), new Color(0x36, 0x36, 0x36), new Color(0x42, 0x6f, 0xb3),
            new Color(0x66, 0xbf, 0x7f), new Color(0xf9, 0xcd, 0x76), new Color(0x39, 0x28, 0x84), new Color(0, 0xae, 0x71), new Color(0x93, 0xaa, 0xd6),
            new Color(0x49, 0x07, 0x61), new Color(0xfa, 0xf1, 0x4b), new Color(0x95, 0x53, 0x05), new Color(0x01, 0x62, 0x41), new Color(0x73, 0x88, 0xc1),
            new Color(0x8f, 0x1e, 0x20), new Color(0xf9, 0xcd, 0x76), new Color(0xd6, 0x9b, 0x01), new Color(0xb7, 0xb7, 0xb7), new Color(0x51, 0x1f, 0x90),
            new Color(0x99, 0xd0, 0xb9), new Color(0xc7, 0xc3, 0), new Color(0x73, 0x88, 0xc1), new Color(0xf1, 0xb0, 0)
    };

    //图表交互操作
    //鼠标放置到图表上显示提示信息
    public static final int INTERACTIVE_TOOLTIP = 0;

    /**
     * Interaction codes 0 to 3, compared by value.
     */
    public static final int INTERACTIVE_HIGHLIGHT = 1;

    //轴多系列鼠标放置提示
    public static final int INTERACTIVE_AXISTOOLTIP = 2;

    //更多图表的自动刷新
    public static final int INTERACTIVE_AUTOREFRESH = 3;

    //图表类型常量
    public static final int PIE_NORMAL = 1;
    public static final int PIE_PIE = 2;
    public static final int PIE_BAR = 3;
    public static final int BUBBLE_WIDTH = 8;
}
