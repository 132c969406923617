/*
 * Central store of engine-wide constants, grouped into nested classes by topic: JVM bitness and
 * page-split sizes, Chinese-locale and Comparable comparators, integer codes for filters, dates,
 * sorting, charts, columns and targets, cube file naming, and memory-release thresholds. Most
 * nested classes hold only static final values. CHART also maps summary names to aggregation
 * functions, maps chart codes to combination types and builds chart click scripts. Class
 * initialization reads the JVM data-model property and, on a 32-bit JVM, logs a warning once.
 */
package com.fr.bi.data;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public final class BIConstant {
    /**
     * HotSpot JVMs report "32" or "64" in sun.arch.data.model; isx86_32JDK is true only for the
     * exact text "32".
     */
    public static final String JDK_TYPE = System.getProperty("sun.arch.data.model");
    public static final boolean isx86_32JDK = ComparatorUtils.equals(JDK_TYPE, "32");
    
    /**
     * Each count is 1 shifted left by its step, so the counts are always powers of two: the 32-bit
     * total is 1L << 24 = 16,777,216 and the 64-bit page is 1L << 20 = 1,048,576.
     */
    public static final int x32_total_pageSplitRowStep = 24;
    public static final long x32_total_pageSplitRowCount = 1L << x32_total_pageSplitRowStep;
    public static final int x64_pageSplitRowStep = 20;
    public static final long x64_pageSplitRowCount = 1L << x64_pageSplitRowStep;
    
    static {
    	// Runs once when BIConstant is first initialized; the log message warns that the system is
    	// on a 32-bit JDK and asks for a 64-bit JDK for the best performance.
    	if(isx86_32JDK){
    		FRContext.getLogger().info("警告：当前系统为32位JDK, 请选择64位JDK运行, 以便提供最好性能体验");
    	}
    }
    
    public final static int RAREFACTIONGROUPLINE = 10;
    public final static int IDGROUPLINE = 3;
    
    public final static String NO_PRIVILEGE_NAME = "no_privilege";

    public static final class COMPARATOR {

        public static final class STRING {

            /**
             * Both comparators wrap a Chinese-locale Collator, so strings are ordered by
             * locale-sensitive collation rather than by raw char values; each constant gets its
             * own Collator instance.
             */
            public final static Comparator ASC_STRING_CC = new AscendingStringComparator(Collator.getInstance(Locale.CHINA));
            public final static Comparator DESC_STRING_CC = new DescendingStringComparator(Collator.getInstance(Locale.CHINA));

            private static class DescendingStringComparator implements Comparator {
                private Comparator comparator;

                public DescendingStringComparator(Comparator comparator) {
                    this.comparator = comparator;
                }

                /**
                 * Descending order comes from swapping the arguments: compare("a", "b") returns
                 * the collator's compare("b", "a"), which is positive, so "a" sorts after "b".
                 */
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof String && o2 instanceof String) {
                        String s1 = (String) o1;
                        String s2 = (String) o2;
                        return comparator.compare(s2, s1);
                    } else {
                        // Whenever either argument is not a String, null included, the result is
                        // -1 regardless of argument order, so the first argument is always
                        // reported as the smaller one.
                        return -1;
                    }
                }
            }

            private static class AscendingStringComparator implements Comparator {
                private Comparator comparator;

                public AscendingStringComparator(Comparator comparator) {
                    this.comparator = comparator;
                }

                /**
                 * Ascending order passes the arguments straight to the collator; the non-String
                 * rule is the same as in the descending comparator.
                 */
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof String && o2 instanceof String) {
                        String s1 = (String) o1;
                        String s2 = (String) o2;
                        return comparator.compare(s1, s2);
                    } else {
                        return -1;
                    }
                }
            }
        }

        public static final class COMPARABLE {

            public final static ComparableComparator ASC = new ComparableComparator(true);
            public final static ComparableComparator DESC = new ComparableComparator(false);

            /**
             * The private constructor limits this comparator to the ASC and DESC instances; DESC
             * reverses the order by calling compareTo on the second argument.
             */
            private static class ComparableComparator implements Comparator {
                private boolean asc;

                private ComparableComparator(boolean asc) {
                    this.asc = asc;
                }

                public int compare(Object o1, Object o2) {
                    if (o1 instanceof Comparable && o2 instanceof Comparable) {
                        return asc ? ((Comparable) o1).compareTo(o2) : ((Comparable) o2).compareTo(o1);
                    } else {
                        // Non-Comparable or null arguments yield -1 in either order, as in the
                        // string comparators.
                        return -1;
                    }
                }
            }
        }

    }

    public static final class FILTERTYPE {
        public final static int CONTAINS = 0;
        public final static int NOTCONTAINS = 1;
    }

    public static final class FILTER {
        public static final int STRING = 0;
        public static final int DATE_YEAR = 1;
        public static final int DATE_SEASON = 2;
        public static final int DATE_MONTH = 3;
        public final static int DATE_DELTRA = 4;
        public final static int NUMBER_FIELD = 5;

    }

    public static final class GROUP {
        public final static String SEPARATOR = ",";
        public final static String NUMBERSEPA = "--";
    }

    public static final class STRINGGROUP {
        public final static int SAME_VALUE = 0;
        public static final int CUSTOMER = 1;
    }

    /**
     * MONTH uses 0-based codes (JANUARY = 0) and WEEK runs from SUNDAY = 1 to SATURDAY = 7, the
     * same numbering as java.util.Calendar, while SEASON runs from 1 to 4.
     */
    public static final class CALENDAR {
        public static final class SEASON {
            public static final int Q1 = 1;
            public static final int Q2 = 2;
            public static final int Q3 = 3;
            public static final int Q4 = 4;
        }

        public static final class MONTH {
            public static final int JANUARY = 0;
            public static final int FEBRUARY = 1;
            public static final int MARCH = 2;
            public static final int APRIL = 3;
            public static final int MAY = 4;
            public static final int JUNE = 5;
            public static final int JULY = 6;
            public static final int AUGUST = 7;
            public static final int SEPTEMBER = 8;
            public static final int OCTOBER = 9;
            public static final int NOVEMBER = 10;
            public static final int DECEMBER = 11;
        }

        public static class WEEK {

            public static final int SUNDAY = 1;
            public static final int MONDAY = 2;
            public static final int TUESDAY = 3;
            public static final int WEDNESDAY = 4;
            public static final int THURSDAY = 5;
            public static final int FRIDAY = 6;
            public static final int SATURDAY = 7;

        }

    }

    /**
     * String names of the summary kinds; SUMARY below gives them integer codes in the same order,
     * from sum 0 to count 4.
     */
    public static final class SUMARYSTRING {
        public final static String SUM = "sum";
        public final static String MAX = "max";
        public final static String MIN = "min";
        public final static String AVG = "avg";
        public final static String COUNT = "count";
    }

    public static final class SUMARY {
        public final static int SUM = 0;
        public final static int MAX = 1;
        public final static int MIN = 2;
        public final static int AVG = 3;
        public final static int COUNT = 4;
    }

    public static final class CBCELL {
        public final static int NORMAL = 0;
        public final static int SUMARYNAME = 1;
        public final static int ROWFIELD = 2;
        public final static int SUMARYFIELD = 3;
        public final static int INCREASEFIELD = 4;
        public final static int DECREASESORTFIELD = 5;
        public final static int UNSORTFIELD = 6;
    }

    public static final class CUBEINDEX {
        /**
         * Names the GBK charset by its standard Java charset name.
         */
        public static final String CODE = "GBK";
        public static final byte NULLVALUE = -1;
        public static final byte[] NULLSTRING = new byte[]{NULLVALUE};
        public static final byte ENDBYTE = 0;
        public static final int NULLINDEX = -1;
        public static final String PART = ".part";
        public static final int rows = 7;
        public static final int indexLength = 64;
        /**
         * Built with File.separator, so it reads /resources/cubes on Unix-like systems and
         * \resources\cubes on Windows.
         */
        public static final String basePath = File.separator + "resources" + File.separator + "cubes";
        public final static String TEMPPATH = "_temp";
        public final static String groupPath = "group_";
        public final static String valuePath = "number_";
        public final static String indexPath = "index_";
        public final static String primaryPath = "primary_";
        public static final String MAINPATH = "main";
        public static final String otherPath = "other";
        public final static String SUFFIX = ".fcube";
        /**
         * Holds the same ".part" string as PART.
         */
        public static final String indexPart = PART;
        public static final String version_cube = "version_cube";
        public final static String version_index = "version_index";
        public final static String link_index = "linkedindex";
        public static final String FILEPARTSLENGTH = "file_parts";
        public static final String GROUPLENGTH = "group_length";
        public final static String INDEX = "_index";
        public final static String SIZE = "_size";
    }

    public static final class DATAFIELD {
        public final static int ROW = 0;
        public final static int COLUMN = 1;
        public final static int SUMARY = 2;
    }

    public static final class DATEDELTRA {
        /**
         * Millisecond spans: DAY = 86,400,000 and WEEK = 604,800,000, both within int range. A
         * 30-day span, 2,592,000,000, would exceed Integer.MAX_VALUE (2,147,483,647) and overflow
         * if it were added here with int arithmetic.
         */
        public final static int DAY = 24 * 60 * 60 * 1000;
        public final static int WEEK = 7 * 24 * 60 * 60 * 1000;
    }

    public static final class DATEGROUP2 {
        public final static int YMD = 0;
        public final static int Y = 1;
        public final static int S = 2;
        public final static int M = 3;
        public final static int W = 4;
        /**
         * Aliases M, so it equals 3.
         */
        public final static int DEFAULTGROUP = M;
    }

    public static final class DATEGROUP {

    }

    public static final class DATEMAP {
        public final static int monthIndex = 0;;
        public final static int weekIndex = 1;
        public final static String TAG_DATE = "_date";
        public final static String dateFormatString = "yyyy/MM/dd";
        public final static DateFormat DATEFORMAT = new SimpleDateFormat(dateFormatString);
        public final static long NULLDATE = Long.MIN_VALUE;
        /**
         * The pattern length is 10, which matches formatted output for four-digit years because MM
         * and dd are zero-padded to two digits.
         */
        public static final int STRINGLENGTH = dateFormatString.length();
    }

    /**
     * DATE numbers YEAR to DAY as 0 to 4, unlike DATEGROUP2, where Y is 1 and M is 3, so codes
     * from the two classes are not interchangeable.
     */
    public static final class DATE {
        public final static String FIELDNAME = "__current_time_is_now__";
        public final static int YEAR = 0;
        public final static int SEASON = 1;
        public final static int MONTH = 2;
        public final static int WEEK = 3;
        public final static int DAY = 4;
    }

    public static final class DATA {
        public final static int ABC = -1;
        public final static int SORT = 0;
        public final static int GROUP = 1;
        public final static int CALCULATOR = 2;
        public static final int OCUPIED = 3;
    }

    public static final class SORT {
        public final static int ASC = 0;
        public final static int DESC = 1;
        public final static int CUSTOM = 2;
    }

    public static final class CHARTDEFINE {
        /**
         * The second constructor argument is 1 only for the two accumulated variants. Only BAR and
         * ACCUMULATED_BAR take their first argument from CHART. The other first arguments are
         * literals that differ from the CHART codes of the same name (PIE passes 3 while CHART.PIE
         * is 4), so the two numberings cannot be swapped.
         */
        public final static BIChartDefine BAR = new BIChartDefine(CHART.BAR, 0);
        public final static BIChartDefine ACCUMULATED_BAR = new BIChartDefine(CHART.BAR, 1);
        public final static BIChartDefine LINE = new BIChartDefine(1, 0);
        public final static BIChartDefine SQUARE = new BIChartDefine(4, 0);
        public final static BIChartDefine PIE = new BIChartDefine(3, 0);
        public static final BIChartDefine TIAO = new BIChartDefine(2, 0);
        public static final BIChartDefine ACCUMULATED_TIAO = new BIChartDefine(2, 1);
        public static final BIChartDefine DASHBOARD = new BIChartDefine(9, 0);
        public static final BIChartDefine MAP = new BIChartDefine(12, 0);
    }

    public static final class CHARTSTYLE {
        /*
         * 系列位置
         */
        public static final int SERICEPOSITION_DOWN = 0;
        public static final int SERICEPOSITION_RIGHT = 1;

        /*
         * 系列方向
         */
        public static final int CLASSIFYDIRECTION_HORIZONTAL = 0;
        public static final int CLASSIFYDIRECTION_VERTICAL = 1;

    	/*
    	 * 数字显示的转化单位
    	 */
        public static final int VALUE_UNIT_NONE = 0;
        public static final int VALUE_UNIT_TEN_THOUSAND = 1;
        public static final int VALUE_UNIT_MILLION = 2;
        public static final int VALUE_UNIT_HUNDRED_MILLION = 3;
    }

    /**
     * Chart type codes 0 to 8, which getCombChartType switches on.
     */
    public static final class CHART {
        public final static int BAR = 0;
        public final static int ACCUMULATED_BAR = 1;
        public final static int LINE = 2;
        public final static int SQUARE = 3;
        public final static int PIE = 4;
        public static final int TIAO = 5;
        public static final int ACCUMULATED_TIAO = 6;
        public static final int DASHBOARD = 7;
        public static final int MAP = 8;

        /**
         * Maps a summary name from SUMARYSTRING to a new aggregation function: "avg" gives
         * AverageFunction, "max" gives MaxFunction and "min" gives MinFunction. "count", "sum" and
         * any other name give SumFunction, so chart counts are totalled by summing.
         */
        public static DataFunction getChartDataFunction(String index) {
            if (ComparatorUtils.equals(SUMARYSTRING.COUNT, index)) {
                return new SumFunction();
            }
            if (ComparatorUtils.equals(SUMARYSTRING.SUM, index)) {
                return new SumFunction();
            }
            if (ComparatorUtils.equals(SUMARYSTRING.AVG, index)) {
                return new AverageFunction();
            }
            if (ComparatorUtils.equals(SUMARYSTRING.MAX, index)) {
                return new MaxFunction();
            }
            if (ComparatorUtils.equals(SUMARYSTRING.MIN, index)) {
                return new MinFunction();
            } else {
                return new SumFunction();
            }
        }

        /**
         * Translates a CHART code into a combination chart type: LINE gives 2, both accumulated
         * codes give 3 and SQUARE gives 6. Every other code, including MAP and unknown values,
         * gives 1.
         */
        public static int getCombChartType(int type) {
            switch (type) {
                case (CHART.BAR):
                    return 1;
                case (CHART.LINE):
                    return 2;
                case (CHART.PIE):
                    return 1;
                case (CHART.ACCUMULATED_BAR):
                    return 3;
                case (CHART.ACCUMULATED_TIAO):
                    return 3;
                case (CHART.TIAO):
                    return 1;
                case (CHART.SQUARE):
                    return 6;
                case (CHART.DASHBOARD):
                    return 1;
                default:
                    return 1;
            }
        }

        /**
         * Builds a click script whose cate, series and value parameters are bound to the Category,
         * Series and Value formulas. These are passed to FR.BIDezi.__setChartKey together with the
         * key in single quotes and a JSON object holding the non-null names. Example: key "k",
         * cateName "c" and seriesName null produce FR.BIDezi.__setChartKey(cate, series, value,
         * 'k',{"cateName":"c"}).
         */
        public static NameJavaScriptGroup createChartHyperLink(String cateName, String seriesName, String key) {
            JavaScriptImpl javaScriptImpl = new JavaScriptImpl();
            javaScriptImpl.setParameters(new Parameter[]{
                    new Parameter("cate", new Formula("Category")),
                    new Parameter("series", new Formula("Series")),
                    new Parameter("value", new Formula("Value"))
            });
            StringBuffer sb = new StringBuffer();
            sb.append("FR.BIDezi.__setChartKey(cate, series, value, '" + key + "'");
            try {
                JSONObject configJson = new JSONObject();
                if (cateName != null) {
                    configJson.put("cateName", cateName);
                }
                if (seriesName != null) {
                    configJson.put("seriesName", seriesName);
                }
                sb.append("," + configJson.toString());
            } catch (JSONException e) {

            }
            // Runs whether or not the JSON step succeeded: if building the JSON throws, the config
            // argument is left out but the call is still closed, leaving four arguments.
            sb.append(")");
            javaScriptImpl.setContent(sb.toString());
            return new NameJavaScriptGroup(javaScriptImpl);
        }
    }

    public static final class COLUMN {
        public static final int NUMBER = 0;
        public final static int STRING = 1;
        public final static int DATE = 3;
        /**
         * TIMEDELTRA and CALCULATOR share the value 2, so a column code of 2 cannot tell them
         * apart.
         */
        public final static int TIMEDELTRA = 2;
        public static final int CALCULATOR = 2;
        public static final int FIELDSCALCULATOR = 4;
        public static final int FIELDNOTUSE = -1;
    }

    public static final class WIDGET {
        public final static int TABLE_SUMARY = 0;
        public final static int TABLE_DETAIL = 8;

        /**
         * These widget chart codes form their own numbering and do not match CHART; for example,
         * TIAO is 2 here but 5 in CHART.
         */
        public static final class CHART {
            public final static int AXES = 6;
            public final static int TIAO = 2;
            public final static int ACCUMULATED_TIAO = 3;
            public final static int PIE = 4;
            public static final int DASHBOARD = 5;
            public static final int MAP = 7;

        }
    }

    /**
     * TARGET codes differ from the COLUMN codes of the same names: TIMEDELTRA is 1 here but 2 in
     * COLUMN, while NUMBER (0) and CALCULATOR (2) agree.
     */
    public static final class TARGET {
        public static final int NUMBER = 0;
        public final static int TIMEDELTRA = 1;
        public static final int CALCULATOR = 2;
        public static final int COUNTER = 3;

        public static final class CALPOSITION {
            public static final int ALL = 0;
            public static final int INGROUP = 1;
        }

        public static final class CALVALUE {
            public static final int SUMOFALL = 0;
            public static final int PERIOD = 1;
            public static final int SUMOFABOVE = 2;
            public static final int RANK = 3;

            public static final class RANKTPYE {
                public final static int ASC = 0;
                public final static int DESC = 1;
            }
        }

        public static final class CAL {
            public static final int FORMULA = 0;
            public static final int CONFIGURATION = 1;
        }

    }

    public static final class CLASS {
        public static final int INTEGER = 0;
        public static final int LONG = 1;
        public static final int DOUBLE = 2;
        public static final int FLOAT = 3;
        public static final int DATE = 4;
        public static final int STRING = 5;
        public static final int BOOLEAN = 6;
        public static final int TIMESTAMP = 7;
        public static final int DECIMAL = 8;
        public static final int TIME = 9;
    }

    public static final class STATUS {
        public final static byte UNLOAD = 0;
        public final static byte LOADING = 1;
        public final static byte LOADED = 2;
        public final static byte UPDATING = 3;
    }

    public final static int tempRows = 8;

    public static class MEMORY {
        /**
         * Written as 2.0d / 3.0 so the division is done in double and gives about 0.667; integer 2
         * / 3 would give 0.
         */
        public final static double RELEASE_PERCENT_LINE = 2.0d / 3.0;
        /**
         * 1 << 7 equals 128.
         */
        public final static int RELEASE_LEFT_VALUE_LINE = 1 << 7;
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour; RELEASE_TO_DISK_TIMECHECK below holds the same
         * value written as a literal.
         */
        public final static int RELEASE_SCHEDULE = 60 * 60 * 1000;
        public final static int NONE_USE_LINE = 3;
        /**
         * Aliases NONE_USE_LINE, so changing that constant changes both.
         */
        public final static int RELEASE_TO_DISK_LINE = NONE_USE_LINE;
        public final static int RELEASE_TO_DISK_TIMECHECK = 3600000;
    }

    public static class DATEEDITOR {
        /**
         * BEFORE and START share 0, and AFTER and END share 1, so the two pairs are
         * interchangeable by value.
         */
        public static final int BEFORE = 0;
        public static final int AFTER = 1;
        public static final int START = 0;
        public static final int END = 1;
    }
}
