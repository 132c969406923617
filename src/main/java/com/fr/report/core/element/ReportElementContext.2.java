package com.fr.report.core.element;

import com.fr.base.Utils;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleSeriesValue;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterSeriesValue;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartdata.StockReportDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.general.FArray;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.element.executer.ExpandableCell;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

// This file is an excerpt of a larger class. It shows the part that turns report cells
// into chart data for the different chart definition types, and the helpers that gather
// category names, map area values and array values. Members used here but declared elsewhere:
//   ExpandableCell[] collectCells(FArray array, boolean flag)
//   boolean isCellArray(FArray array)
//   Object[][] buildValueGrid(FArray array)
//   Object evaluateValue(Object value)
//   void appendArrayValues(ArrayList list, FArray array)
//   Object[][] collectMatchedValues(ExpandableCell[] a, ExpandableCell[] b, ExpandableCell[] c, List list)
//   Object[][] buildValueMatrix(ExpandableCell[] a, ExpandableCell[] b, ExpandableCell[] c)
public class ReportElementContext extends DataSourceCalculator {
    private TemplateElementCase elementCase;
    private int index;
    // attribute key of the calculator's stack of cells being evaluated
    private static final Object cellStackKey;

    /**
     * Builds a painter for the selected chart, with chart data computed from the report cells.
     * Returns null when there is no collection or it holds no charts.
     */
    private ChartPainter createChartPainter(ExpandableCell pe, ChartCollection cc, int toolBarIndex, int plotChanged) {
        if (cc == null || cc.getChartCount() == 0) {
            return null;
        }
        // The caller's current ColumnRow is saved here and put back once the chart data is built.
        // Meanwhile, formulas in the chart definition see pe's position, or none when pe is null.
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (pe != null) {
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(pe.getColumn(), pe.getRow()));
        } else {
            calculator.setAttribute(ColumnRow.class, null);
        }
        Chart currentChart = cc.getSelectedChart();
        TopDefinition topDefinition = cc.getFilterDefinition();
        // The filter result is kept as is unless the definition is one of the report-data types
        // below, which rebuild the data from cells.
        ChartData topChartData = (TopChartData) cc.dealCCFilterDefinition(calculator);
        if (topDefinition instanceof ReportDataDefinition) {
            if (topDefinition instanceof NormalReportDataDefinition ) {
                NormalReportDataDefinition rdd = (NormalReportDataDefinition)topDefinition;
                ArrayList seriesList = new ArrayList();
                ArrayList seriesNameList = new ArrayList();
                ArrayList categoryList = new ArrayList();
                FArray rowSorArr_Obj = ReportDataDefinition.calculateChartDataDefinition(rdd.getCategoryName(), calculator);
                appendArrayValues(categoryList, rowSorArr_Obj);
                ExpandableCell[] colDefPE = collectCells(rowSorArr_Obj, false);
                int rdSize = rdd.size();
                for (int i = 0; i < rdSize; i++) {
                    SeriesDefinition sd = (SeriesDefinition) rdd.get(i);
                    // The current cell is pushed onto the calculator's cell stack only while the
                    // series name is evaluated, so a name formula resolves relative to pe. The
                    // removeLast must stay paired with this add, or the stack grows by one entry
                    // per series.
                    LinkedList attrList = (LinkedList) calculator.getAttribute(cellStackKey);
                    attrList.add(pe);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(sd.getSeriesName(), calculator);
                    attrList.removeLast();
                    ListSet serName = new ListSet();
                    ExpandableCell[] serNamePE = collectCells(nameObj, true);
                    // Two cases are handled. For a cell range, cells holding a Primitive are
                    // skipped. Otherwise, nested cell arrays are evaluated in full and only
                    // top-level Primitive elements are skipped.
                    boolean serCell = isCellArray(nameObj);
                    if (serCell) {
                        int serLen = serNamePE.length;
                        for (int l = 0; l < serLen; l++) {
                            if (!(serNamePE[l].getValue() instanceof Primitive)) {
                                serName.add(Utils.objectToString(evaluateValue(serNamePE[l].getValue())));
                            }
                        }
                    } else {
                        FArray farr = nameObj;
                        int serLen = farr.length();
                        for (int l = 0; l < serLen; l++) {
                            if (farr.elementAt(l) instanceof ExpandableCell[]) {
                                ExpandableCell[] cells = (ExpandableCell[]) farr.elementAt(l);
                                for (ExpandableCell c : cells) {
                                    serName.add(Utils.objectToString(evaluateValue(c.getValue())));
                                }
                            } else if (!(farr.elementAt(l) instanceof Primitive)) {
                                serName.add(Utils.objectToString(evaluateValue(farr.elementAt(l))));
                            }
                        }
                    }
                    FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(sd.getValue(), calculator);
                    if (isCellArray(valueObj)) {
                        Object[][] array2D = buildValueGrid(valueObj);
                        if (serCell) {
                            ExpandableCell[] values = collectCells(valueObj, true);
                            ExpandableCell[] series = serNamePE;
                            if (array2D.length == 1 || (array2D.length > 0 && array2D[0].length  == 1)) {
                                // This applies to a single-row grid whose category, series and
                                // value ranges all start in the same column and end at the same
                                // column edge (column plus span). Such values are aligned against
                                // the category list by collectMatchedValues instead of being laid
                                // out as a matrix.
                                if (array2D.length == 1 && colDefPE.length > 0 && series.length > 0 && colDefPE[0].getColumn() == series[0].getColumn() && series[0].getColumn() == values[0].getColumn() && colDefPE[colDefPE.length - 1].getColumn() + colDefPE[colDefPE.length - 1].getColumnSpan() == series[series.length - 1].getColumn() + series[series.length - 1].getColumnSpan() && series[series.length - 1].getColumn() + series[series.length  - 1].getColumnSpan() == values[values.length - 1].getColumn() + values[values.length - 1].getColumnSpan()) {
                                    array2D = collectMatchedValues(colDefPE, series, values, categoryList);
                                } else if (array2D.length > 0 && array2D[0].length == 1 && colDefPE.length > 0 && series.length > 0 && colDefPE[0].getRow() == series[0].getRow() && series[0].getRow() == values[0].getRow() && colDefPE[colDefPE.length - 1].getRow() + colDefPE[colDefPE.length - 1].getRowSpan() == series[series.length - 1].getRow() + series[series.length - 1].getRowSpan() && series[series.length - 1].getRow() + series[series.length - 1].getRowSpan() == values[values.length - 1].getRow() + values[values.length - 1].getRowSpan()) {
                                    array2D = collectMatchedValues(colDefPE, series, values, categoryList);
                                } else {
                                    array2D = buildValueMatrix(colDefPE, series, values);
                                }
                            } else {
                                // The grid has several rows and several columns. Each row should
                                // become one series. Transposition is triggered if any one of four
                                // layout hints holds: the first category cell is the left parent
                                // of the first value cell, or the first series cell is its up
                                // parent. The first category sits directly left of the first value
                                // on the same row. The first series sits directly above the first
                                // value in the same column. Or the category and series counts
                                // differ and the grid is categories by series.
                                boolean isTwoAsix = false;
                                if (colDefPE.length > 0 && series.length > 0 && values.length > 0) {
                                    if (colDefPE[0].equals(values[0].getLeftPE()) || series[0].equals(values[0].getUpPE())) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (colDefPE.length > 0 && values.length > 0) {
                                    if (colDefPE[0].getColumn() == values[0].getColumn() - 1 && colDefPE[0].getRow() == values[0].getRow()) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (series.length > 0 && values.length > 0) {
                                    if (series[0].getRow() == values[0].getRow() - 1 && series[0].getColumn() == values[0].getColumn()) {
                                        isTwoAsix = true;
                                    }
                                }
                                // Example: three categories, two series and a 3x2 grid. The grid
                                // is transposed to 2x3, so each of the two series rows holds three
                                // category values.
                                if (array2D.length > 0 && colDefPE.length != series.length) {
                                    if (colDefPE.length == array2D.length && series.length == array2D[0].length) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (isTwoAsix == true) {
                                    int len0 = array2D.length;
                                    // This guard is for an empty grid, where there is no row 0 to
                                    // measure.
                                    int len1 = (len0 == 0 ? 0 : array2D[0].length);
                                    Object[][] transposeObj = new Object[len1][len0];
                                    for (int m = 0; m < len0; m++) {
                                        for (int n = 0; n < len1; n++) {
                                            transposeObj[n][m] = array2D[m][n];
                                        }
                                    }
                                    array2D = transposeObj;
                                }
                            }
                        } else {
                            int rowLen = array2D.length;
                            // Here the series name is not a cell range. With at most one name, a
                            // single-column grid is flattened into one row, so every value lands
                            // in one series. Example: a 4x1 grid becomes 1x4.
                            if (serName.size() <= 1 && rowLen >= 1 && array2D[0].length == 1) {
                                Object[][] array2D_Row = new Object[1][rowLen];
                                for (int m = 0; m < rowLen; m++) {
                                    array2D_Row[0][m] = array2D[m][0];
                                }
                                array2D = array2D_Row;
                            }
                        }
                        int rowLen = array2D.length;
                        int colLen = (rowLen == 0 ? 0 : array2D[0].length);
                        for (int j = 0; j < rowLen; j++) {
                            List attList;
                            // Row j of the grid belongs to the j-th series name. A name already
                            // seen, even from an earlier series definition, reuses its list, and
                            // this row's values are appended to it. Rows beyond the known names
                            // get a null series name and their own list.
                            if (j < serName.size()) {
                                int index = seriesList.indexOf(serName.get(j));
                                if(index != -1){
                                    attList = (ArrayList) seriesNameList.get(index);
                                }else{
                                    attList = new ArrayList();
                                    seriesList.add(serName.get(j));
                                    seriesNameList.add(attList);
                                }
                            } else {
                                attList = new ArrayList();
                                seriesList.add(null);
                                seriesNameList.add(attList);
                            }
                            for (int k = 0; k < colLen; k++) {
                                attList.add(evaluateValue(array2D[j][k]));
                            }
                        }
                    } else {
                        FArray rowArray = valueObj;
                        // Values that are not a cell range all go to the first series name only.
                        // If there is no series name, those values are dropped.
                        if (serName.size() > 0) {
                            int i2 = 0;
                            int index = seriesList.indexOf(serName.get(i2));
                            List attList;
                            if(index != -1){
                                attList = (ArrayList) seriesNameList.get(index);
                            }else{
                                attList = new ArrayList();
                                seriesList.add(serName.get(i2));
                                seriesNameList.add(attList);
                            }
                            int len0 = rowArray.length();
                            for (int j = 0; j < len0; j++) {
                                if (rowArray.elementAt(j) instanceof ExpandableCell[]) {
                                    ExpandableCell[] cells = (ExpandableCell[]) rowArray.elementAt(j);
                                    for (ExpandableCell c : cells) {
                                        attList.add(evaluateValue(c.getValue()));
                                    }
                                } else if (!(rowArray.elementAt(j) instanceof Primitive)) {
                                    attList.add(evaluateValue(rowArray.elementAt(j)));
                                }
                            }
                        }
                    }
                }
                ListSet categorys = new ListSet();
                for (Object o : categoryList) {
                    categorys.add(o);
                }
                categoryList = new ArrayList(categorys);
                Object[][] valueArr = TableDataDefinition.list2Array2D(seriesNameList);
                // seriesList and seriesNameList always grow together. The series labels therefore
                // line up one-to-one with the value rows.
                Object[] categoryArr = seriesList.toArray(new Object[valueArr.length]);

                Object[] columnArr;
                if (valueArr.length > 0) {
                    // Categories are cut to the width of the first value row. toArray pads with
                    // nulls when there are fewer. Example: with five categories and three values
                    // per row, the first three are kept. With two categories, the result is [c1,
                    // c2, null].
                    while (categoryList.size() > valueArr[0].length) {
                        categoryList.remove(categoryList.size() - 1);
                    }
                    columnArr = categoryList.toArray(new Object[valueArr[0].length]);
                } else {
                    categoryList.clear();
                    columnArr = new Object[0];
                }
                topChartData = new NormalChartData(
                        columnArr,
                        categoryArr,
                        valueArr
                );
                // With no value rows or no category labels, a one-cell chart of empty strings
                // stands in, so the painter still gets data.
                if (topChartData == null || valueArr.length == 0 || topChartData.getCategoryLabelCount() == 0) {
                    topChartData = new NormalChartData(
                            new Object[]{""},
                            new Object[]{""},
                            new Object[][]{{""}}
                    );
                }

            } else if (topDefinition instanceof BubbleReportDefinition) {
                BubbleReportDefinition brd = (BubbleReportDefinition) topDefinition;
                ArrayList seriesNames = new ArrayList();
                ArrayList xValues = new ArrayList();
                ArrayList yValues = new ArrayList();
                ArrayList sizes = new ArrayList();
                int cnt = brd.size();
                // Each layer may add several rows to x, y and size through appendRowLists. Those
                // rows need not match the number of series names gathered.
                for (int layer = 0; layer < cnt; layer++) {
                    BubbleSeriesValue bsv = (BubbleSeriesValue) brd.get(layer);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSereisName(), calculator);
                    appendArrayValues(seriesNames, nameObj);

                    FArray xObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesX(), calculator);
                    appendRowLists(xObj, xValues);

                    FArray yObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesY(), calculator);
                    appendRowLists(yObj, yValues);

                    FArray sizeObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesSize(), calculator);
                    appendRowLists(sizeObj, sizes);
                }
                topChartData = new BubbleChartData(seriesNames.toArray(),
                        TableDataDefinition.list2Array2D(xValues),
                        TableDataDefinition.list2Array2D(yValues),
                        TableDataDefinition.list2Array2D(sizes));
            } else if (topDefinition instanceof ScatterReportDefinition) {
                ScatterReportDefinition srd = (ScatterReportDefinition) topDefinition;
                ArrayList seriesNames = new ArrayList();
                ArrayList xValues = new ArrayList();
                ArrayList yValues = new ArrayList();
                int size = srd.size();
                // Every layer adds exactly one x list and one y list, so their rows follow the
                // layer order.
                for (int layer = 0; layer < size; layer++) {
                    ArrayList xValueList = new ArrayList();
                    ArrayList yValueList = new ArrayList();
                    ScatterSeriesValue ssv = (ScatterSeriesValue) srd.get(layer);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesName(), calculator);
                    appendArrayValues(seriesNames, nameObj);

                    FArray xObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesX(), calculator);
                    appendArrayValues(xValueList, xObj);

                    FArray yObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesY(), calculator);
                    appendArrayValues(yValueList, yObj);
                    xValues.add(xValueList);
                    yValues.add(yValueList);
                }
                topChartData = new ScatterChartData(seriesNames.toArray(),
                        TableDataDefinition.list2Array2D(xValues),
                        TableDataDefinition.list2Array2D(yValues));
            } else if (topDefinition instanceof StockReportDefinition) {
                StockReportDefinition srd = (StockReportDefinition) topDefinition;
                ArrayList catNames = new ArrayList();
                ArrayList volumes = new ArrayList();
                ArrayList opens = new ArrayList();
                ArrayList highs = new ArrayList();
                ArrayList lows = new ArrayList();
                ArrayList closes = new ArrayList();
                // Each stock column is flattened on its own. Nothing here checks that the six
                // arrays have equal lengths.
                FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(srd.getCategoryName(), calculator);
                appendArrayValues(catNames, nameObj);

                FArray volumeObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockVolumn(), calculator);
                appendArrayValues(volumes, volumeObj);

                FArray openObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockOpen(), calculator);
                appendArrayValues(opens, openObj);

                FArray highObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockHigh(), calculator);
                appendArrayValues(highs, highObj);

                FArray lowObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockLow(), calculator);
                appendArrayValues(lows, lowObj);

                FArray closeObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockClose(), calculator);
                appendArrayValues(closes, closeObj);

                topChartData = new StockChartData(catNames.toArray(),
                        opens.toArray(),
                        highs.toArray(),
                        lows.toArray(),
                        closes.toArray(),
                        volumes.toArray());
            } else if (topDefinition instanceof GanttReportDefinition) {
                GanttReportDefinition grd = (GanttReportDefinition) topDefinition;
                ArrayList stepList = new ArrayList();
                ArrayList startList = new ArrayList();
                ArrayList endList = new ArrayList();
                ArrayList realStartList = new ArrayList();
                ArrayList realEndList = new ArrayList();
                ArrayList progressList = new ArrayList();
                ArrayList itemsList = new ArrayList();
                FArray stepObj = ReportDataDefinition.calculateChartDataDefinition(grd.getStep(), calculator);
                appendArrayValues(stepList, stepObj);
                // Steps go through a ListSet before use. The start, end and progress rows are not
                // reordered to match.
                ListSet stepSet = new ListSet();
                for (int i = 0; i < stepList.size(); i++) {
                    stepSet.add(stepList.get(i));
                }
                FArray startObj = ReportDataDefinition.calculateChartDataDefinition(grd.getPlanStart(), calculator);
                appendRowLists(startObj, startList);
                FArray endObj = ReportDataDefinition.calculateChartDataDefinition(grd.getPlanEnd(), calculator);
                appendRowLists(endObj, endList);
                FArray realStartObj = ReportDataDefinition.calculateChartDataDefinition(grd.getRealStart(), calculator);
                appendRowLists(realStartObj, realStartList);
                FArray realEndObj = ReportDataDefinition.calculateChartDataDefinition(grd.getRealEnd(), calculator);
                appendRowLists(realEndObj, realEndList);
                FArray progressObj = ReportDataDefinition.calculateChartDataDefinition(grd.getProgress(), calculator);
                appendRowLists(progressObj, progressList);
                FArray itemObj = ReportDataDefinition.calculateChartDataDefinition(grd.getItem(), calculator);
                appendArrayValues(itemsList, itemObj);
                topChartData = new GanttChartData(
                        stepSet.toArray(),
                        TableDataDefinition.list2Array2D(startList),
                        TableDataDefinition.list2Array2D(endList),
                        TableDataDefinition.list2Array2D(realStartList),
                        TableDataDefinition.list2Array2D(realEndList),
                        TableDataDefinition.list2Array2D(progressList),
                        itemsList.toArray());
            } else if (topDefinition instanceof MeterReportDefinition) {
                MeterReportDefinition mrd = (MeterReportDefinition) topDefinition;
                ArrayList catNames = new ArrayList();
                ArrayList valueList = new ArrayList();
                FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(mrd.getName(), calculator);
                appendArrayValues(catNames, nameObj);

                FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(mrd.getValue(), calculator);
                appendArrayValues(valueList, valueObj);

                topChartData =  new MeterChartData(catNames.toArray(), valueList.toArray());
            } else if (topDefinition instanceof MapMoreLayerReportDefinition) {
                MapMoreLayerReportDefinition mmlrd = (MapMoreLayerReportDefinition) topDefinition;
                MapChartData mcd = new MapChartData();
                // Each layer index gets its own area map, filled the same way as the single-layer
                // case.
                for (int layer = 0; layer < mmlrd.getLayerCount(); layer++) {
                    HashMap map = new HashMap();
                    fillMapAreaValues(mmlrd.getValueWithLayerIndex(layer), map);

                    mcd.addDataWithLayerIndex(layer, map);
                }
                topChartData = mcd;
            } else if (topDefinition instanceof MapSingleLayerReportDefinition) {
                MapSingleLayerReportDefinition mslrd = (MapSingleLayerReportDefinition) topDefinition;
                MapChartData mcd = new MapChartData();
                HashMap map = new HashMap();
                fillMapAreaValues(mslrd, map);

                // A single-layer map is stored as layer 0.
                mcd.addDataWithLayerIndex(0, map);
                topChartData = mcd;
            }
            // Every report-data result is passed through the definition's own post-processing with
            // the calculator.
            if (topDefinition != null) {
                topChartData = topDefinition.createTopChartData((TopChartData) topChartData, calculator);
            }
        }
        // Restores the ColumnRow saved at entry. The early null return never changed it.
        calculator.setAttribute(ColumnRow.class, cr);
        // If nothing was produced, the selected chart's plot supplies its empty chart data.
        if (topChartData == null) {
            topChartData = currentChart.getPlot().createNullChartData();
        }
        return topChartData != null ? cc.createChartPainterWithChartData(topChartData, calculator, toolBarIndex, plotChanged) : null;
    }

    /**
     * Returns an empty list for a null definition.
     */
    private ArrayList collectCategoryNames(MapSingleLayerReportDefinition mslrd) {
        ArrayList categoryNames = new ArrayList();
        if (mslrd != null) {
            FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(mslrd.getCategoryName(), calculator);
            appendArrayValues(categoryNames, nameObj);
        }
        return categoryNames;
    }

    /**
     * Fills map with one MapAreaValue per non-empty category name. mslrd must be non-null, since
     * its title count is read directly. The i-th value of each title belongs to the i-th category.
     * Example: categories [A, B] and title "Sales" with values [10, 20] give A Sales=10 and B
     * Sales=20.
     */
    private void fillMapAreaValues(MapSingleLayerReportDefinition mslrd, HashMap map) {
        ArrayList categoryNames = collectCategoryNames(mslrd);
        int values = mslrd.getTitleValueSize();
        ArrayList categoryTitleArr = new ArrayList();
        ArrayList categoryTitleList = new ArrayList();
        for (int i = 0; i < values; i++) {
            SeriesDefinition sd = mslrd.getTitleValueWithIndex(i);
            // The title is the series-name definition itself, used through its toString. It is not
            // evaluated against the calculator.
            categoryTitleList.add(sd.getSeriesName());
            ArrayList valueList = new ArrayList();
            FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(sd.getValue(), calculator);
            appendArrayValues(valueList, valueObj);
            categoryTitleArr.add(valueList);
        }
        int categorySize = categoryNames.size();
        for (int i = 0; i < categorySize; i++) {
            Object name = categoryNames.get(i);
            // A null or empty category name still uses up its index i, so later categories keep
            // their alignment with the value lists. A repeated name replaces the earlier entry in
            // the map.
            if (name != null && StringUtils.isNotEmpty(name.toString())) {
                MapAreaValue av = new MapAreaValue();
                map.put(name, av);
                int titleSize = Math.min(categoryTitleList.size(), categoryTitleArr.size());
                for (int index = 0; index < titleSize; index++) {
                    Object title = categoryTitleList.get(index);
                    ArrayList valueList = (ArrayList) categoryTitleArr.get(index);
                    // A title with fewer values than there are categories simply adds nothing for
                    // the missing ones.
                    if (i < valueList.size()) {
                        Object value = valueList.get(i);
                        if (title != null && StringUtils.isNotEmpty(title.toString())) {
                            Number number = Utils.objectToNumber(value, false);
                            av.addTitleValue(new MapTitleValue(title.toString(), number.doubleValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends rows of values to names. A cell range adds one list per grid row, and a null or
     * empty row adds an empty list. Any other array adds a single flattened list, skipping
     * top-level Primitive elements.
     */
    private void appendRowLists(FArray nameObj, ArrayList names) {
        if (isCellArray(nameObj)) {
            Object[][] array2D = buildValueGrid(nameObj);
            for (Object[] aRay2D : array2D) {
                ArrayList aname = new ArrayList();
                if (aRay2D != null && aRay2D.length > 0) {
                    for (Object aRay : aRay2D) {
                        aname.add(aRay);
                    }
                }
                names.add(aname);
            }
        } else {
            ArrayList name = new ArrayList();
            FArray farr = nameObj;
            int serLen = farr.length();
            for (int l = 0; l < serLen; l++) {
                if (farr.elementAt(l) instanceof ExpandableCell[]) {
                    ExpandableCell[] cells = (ExpandableCell[]) farr.elementAt(l);
                    for (ExpandableCell c : cells) {
                        name.add(evaluateValue(c.getValue()));
                    }
                } else if (!(farr.elementAt(l) instanceof Primitive)) {
                    name.add(evaluateValue(farr.elementAt(l)));
                }
            }
            names.add(name);
        }
    }
}
