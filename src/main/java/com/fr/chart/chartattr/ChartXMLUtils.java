/*
 * Maps plot class names read from XML to the plot classes in this package and builds plot or axis
 * objects from an XMLableReader, so that stored charts can be loaded back. The chartData4 helpers
 * hand back chart data of the subtype a plot needs, and make an empty one when only normal data is
 * present. The deal65XMLDefinition method rewrites a table or report data definition into the
 * definition type used by scatter, bubble or map plots. Each rewritten definition gets the
 * source's top-N and present settings copied across by comDefinitionPresent.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleSeriesValue;
import com.fr.chart.chartdata.BubbleTableDefinition;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterSeriesValue;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

public class ChartXMLUtils {

    /**
     * Cache from simple class name to the full name of a plot class in this package. It is filled
     * on the first lookup with a non-null name and is read-only after that.
     */
    private static HashMap plotNames = null;

    private ChartXMLUtils() {
    }

    /**
     * Resolves a stored class name by its last dot-separated part only, so any package prefix is
     * ignored. For example "a.b.PiePlot" gives "PiePlot", which maps to the full name of this
     * package's PiePlot. A name without dots is looked up whole, and an unknown or null name
     * yields null.
     */
    private static String getPlotClassName(String fullName) {
        if (fullName != null) {
            "com.fr.chart.plot.MapPlot".split("\\.");
            String[] names = fullName.split("\\.");
            String simpleName = names[names.length - 1];
            // Builds the table lazily on the first call, so it costs nothing until a plot is read.
            if (plotNames == null) {
                plotNames = new HashMap();
                // 所有的Plot相关都做在这里
                plotNames.put("Bar2DPlot", Bar2DPlot.class.getName());
                plotNames.put("Bar3DPlot", Bar3DPlot.class.getName());
                plotNames.put("LinePlot", LinePlot.class.getName());
                plotNames.put("PiePlot", PiePlot.class.getName());
                plotNames.put("Pie3DPlot", Pie3DPlot.class.getName());
                plotNames.put("AreaPlot", AreaPlot.class.getName());
                plotNames.put("Area3DPlot", Area3DPlot.class.getName());
                plotNames.put("XYScatterPlot", XYScatterPlot.class.getName());
                plotNames.put("BubblePlot", BubblePlot.class.getName());
                plotNames.put("RadarPlot", RadarPlot.class.getName());
                plotNames.put("StockPlot", StockPlot.class.getName());
                plotNames.put("MeterPlot", MeterPlot.class.getName());
                plotNames.put("MeterCustomPlot", MeterCustomPlot.class.getName());
                plotNames.put("RangePlot", RangePlot.class.getName());
                plotNames.put("CustomPlot", CustomPlot.class.getName());
                plotNames.put("MapPlot", MapPlot.class.getName());
                plotNames.put("GanttPlot", GanttPlot.class.getName());
            }
            if (!plotNames.containsKey(simpleName)) {
                return null;
            }
            return plotNames.get(simpleName).toString();
        }
        return null;
    }

    /**
     * Creates an instance of the resolved plot class by reflection and lets the reader fill it
     * from the current XML node. Unknown names give null without reading anything. If
     * instantiation fails the error is logged and null is returned. If reading fails after the
     * instance exists, that instance is returned only partly filled.
     */
    public static XMLable readChartPlot(XMLableReader reader, String soureceClass) {
        String className = getPlotClassName(soureceClass);
        if (className == null) {
            return null;
        }
        XMLable xmlable_ret = null;
        try {
            xmlable_ret = (XMLable)GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(xmlable_ret);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return xmlable_ret;
    }

    /**
     * Picks the axis type from the suffix of the "class" attribute. A missing attribute or an
     * unmatched suffix returns null, and the node is then left unread. The suffix ".DateAxis" also
     * produces a CategoryAxis.
     */
    public static Axis readAxis(XMLableReader reader) {
        Axis axis = null;
        String soureceClass = null;
        if ((soureceClass = reader.getAttrAsString("class", null)) != null) {
            if (soureceClass.endsWith(".ValueAxis")) {
                axis = new ValueAxis();
            } else if (soureceClass.endsWith(".CategoryAxis")) {
                axis = new CategoryAxis();
            } else if (soureceClass.endsWith(".DateAxis")) {
                axis = new CategoryAxis();
            }
        }
        if (axis != null) {
            // The reader's return value replaces the local axis, so the caller gets whatever
            // object the reader hands back.
            axis = (Axis)reader.readXMLObject(axis);
        }
        return axis;
    }

    /**
     * 返回BubbleChartData, 普通数据时新建空的BubbleChartData
     */
    public static final BubbleChartData chartData4Bubble(ChartData cd) {
        BubbleChartData cd_ret = null;

        // Null or any chart data other than bubble or normal data falls through both branches and
        // returns null.
        if (cd instanceof BubbleChartData) {
            cd_ret = (BubbleChartData)cd;
        } else if (cd instanceof NormalChartData) {
            // Normal data is not converted. A fresh empty bubble data object from a new BubblePlot
            // takes its place, so any normal values are dropped.
            cd_ret = (BubbleChartData)(new BubblePlot().createNullChartData());
        }
        return cd_ret;
    }

    /**
     * 返回ScatterChartData, 普通数据时新建空的ScatterChartData
     */
    public static final ScatterChartData chartData4XY(ChartData cd) {
        ScatterChartData cd_ret = null;

        if (cd instanceof ScatterChartData) {
            cd_ret = (ScatterChartData)cd;
        } else if (cd instanceof NormalChartData) {
            // As with the bubble case, normal data is replaced by the empty data of a new
            // XYScatterPlot, not converted.
            cd_ret = (ScatterChartData)(new XYScatterPlot().createNullChartData());
        }
        return cd_ret;
    }

    /**
     * 返回StockChartData, 普通数据时新建空的StockChartData
     */
    public static final StockChartData chartData4Stock(ChartData cd) {
        StockChartData cd_ret = null;

        if (cd instanceof StockChartData) {
            cd_ret = (StockChartData)cd;
        } else if (cd instanceof NormalChartData) {
            // The empty stock data comes from a new StockPlot.
            cd_ret = (StockChartData)(new StockPlot().createNullChartData());
        }
        return cd_ret;
    }

    /**
     * 返回GanttChartData, 普通数据时新建空的GanttChartData
     */
    public static final GanttChartData chartData4Gantt(ChartData cd) {
        GanttChartData cd_ret = null;

        if (cd instanceof GanttChartData) {
            cd_ret = (GanttChartData)cd;
        } else if (cd instanceof NormalChartData) {
            // The empty Gantt data comes from a new GanttPlot.
            cd_ret = (GanttChartData)(new GanttPlot().createNullChartData());
        }
        return cd_ret;
    }

    /**
     * 返回MeterChartData, 普通数据时新建空的MeterChartData
     */
    public static MeterChartData chartData4Meter(ChartData cd) {
        MeterChartData cd_ret = null;

        if (cd instanceof MeterChartData) {
            cd_ret = (MeterChartData)cd;
        } else if (cd instanceof NormalChartData) {
            // The empty meter data comes from a new MeterPlot, even when the chart uses a
            // MeterCustomPlot.
            cd_ret = (MeterChartData)(new MeterPlot().createNullChartData());
        }
        return cd_ret;
    }

    /**
     * 对以前的定义的TopDefinition做一步特殊处理
     */
    public static final TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        // Dispatch goes by the chart's plot type. A map plot is only handled for the two
        // definition types its converter knows, and every other combination returns the definition
        // unchanged.
        Plot plot = chart.getPlot();
        if (plot instanceof XYScatterPlot) {
            return combSpecXYDefinition(definition);
        } else if (plot instanceof BubblePlot) {
            return combSpecBubbleDefinition(definition);
        } else if ((plot instanceof MapPlot) && (definition instanceof OneValueCDDefinition || definition instanceof NormalReportDataDefinition)) {
            return combSpecMapDefinition(definition);
        }

        return definition;
    }


    /**
     * A table definition becomes a single-layer map table whose area comes from the series column
     * and whose one series, labelled with the localized "Value", reads the value column.
     */
    private static TopDefinition combSpecMapDefinition(TopDefinition definition) {
        if (definition instanceof OneValueCDDefinition) {
            OneValueCDDefinition old = (OneValueCDDefinition)definition;
            MapSingleLayerTableDefinition recent = new MapSingleLayerTableDefinition();
            recent.setTableData(old.getTableData());
            recent.setAreaName(old.getSeriesColumnName());
            SeriesDefinition series = new SeriesDefinition();
            series.setSeriesName(Inter.getLocText("Value"));
            series.setValue(old.getValueColumnName());
            recent.addTitleValue(series);
            return recent;
        } else if (definition instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition old = (NormalReportDataDefinition)definition;
            MapSingleLayerReportDefinition recent = new MapSingleLayerReportDefinition();
            // An empty report definition fails this test and is returned unchanged by the final
            // return.
            if (old.size() >= 1) {
                //只取第一个SeriesDefinition
                SeriesDefinition previousSeries = (SeriesDefinition)old.get(0);
                SeriesDefinition series = new SeriesDefinition();
            series.setSeriesName(Inter.getLocText("Value"));
                series.setValue(previousSeries.getValue());
                recent.setCategoryName(previousSeries.getSeriesName());
                recent.addTitleValue(series);
                return recent;
            }
        }
        return definition;
    }

    /**
     * Needs exactly three columns or series, taken in order as X, Y and bubble size. Any other
     * count returns null, so callers must handle a null definition.
     */
    private static TopDefinition combSpecBubbleDefinition(TopDefinition definition) {
        if (definition instanceof MoreNameCDDefinition) {
            MoreNameCDDefinition previous = (MoreNameCDDefinition)definition;
            ChartSummaryColumn[] cols = previous.getChartSummaryColumn();
            if (cols.length == 3) {
                BubbleTableDefinition current = new BubbleTableDefinition();
                current.setTableData(previous.getTableData());
                // The loop over three indices is the same as assigning cols[0], cols[1] and
                // cols[2] directly. The series name comes from the old category name together with
                // X.
                for (int i = 0; i < cols.length; i++) {
                    if (i == 0) {
                    current.setBubbleX(cols[i].getName());
                    current.setSeriesName(previous.getCategoryName());
                    } else if (i == 1) {
                        current.setBubbleY(cols[i].getName());
                    } else if (i == 2) {
                        current.setBubbleSize(cols[i].getName());
                    }
                }
                comDefinitionPresent(current, previous);
                return current;
            } else {
                return null;
            }
        } else if (definition instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition previous = (NormalReportDataDefinition)definition;
            if (previous.size() == 3) {
                BubbleReportDefinition current = new BubbleReportDefinition();
                BubbleSeriesValue value = new BubbleSeriesValue();
                // In the report form, series 0 gives X, series 1 gives both Y and the bubble
                // series name, and series 2 gives the size, all in one BubbleSeriesValue.
                value.setBubbleSeriesX(((SeriesDefinition)previous.get(0)).getValue());
                SeriesDefinition many = (SeriesDefinition)previous.get(1);
                value.setBubbleSeriesY(many.getValue());
                value.setBubbleSeriesName(many.getSeriesName());
                value.setBubbleSeriesSize(((SeriesDefinition)previous.get(2)).getValue());
                current.add(value);
                comDefinitionPresent(current, previous);
                return current;
            } else {
                return null;
            }
        }
        return definition;
    }

    /**
     * A table definition must have exactly one summary column, otherwise null is returned. The old
     * category becomes X and that column becomes Y.
     */
    private static TopDefinition combSpecXYDefinition(TopDefinition definition) {
            if (definition instanceof MoreNameCDDefinition) {
                MoreNameCDDefinition previous = (MoreNameCDDefinition)definition;
                ChartSummaryColumn[] cols = previous.getChartSummaryColumn();
                if (cols.length == 1) {
                    ScatterTableDefinition current = new ScatterTableDefinition();
                    current.setTableData(previous.getTableData());
                    current.setScatterX(previous.getCategoryName());
                    current.setScatterY(cols[0].getName());
                    current.setSeriesName(cols[0].getCustomName() + " ");
                    comDefinitionPresent(current, previous);
                    return current;
                } else {
                    return null;
                }
            } else if (definition instanceof NormalReportDataDefinition) {
                NormalReportDataDefinition previous = (NormalReportDataDefinition)definition;
                ScatterReportDefinition current = new ScatterReportDefinition();
                // Each report series becomes a scatter value that shares the category name as its
                // X. For example, two series give two scatter values with the same X and their own
                // Y values.
                for (int i = 0; i < previous.size(); i++) {
                    ScatterSeriesValue value = new ScatterSeriesValue();
                    SeriesDefinition many = (SeriesDefinition)previous.get(i);
                    value.setScatterSeriesX(previous.getCategoryName());
                    value.setScatterSeriesY(many.getValue());
                    value.setScatterSeriesName(many.getSeriesName());
                    current.add(value);
                }
                comDefinitionPresent(current, previous);
                return current;
            }
            return definition;
    }

    /**
     * Copies the discard, top-N and present settings, so the rewritten definition filters and
     * formats its data the same way as the one it replaces.
     */
    private static void comDefinitionPresent(TopDefinition current, TopDefinition previous) {
        current.setDiscardOtherCate(previous.isDiscardOtherCate());
        current.setDiscardOtherSeries(previous.isDiscardOtherSeries());
        current.setTopCate(previous.getTopCate());
        current.setTopSeries(previous.getTopSeries());
        current.setCategoryPresent(previous.getCategoryPresent());
        current.setSeriesPresent(previous.getSeriesPresent());
    }
}
