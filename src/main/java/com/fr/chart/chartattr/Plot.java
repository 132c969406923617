/*
 * Holds the settings shared by every chart plot and turns them into render-side glyphs. Those
 * settings are the legend, the data sheet, condition attributes, tooltip contents, hot hyperlinks,
 * the fill style, the refresh interval, the null-break flag and the plot style. Subclasses build a
 * PlotGlyph in createPlotGlyph, and install4PlotGlyph fills it: it converts NormalChartData rows
 * into DataSeries and DataPoints, computes per-category percentages and condition-driven data
 * labels, then copies the plot's settings onto the glyph. Legend and data-sheet glyphs are built
 * from that same glyph through createLegendItems, so its series must already be added or the items
 * come out empty. readXML migrates several older tags into plotStyle and the condition collection,
 * while writeXML writes only the current tag set. clone deep-copies the owned attribute objects,
 * and equals compares them after matching class names.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalData;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.Object3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RotatedTextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 这个基类其实是一个管理类，就是管 PlotGlyph 怎么生成，创建的类似于工厂模式
 * 它本身不是一个 Attr 类型的什么东西的
 * <p/>
 * 其他的诸如 Axis 还有子类的什么应该说都是属于 attr 类，Plot 就是拿来管理他们的
 */
public abstract class Plot extends GeneralInfo {
    private static final long serialVersionUID = 6362269816037714449L;

    public static final String XML_TAG = "Plot";

    /**
     * Keys accepted by getAxis(String); any other string, including an empty one, yields no axis.
     */
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";
    public static final String SECOND_AXIS = "secondAxis";

    /**
     * Codes for getAxis(int): 1 picks the y axis and 2 the second axis; every other value, 0
     * included, falls through to the x axis.
     */
    private static final int Y_INT_AXIS = 1;
    private static final int SECOND_INT_AXIS = 2;

    /**
     * Factor applied to a marker's size in line-style legend icons, so a marker of size 10 is
     * drawn at 6 in the legend.
     */
    private static final double MARKERSIZE = 0.6;

    //hotHyperLink(热点超级链接)
    private NameJavaScriptGroup hotHyperLink;
    //hotTooltipStyle(Tooltip类型),针对Horizontal切换.
    private AttrContents hotTooltipStyle = getDefaultTooltipStyle();
    //autoRefreshPerSecond(自动刷新的间时隔)
    private int autoRefreshPerSecond = 0;

    /**
     * Defaults to true here and in readerAttr when the attribute is absent; install4PlotGlyph
     * copies it onto the glyph.
     */
    private boolean isNullValueBreak = true;  // 某一值为空是否视为断点，折线图会用上。
    //conditionCollection(条件属性)
    private ConditionCollection conditionCollection = new ConditionCollection();
    //Plot的背景fillstyle
    private AttrFillStyle plotFillStyle = new AttrFillStyle();

    //plotStyle(显示风格： 是否采用3d)
    private int plotStyle = 0;

    //legend
    private Legend legend = new Legend();
    //dataSheet
    private DataSheet dataSheet = new DataSheet();


    /**
     * Clears the border settings inherited from GeneralInfo, so a new plot starts without a border
     * colour and with border style 0.
     */
    public Plot() {
        this.setBorderColor(null);
        this.setBorderStyle(0);
    }

    /**
     * 设置图例
     *
     * @param legend 图例
     */
    public void setLegend(Legend legend) {
        // A null legend is allowed: createLegendGlyph then returns null, and writeXML, clone and
        // equals skip it or compare it as null.
        this.legend = legend;
    }


    /**
     * 返回图例
     *
     * @return 图例
     */
    public Legend getLegend() {
        return this.legend;
    }


    /**
     * 返回DataSheet
     *
     * @return DataSheet
     */
    public DataSheet getDataSheet() {
        // No setter exists; the data sheet is replaced only by readXML and clone.
        // createDataSheetGlyph returns null when it is null.
        return this.dataSheet;
    }


    /**
     * 设置超链设置组还有预览设置组的联动属性
     *
     * @param hyperLink 超链设置组
     */
    public void setHotHyperLink(NameJavaScriptGroup hyperLink) {
        this.hotHyperLink = hyperLink;
    }

    /**
     * 返回超链设置组
     *
     * @return 超链设置组
     */
    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    /**
     * 设置plotStyle
     *
     * @param plotStyle 风格
     */
    public void setPlotStyle(int plotStyle) {
        // readXML forces this to 2 for several legacy markers (a coloured Shadow, an OuterLight, a
        // non-zero alpha in the default condition, isHighChart). Otherwise the value comes from
        // the Attr tag.
        this.plotStyle = plotStyle;
    }

    /**
     * 返回 plotStyle
     *
     * @return plotStyle
     */
    public int getPlotStyle() {
        return this.plotStyle;
    }

    /**
     * 设置PlotFillStyle
     *
     * @param plotFillStyle FillStyle
     */
    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    /**
     * 返回PlotFillStyle
     *
     * @return FillStyle
     */
    public AttrFillStyle getPlotFillStyle() {
        return this.plotFillStyle;
    }

    /**
     * 设置悬浮内容
     *
     * @param hotTooltipStyle 预览按钮的工具内容
     */
    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * 返回悬浮内容
     *
     * @return 悬浮内容
     */
    public AttrContents getHotTooltipStyle() {
        // Unless replaced, this is the default built by getDefaultTooltipStyle: the ${VALUE} label
        // with "#.##" number and "#.##%" percent formats.
        return hotTooltipStyle;
    }

    /**
     * 设置是否支持类目轴的交互式tooltip
     *
     * @param b 是否能够交互式操作
     */
    public void setInteractiveAxisTooltip(boolean b) {
    }

    /**
     * 判断是否能支持工具栏
     *
     * @return 默认返回false
     */
    public boolean isInteractiveAxisTooltip() {
        // The base setter above stores nothing, so this stays false unless a subclass overrides
        // both methods.
        return false;
    }

    /**
     * 设置断点
     *
     * @param isNullValueBreak 是否断点
     */
    public void setNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    /**
     * 是否断点
     *
     * @return 断点
     */
    public boolean isNullValueBreak() {
        return this.isNullValueBreak;
    }

    /**
     * 设置图表的条件属性
     *
     * @param collection 条件属性
     */
    public void setConditionCollection(ConditionCollection collection) {
        // dealFormula, buidExecuteSequenceList, modFormulaString, writeXML and clone check this
        // for null before using it. Legend, label and axis-range code call it directly.
        this.conditionCollection = collection;
    }

    /**
     * 返回图表属性条件
     *
     * @return 条件属性
     */
    public ConditionCollection getConditionCollection() {
        return this.conditionCollection;
    }

    /**
     * Builds the render glyph for the given data; install4PlotGlyph is the shared step that copies
     * series and plot settings into it.
     */
    public abstract PlotGlyph createPlotGlyph(ChartData cd);

    //图表是否支持趋势线
    public boolean isSupportTrendLine() {
        // Capability flags like this one default to the most limited answer, and subclasses that
        // support the feature override them.
        return false;
    }

    //图表是否支持坐标轴提示
    public boolean isSupportAxisTip() {
        return false;
    }

    /**
     * 是否在交互面板中支持tooltip，子类可覆写
     *
     * @return 默认返回true
     */
    public boolean isSurpportTooltipInInteractivePane() {
        return true;
    }

    //图表是否支持坐标轴背景
    public boolean isSupportIntervalBackground() {
        return false;
    }

    //是否只支持坐标轴背景
    public boolean isOnlyIntervalBackground() {
        return false;
    }


    /**
     * 将Series、条件属性、Plot中的属性加到PlotGlyph中。
     *
     * @param pg the plot glyph
     * @param cd the chart data
     */
    public void install4PlotGlyph(PlotGlyph pg, ChartData cd) {
        // Series
        addSeries2PlotGlyph(pg, cd);
        //General info
        pg.setGeneralInfo(this);
        //条件属性
        pg.setConditionCollection(this.getConditionCollection());
        //hot hyper link
        pg.setHotHyperLink(this.hotHyperLink);
        //hotTooltipStyle
        pg.setHotTooltipStyle(this.hotTooltipStyle);
        //Null

        pg.setIsNullValueBreak(this.isNullValueBreak);
        //自动刷新
        pg.setAutoRefreshPerSecond(this.autoRefreshPerSecond);

        // Series are added before these settings are copied, because addSeries2PlotGlyph already
        // resolves data labels from the condition collection. The glyph only needs the remaining
        // plot-level values.
        pg.setPlotFillStyle(this.plotFillStyle);

        // plotStyle is passed as the raw int; the glyph, not this class, decides how each value is
        // drawn.
        pg.setPlotStyle(plotStyle);
    }

    /**
     * 图例
     *
     * @param pg the plot glyph
     * @return the legend glyph
     */
    public LegendGlyph createLegendGlyph(PlotGlyph pg) {
        //图例
        LegendGlyph lg = null;

        // With no legend configured the chart gets no legend glyph, and the legend items are not
        // even built.
        if (legend != null) {
            lg = legend.createLegendGlyph(createLegendItems(pg));
        }

        return lg;
    }

    /**
     * 为这个图表创建dataSheet。
     *
     * @param pg PlotGlyph
     * @return DataSheetGlyph
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph pg) {
        if (dataSheet != null) {
            // The data sheet reuses the same legend items as the legend, so its series names and
            // icons match the legend's.
            return dataSheet.createDataSheetGlyph(pg, createLegendItems(pg));
        }
        return null;
    }


    /**
     * 这个自然是根据Series来生成用着图例了。
     *
     * @param pg the plot glyph
     * @return the legend items
     */
    public LegendItem[] createLegendItems(PlotGlyph pg) {

        // A null glyph yields an empty array rather than failing, so callers can still build an
        // empty legend.
        if (pg == null) {
            return new LegendItem[0];
        }

        int size = pg.getSeriesSize();
        return createLegendItems(pg, size);
    }

    /**
     * The array holds size slots plus one per trend line. Series items fill indices 0 to
     * seriesSize-1, and addTrendLine2LegendItem writes trend items from index seriesSize on, so
     * size must equal the glyph's series count, as the one-argument overload passes. Example: 3
     * series, where series 1 has 2 trend lines, gives 5 items, with the series at 0–2 and the
     * trend lines at 3–4.
     */
    public LegendItem[] createLegendItems(PlotGlyph pg, int size) {
        LegendItem[] items = new LegendItem[size + getTrendLineNumber(pg)];
        // The colours are computed once and passed to every condition lookup, so each series
        // resolves its default colour from the same palette.
        Color[] colors = pg.createColors4Series();
        //根据Series生成图例项
        for (int i = 0; i < pg.getSeriesSize(); i++) {
            items[i] = new LegendItem(pg.getSeries(i).getSeriesName());
            //还有一系列的 marker 和 icon
            items[i].setLineMarkerIcon(getLegendMarkerIcon(pg.getSeries(i), colors));
            // The item's font colour follows the foreground of the series' AttrContents text font.
            // If any part of that chain is missing, the item keeps its default colour.
            AttrContents tempSeriesStyle = (AttrContents) conditionCollection.getDataSeriesCondition(AttrContents.class, pg.getSeries(i), colors);
            if (tempSeriesStyle != null && tempSeriesStyle.getTextAttr() != null && tempSeriesStyle.getTextAttr().getFRFont() != null) {
                FRFont frFont = tempSeriesStyle.getTextAttr().getFRFont();
                items[i].setFontColor(frFont.getForeground());
            }
        }

        addTrendLine2LegendItem(pg, items);

        return items;
    }

    private AttrContents getDefaultTooltipStyle() {
        // Shows only the value, formatted with up to two decimals and as a percentage with up to
        // two decimals; 0.12345 prints as 0.12 and 12.35%.
        AttrContents tooltipStyle = new AttrContents("${VALUE}");
        tooltipStyle.setFormat(new CoreDecimalFormat(new java.text.DecimalFormat("#.##"), "#.##"));
        tooltipStyle.setPercentFormat(new CoreDecimalFormat(new java.text.DecimalFormat("#.##%"), "#.##%"));
        return tooltipStyle;
    }

    /**
     * Decides whether a stored tooltip label is an older form that readers replace with the
     * default style. It returns false for null or empty labels and for any label containing
     * ${PERCENT}. It returns true if the label contains the exact old series/category/value
     * pattern or lacks either ${SERIES} or ${CATEGORY}. Example: "${VALUE}" gives true, while
     * "${SERIES} ${CATEGORY}" gives false.
     */
    private boolean isUseOldTip(String sLabel) {
        boolean bUse = false;
        if (StringUtils.isEmpty(sLabel) || sLabel.indexOf("${PERCENT}") >= 0) {
            return false;
        }
        int serieIndex = sLabel.indexOf("${SERIES}");
        int cateIndex = sLabel.indexOf("${CATEGORY}");
        if (serieIndex >= 0 && cateIndex >= 0 && sLabel.indexOf("${SERIES}${BR}${CATEGORY}:${VALUE}") >= 0) {
            bUse = true;
        } else if (serieIndex < 0 || cateIndex < 0) {
            bUse = true;
        }
        return bUse;
    }

    /**
     * Counts the trend lines over all series so createLegendItems can size its array; the inner
     * loop adds exactly tl.size() for each series.
     */
    private int getTrendLineNumber(PlotGlyph pg) {
        int number = 0;
        for (int i = 0; i < pg.getSeriesSize(); i++) {
            AttrTrendLine tl = this.getSeriesTrendLine(pg, i);
            if (tl != null) {
                for (int j = 0; j < tl.size(); j++) {
                    number++;
                }
            }
        }

        return number;
    }

    private AttrTrendLine getSeriesTrendLine(PlotGlyph pg, int series) {
        DataSeries ser = pg.getSeries(series);
        // Uses the per-series condition collection, the same one the data labels use, with an
        // empty colour array because only the trend-line attribute is needed.
        return (AttrTrendLine) this.getSeriesIndexConditionCollection(series).getDataSeriesCondition(AttrTrendLine.class, ser, new Color[0]);
    }

    private void addTrendLine2LegendItem(PlotGlyph pg, LegendItem[] items) {
        // Trend-line items start right after the series items, so the array must already have its
        // series entries at 0 to seriesSize-1.
        int index = pg.getSeriesSize();

        for (int i = 0; i < pg.getSeriesSize(); i++) {
            AttrTrendLine tl = (AttrTrendLine) this.getSeriesIndexConditionCollection(i).getDataSeriesCondition(AttrTrendLine.class, pg.getSeries(i), new Color[0]);
            if (tl != null) {
                for (int j = 0; j < tl.size(); j++) {
                    ConditionTrendLine ctl = tl.get(j);
                    items[index] = new LegendItem(ctl.getLine().getTrendLineName());
                    LineStyleInfo lineStyleInfo = ctl.getLine().getLineStyleInfo();
                    // Each trend-line icon takes the colour of the trend line's own line style and
                    // carries a NullMarker, so it does not depend on the series' condition
                    // colours.
                    items[index].setLineMarkerIcon(new LineMarkerIcon(
                            ColorBackground.getInstance(lineStyleInfo.getAttrLineColor().getSeriesColor()),
                            1, new NullMarker()));
                    index++;
                }
            }
        }
    }

    /**
     * Only the condition collection holds formulas evaluated here; the calculator is handed down
     * unchanged.
     */
    public void dealFormula(Calculator ca) {
        if (conditionCollection != null) {
            conditionCollection.dealFormula(ca);
        }
    }

    /**
     * Delegates to the condition collection, which adds its entries to the caller's list.
     */
    public void buidExecuteSequenceList(java.util.List netSequenceList, Calculator ca) {
        if (conditionCollection != null) {
            conditionCollection.buidExecuteSequenceList(netSequenceList, ca);
        }
    }

    /**
     * 重新计算单元格.
     *
     * @param modifyBI BaseBook
     */
    public void modFormulaString(MOD_COLUMN_ROW modifyBI) {
        // Both the conditions and the hot hyperlinks can hold formula text, so both are updated
        // for the row or column change.
        if (conditionCollection != null) {
            conditionCollection.modFormulaString(modifyBI);
        }
        if (hotHyperLink != null) {
            hotHyperLink.modFormulaString(modifyBI);
        }
    }

    /**
     * Legend icon for area-like series: the background comes from AttrBackground and the alpha
     * from AttrAlpha. The casts rely on the collection returning an attribute of the requested
     * class for each series.
     */
    protected void dealCondition(LineMarkerIcon markerIcon, DataSeries series, Color[] allColor) {
        markerIcon.setBackground(((AttrBackground) this.getConditionCollection().getDataSeriesCondition(AttrBackground.class, series, allColor)).getSeriesBackground());
        markerIcon.setAlpha(((AttrAlpha) this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, series, allColor)).getAlpha());
    }

    /**
     * Same as dealCondition, but the fill is a plain colour taken from AttrColor rather than a
     * full background.
     */
    protected void dealColorCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        icon.setBackground(ColorBackground.getInstance(((AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, colors)).getSeriesColor()));
        icon.setAlpha(((AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, ds, colors)).getAlpha());
    }

    /**
     * Builds a line-with-marker icon. The line and the marker share the series' AttrColor colour,
     * the line style comes from AttrLineStyle, and the marker shape comes from AttrMarkerType.
     */
    private void dealMarkerStyle(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        AttrColor attrColor = (AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, colors);
        icon.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));

        icon.setLineStyle(((AttrLineStyle) this.getConditionCollection().
                getDataSeriesCondition(AttrLineStyle.class, ds, colors)).getLineStyle());

        AttrMarkerType markerType = (AttrMarkerType) getConditionCollection().getDataSeriesCondition(AttrMarkerType.class, ds, colors);
        Marker marker = MarkerFactory.createMarker(markerType.getMarkerType());
        // The legend marker is shrunk by MARKERSIZE, so it fits the legend row rather than using
        // the full chart marker size.
        marker.setSize((marker.getSize() * MARKERSIZE));
        marker.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
        icon.setMarker(marker);
    }

    /**
     * createLegendItems calls this for every series; subclasses can override it, for example to
     * return getLegendMarkerIcon4Line.
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] allColor) {
        LineMarkerIcon markerIcon = new LineMarkerIcon();
        //颜色
        dealCondition(markerIcon, ds, allColor);
        return markerIcon;
    }


    /**
     * dealMarkerStyle runs first to set the line style and marker. dealLineCondition then sets the
     * same AttrColor colour again and adds the alpha, which the marker step leaves unset.
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries ds, Color[] allColor) {
        LineMarkerIcon iconMarker = new LineMarkerIcon();
        dealMarkerStyle(iconMarker, ds, allColor);
        dealLineCondition(iconMarker, ds, allColor);
        return iconMarker;
    }

    protected void dealLineCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        icon.setBackground(ColorBackground.getInstance(((AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, colors)).getSeriesColor()));
        icon.setAlpha(((AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, ds, colors)).getAlpha());
    }


    /**
     * 将数据添加成一个PlotGlyph对应的Series
     * 将数据添加成一个若干DataSeries的集合
     *
     * @param plot 图表
     * @param data 数据
     */
    protected void addSeries2PlotGlyph(PlotGlyph plot, ChartData data) {
        // The data must be a NormalChartData, and every one of its series is added.
        addSeriesByIndex(0, ((NormalChartData) data).getSeriesCount(), plot, data);
    }


    public ChartData createNullChartData() {
        // Placeholder data with one empty series label, one empty category label and one empty
        // value, giving a chart with a single cell.
        return new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
    }

    /**
     * 子类重写
     *
     * @return DataPoint 点对象
     */
    protected DataPoint createDataPoint() {
        return new DataPoint();
    }


    /**
     * 子类重写
     *
     * @return DataSeries 序列
     */
    protected DataSeries createDataSeries(int a) {
        return new DataSeries(a);
    }


    /**
     * Adds data series startIndex to endIndex-1, stopping early once the data runs out. Series are
     * renumbered from 0 inside the glyph, so start 2 and end 4 add data series 2 and 3 as glyph
     * series 0 and 1. A null data object gives a series count of 0, so nothing is added.
     */
    protected void addSeriesByIndex(int startIndex, int endIndex, PlotGlyph plot, ChartData data) {
        NormalChartData normalData = (NormalChartData) data;
        DataSeries child = null;
        DataPoint dataPoint = null;
        double value = 0;
        Number v = null;
        int seriesSize = normalData == null ? 0 : normalData.getSeriesCount();
        for (int i = startIndex; i < endIndex; i++) {
            if (i >= seriesSize) {
                break;
            }
            child = createDataSeries(i - startIndex);
            child.setSeriesName(Utils.objectToString(normalData.getSeriesPresentLabel(i)));
            plot.addSeries(child);
            for (int j = 0; j < normalData.getCategoryLabelCount(); j++) {
                dataPoint = createDataPoint();
                dataPoint.setCategoryIndex(j);
                dataPoint.setSeriesIndex(i - startIndex);
                value = 0;
                // A missing value becomes a point with value 0 that is flagged as null. The flag
                // keeps it out of data labels and lets line charts break there, while the sum in
                // createDataPointLabel counts it as 0.
                if (i < normalData.getSeriesCount() && j < normalData.getCategoryLabelCount() && (v = normalData.getValueAt(i, j)) != null) {
                    value = v.doubleValue();
                } else {
                    dataPoint.setValueIsNull(true);
                }
                dataPoint.setValue(value);
                if (j < normalData.getCategoryLabelCount()) {
                    dataPoint.setCategoryName(Utils.objectToString(normalData.getCategoryPresentLabel(j)));
                    dataPoint.setCategoryOriginalName(Utils.objectToString(normalData.getCategoryOriginalLabel(j)));
                }
                if (i < normalData.getSeriesCount()) {
                    dataPoint.setSeriesName(Utils.objectToString(normalData.getSeriesPresentLabel(i)));
                    dataPoint.setSeriesOriginalName(Utils.objectToString(normalData.getSeriesOriginalLabel(i)));
                    // Hook that lets subclasses rename a point's series once the total series
                    // count is known; the base version does nothing.
                    changeSeriesNameWhenBarCountNeed(normalData.getSeriesCount(), dataPoint);
                }
                child.addDataPoint(dataPoint);
            }
        }
        // Percentages and labels are recomputed over every series now in the glyph, not just the
        // range just added.
        createDataPointLabel(plot);
    }

    /**
     * Intentionally empty; subclasses override it when their series names depend on the series
     * count.
     */
    protected void changeSeriesNameWhenBarCountNeed(int seriesCount,DataPoint dataPoint){
    }


    /**
     * 根据条件创建datalabel,子类还可设置其它选项
     *
     * @param plot PlotGlyph
     */
    protected void createDataPointLabel(PlotGlyph plot) {
        // For each category i, sums that category's value over all series, then stores each
        // value's share of the sum. Example: values 2, 3 and 5 give a sum of 10 and percentages
        // 0.2, 0.3 and 0.5. When the sum is 0 no percentage is set. The loop expects every series
        // to have at least as many points as series 0.
        if (plot.getSeriesSize() > 0) {
            for (int i = 0; i < plot.getSeries(0).getDataPointCount(); i++) {
                double sum = 0d;
                for (int j = 0; j < plot.getSeriesSize(); j++) {
                    sum += plot.getSeries(j).getDataPoint(i).getValue();
                }
                for (int j = 0; j < plot.getSeriesSize(); j++) {
                    double itemV = plot.getSeries(j).getDataPoint(i).getValue();
                    if (sum != 0.0d) {
                        plot.getSeries(j).getDataPoint(i).setPercentValue(itemV / sum);
                    }
                }
            }
        }
        // Labels are built after the percentages because label text may include the percentage
        // value.
        createDataLabel4EverySeries(plot);
    }

    /**
     * 为每个数据创建标签
     *
     * @param plot PlotGlyph
     */
    protected void createDataLabel4EverySeries(PlotGlyph plot) {
        DataSeries everyS = null;
        int seriesCount = plot.getSeriesSize();
        for (int i = 0; i < seriesCount; i++) {
            everyS = plot.getSeries(i);
            for (int j = 0, size = everyS.getDataPointCount(); j < size; j++) {
                DataPoint data_i_j = everyS.getDataPoint(j);
                // Points whose value was missing get no label at all.
                if (!data_i_j.isValueIsNull()) {
                    createDataLabel4DataPointWithCondition(data_i_j, getSeriesIndexConditionCollection(i));
                }
            }
        }
    }

    /**
     * 按序列索引返回条件属性，子类可覆写
     *
     * @param index 序列索引
     * @return 条件属性
     */
    protected ConditionCollection getSeriesIndexConditionCollection(int index) {
         // Base version gives every series the same collection; subclasses can return a different
         // one per series index.
         return getConditionCollection();
    }

    /**
     * 为数据点创建标签
     *
     * @param dataPoint  DataPoint
     */
    protected void createDataLabel4DataPointWithCondition(DataPoint dataPoint, ConditionCollection conditionCollection) {
        // Both the label info and the text glyph are styled through the condition collection. The
        // glyph is attached to the point only when the resulting text is non-empty, so an empty
        // label leaves the point without one.
        DataPointLabelInfo dataPointLabel = new DataPointLabelInfo();
        conditionCollection.changeStyleConditionWithInfo(dataPointLabel, dataPoint, new Color[0]);
        RotatedTextGlyph label = new RotatedTextGlyph();
        //高亮显示标签
        label.setVisible(true);
        conditionCollection.changeStyleConditionWithInfo(label, dataPoint, new Color[0]);
        String labelText = dataPointLabel.createLabelText(dataPoint);
        if (StringUtils.isNotEmpty(labelText)) {
            label.setText(labelText);
            //标签显示
            label.setVisible(true);
            label.setTextAttr(dataPointLabel.getTextAttr());
            dataPoint.setDataLabel(label);
        }
    }

    /**
     * 此处利用条件体系, 根据条件属性 判断属性是否存在
     *
     * @return 若该Marker存在则返回值, 不存在则返回null即可
     */
    public DataSeriesCondition exsitMarkerType() {
        // Looks only in the default condition attribute, so a marker type set only in a specific
        // condition is not reported.
        ConditionAttr defaultAttr = conditionCollection.getDefaultAttr();
        return defaultAttr != null
                ? defaultAttr.getExisted(AttrMarkerType.class)
                : null;
    }


    /**
     * 判断lineStyle是否存在,到时候在设置及创建线图的图标的时候进行判断
     */
    public boolean isExsitLineStyle() {
        ConditionAttr defaultAttr = conditionCollection.getDefaultAttr();
        return defaultAttr != null
                && defaultAttr.getExisted(AttrLineStyle.class) != null;
    }

    /**
     * 求得一个系列数据中最大数据的值
     *
     * @return 数据最大的值
     */
    public double getMaxValueFromData(ChartData cd, String axisPosition) {
        // Covers every series; the range overload does the filtering.
        int count = ((NormalData) cd).getSeriesCount();
        return getMaxValueFromData(cd, 0, count, axisPosition);
    }

    /**
     * Returns true if the default condition places series on the "RIGHT" axis, or if any listed
     * condition does; the loop stops at the first match. The default attribute is read directly,
     * so the collection must have one.
     */
    public boolean isUseSecondAxis() {
        boolean bUse = false;
        ConditionCollection tempCondition = this.getConditionCollection();
        AttrAxisPosition temp = (AttrAxisPosition) tempCondition.getDefaultAttr().
                getExisted(AttrAxisPosition.class);
        if (temp != null)
        {
            bUse = 	ComparatorUtils.equals(temp.getAxisPosition(), "RIGHT");
        }
        int count = tempCondition.getConditionAttrSize();

        for (int j = 0; j < count; j++) {
            ConditionAttr conditionAttr = tempCondition.getConditionAttr(j);
            temp = (AttrAxisPosition) conditionAttr.getExisted(AttrAxisPosition.class);
            if (temp != null)
            {
                if (ComparatorUtils.equals("RIGHT", temp.getAxisPosition()))
                {
                    bUse = true;
                    break;
                }
            }
        }
        return bUse;
    }

    /**
     * 求得某部分系列数据中最大数据的值
     *
     * @param cd 数据
     * @param s  开始系列
     * @param e  结束系列
     * @return 最大的值
     */
    public double getMaxValueFromData(ChartData cd, int s, int e, String axisPosition) {
        // Finds the largest value among series s to e-1 whose axis position equals axisPosition.
        // max starts at 0, so data with no positive values yields 0. If that 0 also equals the
        // minimum over all series, meaning no negative values either, the result becomes 10, so
        // the axis still has a range. Example: all zeros give 10.
        double max = 0;
        NormalChartData ncd = (NormalChartData) cd;
        AttrAxisPosition attrAP = null;
        Number number = null;
        for (int col = 0; col < ncd.getCategoryLabelCount(); col++) {
            for (int row = s; row < ncd.getSeriesCount() && row < e; row++) {
                number = ncd.getValueAt(row, col);
                // The axis position is looked up per series index, so every category of a series
                // is assigned to the same axis.
                attrAP = (AttrAxisPosition) this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, row);
                if (number != null && ComparatorUtils.equals(attrAP.getAxisPosition(), axisPosition)) {
                    max = number.doubleValue() > max ? number.doubleValue() : max;
                }
            }
        }
        if (max == this.getMinValueFromData(ncd, false, axisPosition)) {
            max += 10;
        }
        return max;
    }

    /**
     * 求得一个系列数据中最小数据的值
     *
     * @param cd 数据
     * @return 数据最小的值
     */
    public double getMinValueFromData(ChartData cd, boolean exceptNegative, String axisPosition) {
        // Two modes. With exceptNegative, only values strictly between 0 and 1 count, and the
        // result is 1 if there are none: 0.5, 0.2 and 3 give 0.2, while 2 and 3 give 1. Otherwise
        // min starts at 0 and only decreases: 2 and 5 give 0, while -3 and 4 give -3. Only series
        // on the given axis position are considered in either mode.
        double min = exceptNegative ? Double.MAX_VALUE : 0;
        NormalChartData ncd = (NormalChartData) cd;
        Number number = null;
        AttrAxisPosition attrAP = null;
        for (int col = 0; col < ncd.getCategoryLabelCount(); col++) {
            for (int row = 0; row < ncd.getSeriesCount(); row++) {
                number = ncd.getValueAt(row, col);
                attrAP = (AttrAxisPosition) this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, row);
                if (number != null && ComparatorUtils.equals(attrAP.getAxisPosition(), axisPosition)) {
                    if (exceptNegative) {
                        double dValue = number.doubleValue();
                        if (dValue < min && dValue > 0 && dValue < 1) {
                            min = dValue;
                        }
                    } else {
                        min = number.doubleValue() < min ? number.doubleValue() : min;
                    }
                }
            }
        }
        if (min == Double.MAX_VALUE) {
            min = 1;
        }
        return min;
    }


    /**
     * 该图表是否与obj类似 -- 用于数据模型的生成
     *
     * @param obj 图表
     * @return 相似则true
     */
    public boolean match4GUI(Plot obj) {
        // Two plots match when they are the same concrete class, regardless of their settings.
        if (obj == null) {
            return false;
        }
        return ComparatorUtils.equals(this.getClass().getName(), obj.getClass().getName());
    }

    public abstract boolean matchPlotType(Plot obj);

    /**
     * 清除条件属性，并根据Plot是否为空重置图例属性
     *
     * @param plot 图表,可能为空
     */
    public void clearConditionAttrAndRenewLegend(Plot plot) {
        // Conditions are cleared even when plot is null. Otherwise this plot takes the other
        // plot's Legend object itself, not a copy, so the two plots then share it.
        this.getConditionCollection().clearConditionAttr();
        if (plot == null) {
            return;
        }
        if (plot.getLegend() != null) {
            setLegend(plot.getLegend());
        } else {
            setLegend(new Legend());
        }
    }

    /**
     * 设置为null,被判断为新的属性
     */
    public void resetNullLegendAttr() {
        // Marks the legend as unset; until a new one is assigned, no legend glyph is built and
        // none is written to XML.
        setLegend(null);
    }


    public boolean isHaveAxis() {
        return true;
    }

    /**
     * Maps the integer codes above onto the axis getters; an unknown code returns the x axis.
     */
    public Axis getAxis(int axisType) {
        switch (axisType) {
            case Y_INT_AXIS:
                return getyAxis();
            case SECOND_INT_AXIS:
                return getSecondAxis();
            default:
                return getxAxis();
        }
    }


    /**
     * Unlike the integer overload, an unknown or empty key returns null instead of the x axis.
     */
    public Axis getAxis(String axisType) {
        //有可能传进来是为null的 或者说是""
        if (ComparatorUtils.equals(X_AXIS, axisType)) {
            return getxAxis();
        } else if (ComparatorUtils.equals(Y_AXIS, axisType)) {
            return getyAxis();
        } else if (ComparatorUtils.equals(SECOND_AXIS, axisType)) {
            return getSecondAxis();
        }

        return null;
    }

    /**
     * The base plot has no axes, so getters return null and setters discard their argument; plots
     * with axes override both.
     */
    public Axis getxAxis() {
        return null;
    }

    public void setxAxis(Axis axes) {

    }

    public Axis getyAxis() {
        return null;
    }

    public void setyAxis(Axis axes) {

    }

    public Axis getSecondAxis() {
        return null;
    }

    public void setSecondAxis(Axis axes) {

    }

    public String getPlotDataPaneName() {
        return "Plot";
    }

    public boolean isSurpportDataSheet() {
        return false;
    }

    /**
     * 图表是否支持序列属性，主要有颜色、标记、线型
     *
     * @return 是否支持序列属性
     * 若支持对序列的独立属性定义
     */
    public boolean isSurpportDataSeriesAttr() {
        return true;
    }

    /**
     * 是否支持条件属性
     *
     * @return 是否支持条件属性
     * 若支持对序列条件属性
     */
    public boolean isSurpportDataSeriesCondition() {
        return true;
    }


    //归并比较复杂,歧义
    public boolean isSurpport3D() {
        return false;
    }

    //归并比较复杂，歧义
    public boolean is3D() {
        return false;
    }

    /**
     * 类型轴是否支持缩放。
     *
     * @return 类型轴是否支持缩放
     */
    public boolean isSurpportZoomCategoryAxis() {
        return false;
    }

    /**
     * 是否支持类型轴过滤
     *
     * @return 默认支持。无此功能的图表此类需被子类覆写
     */
    public boolean isSupportCategoryFilter() {
        return true;
    }

    /**
     * 自动刷新
     *
     * @param i 间隔
     */
    public void setAutoRefreshPerSecond(int i) {
        // Stored as an int with default 0 and passed unchanged to the glyph by install4PlotGlyph.
        autoRefreshPerSecond = i;
    }

    /**
     * 返回自动刷新的时间间隔
     *
     * @return 获取自动刷新
     */
    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    /**
     * 默认数据
     *
     * @return 出现在普通报表块中的显示的数据
     */
    public abstract ChartData defaultChartData();

    //哪种面板不支持
    public int[] getInteractivePaneArrayThatNotSurpport() {
        // An empty array means that no interactive pane is excluded.
        return new int[0];
    }



    /**
     * Called for each node. The superclass reads its own part first, then known child tags replace
     * the matching field, and unknown tags are ignored. "NewSeriesCollection" and
     * "ConditionCollection" both replace the conditions, but only the latter goes through the
     * migration in readerCollection.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("NewSeriesCollection".equals(tagName)) {
                conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
            } else if ("ConditionCollection".equals(tagName)) {
                readerCollection(reader);
            } else if ("Legend".equals(tagName)) {
                legend = (Legend) reader.readXMLObject(new Legend());
            } else if ("DataSheet".equals(tagName)) {
                dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
            } else if (isHyperlink(tagName)) {
                hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
            } else if (tagName.equals("Attr")) {
                readerAttr(reader);
            } else if (tagName.equals("Shadow")) {
                Shadow shadow = (Shadow) reader.readXMLObject(new Shadow());
                if (shadow.getShadowColor() != null) {
                    // A legacy Shadow with a colour sets plotStyle to 2; the shadow itself is not
                    // kept.
                    plotStyle = 2;
                }
            } else if (tagName.equals("OuterLight")) {
                OuterLight outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
                if (outerLight.isNoOuterLight()) {
                    plotStyle = 2;
                }
            } else if (tagName.equals("newHotTooltipStyle") || tagName.equals("HotTooltipStyle")) {
                // For plots that implement Object3D, the value format is reset to "#.##" after
                // reading, whatever the file stored.
                readHotTipStyle(reader, tagName);
                if(this instanceof Object3D){
                    getHotTooltipStyle().setFormat(new CoreDecimalFormat(new java.text.DecimalFormat("#.##"), "#.##"));
                }
            } else if (tagName.equals("newPlotFillStyle")) {
                // The wrapper tag holds the fill style as its child node, which replaces the
                // current plotFillStyle.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            plotFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
                        }
                    }
                });
            }
        }
    }

    /**
     * Three tag names are accepted for the same hyperlink group; all of them are read as a
     * NameJavaScriptGroup.
     */
    private boolean isHyperlink(String tag) {
        return ComparatorUtils.equals("NameJavaScriptGroup", tag)
                || ComparatorUtils.equals("NameHyperlinks", tag)
                || ComparatorUtils.equals("HyperlinkMap", tag);
    }

    /**
     * After reading the collection, moves attributes out of its default condition. A fill style
     * becomes the plot fill style. A non-zero alpha is dropped and sets plotStyle to 2, while an
     * alpha of 0 stays. A border with a colour and a non-zero style is removed unless this is a
     * PiePlot.
     */
    private void readerCollection(XMLableReader reader) {
        conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
        AttrFillStyle tempStyle = (AttrFillStyle) conditionCollection.getDefaultAttr().getExisted(AttrFillStyle.class);
        if (tempStyle != null) {
            setPlotFillStyle(tempStyle);
            conditionCollection.getDefaultAttr().remove(tempStyle);
        }
        //透明度利用plotStyle进行保存
        AttrAlpha alpha = (AttrAlpha) conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
        if (alpha != null && alpha.getAlpha() != 0) {
            conditionCollection.getDefaultAttr().remove(alpha);
            setPlotStyle(2);
        }

        AttrBorder border = (AttrBorder) conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);
        if (border != null) {
            if (border.getBorderColor() != null && border.getBorderStyle() != 0 &&
                    !(this instanceof PiePlot)) {
                //非饼图时去掉默认条件属性中的边框
                conditionCollection.getDefaultAttr().remove(border);
            }
        }
    }

    /**
     * A hotTooltip attribute that isUseOldTip accepts resets the tooltip to the default; any other
     * value leaves it unchanged.
     */
    private void readerAttr(XMLableReader reader) {
        String toolTip = null;
        if ((toolTip = reader.getAttrAsString("hotTooltip", null)) != null) {
            if (isUseOldTip(toolTip)) {
                hotTooltipStyle = getDefaultTooltipStyle();
            }
        }

        isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
        autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);


        // plotStyle is assigned outright, so it replaces a value set by an earlier Shadow,
        // OuterLight or ConditionCollection tag. writeXML emits Attr before the condition
        // collection, so files it writes keep the migrated value. isHighChart then forces 2.
        plotStyle = reader.getAttrAsInt("plotStyle", 0);
        if (reader.getAttrAsBoolean("isHighChart", false)) {
            plotStyle = 2;
        }
    }

    /**
     * "newHotTooltipStyle" replaces the tooltip, falling back to the default style when its series
     * label is an old form. The older "HotTooltipStyle" replaces it but keeps the current series
     * label, so the result depends on what was read before.
     */
    private void readHotTipStyle(XMLableReader reader, final String tag) {
        if (tag.equals("newHotTooltipStyle")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
                        String s = contents.getSeriesLabel();
                        if (isUseOldTip(s)) {
                            contents = getDefaultTooltipStyle();
                        }
                        hotTooltipStyle = contents;
                    }
                }
            });
        } else if (tag.equals("HotTooltipStyle")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
                        //沿用当前悬浮内容的系列标签
                        contents.setSeriesLabel(hotTooltipStyle.getSeriesLabel());
                        hotTooltipStyle = contents;
                    }
                }
            });
        }
    }

    /**
     * Writes only current tag names: Attr, newHotTooltipStyle and newPlotFillStyle wrappers. The
     * collection, legend, data sheet and hyperlinks write their own tags. Null parts are skipped,
     * so reading them back leaves the defaults in place.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        //isNullValueBreak
        writer.startTAG("Attr")
                .attr("isNullValueBreak", isNullValueBreak)
                .attr("autoRefreshPerSecond", autoRefreshPerSecond)
                .attr("plotStyle", plotStyle)
                .end();

        //hotTooltipStyle
        if (hotTooltipStyle != null) {
            writer.startTAG("newHotTooltipStyle");
            hotTooltipStyle.writeXML(writer);
            writer.end();
        }

        //条件属性
        if (this.conditionCollection != null) {
            conditionCollection.writeXML(writer);
        }
        // legend
        if (this.legend != null) {
            legend.writeXML(writer);
        }
        //DataSheet
        if (this.dataSheet != null) {
            dataSheet.writeXML(writer);
        }
        //热点超链设置组
        if (hotHyperLink != null) {
            hotHyperLink.writeXML(writer);
        }

        //背景属性
        if (plotFillStyle != null) {
            writer.startTAG("newPlotFillStyle");
            plotFillStyle.writeXML(writer);
            writer.end();
        }

    }


    /**
     * Clone
     *
     * @return 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference, so each owned attribute object is then cloned
        // separately. Changing the clone's conditions, legend, links, data sheet, tooltip or fill
        // style does not affect this plot.
        Plot clonePlot = (Plot) super.clone();

        if (this.getConditionCollection() != null) {
            clonePlot.setConditionCollection((ConditionCollection) this.getConditionCollection().clone());
        }

        if (legend != null) {
            clonePlot.legend = (Legend) legend.clone();
        }

        if (this.hotHyperLink != null) {
            clonePlot.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
        }

        if (this.dataSheet != null) {
            clonePlot.dataSheet = (DataSheet) dataSheet.clone();
        }

        if (this.hotTooltipStyle != null) {
            clonePlot.hotTooltipStyle = (AttrContents) this.hotTooltipStyle.clone();
        }

        if (this.plotFillStyle != null) {
            clonePlot.plotFillStyle = (AttrFillStyle) plotFillStyle.clone();
        }
        return clonePlot;
    }

    //以类名判断是否为同一种图表
    public boolean equals(Object p) {
        // Plots of different concrete classes are never equal; after that, the owned attributes
        // and flags are compared and the superclass's fields are checked last.
        if (!(p instanceof Plot)) {
            return false;
        }
        if (!ComparatorUtils.equals(p.getClass().getName(), getClass().getName())) {
            return false;
        }
        Plot po = (Plot) p;
        return ComparatorUtils.equals(po.hotHyperLink, hotHyperLink)
                && ComparatorUtils.equals(this.hotTooltipStyle, po.hotTooltipStyle)
                && ComparatorUtils.equals(po.getDataSheet(), this.getDataSheet())
                && ComparatorUtils.equals(po.getLegend(), this.getLegend())
                && ComparatorUtils.equals(po.conditionCollection, this.conditionCollection)
                && isNullValueBreak == po.isNullValueBreak && autoRefreshPerSecond == po.autoRefreshPerSecond
                && ComparatorUtils.equals(plotFillStyle, ((Plot) p).getPlotFillStyle())
                && super.equals(p);
    }
}
