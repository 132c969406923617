/*
 * Holds the data for a Gantt chart: one label per step, one ID per item, and 2-D arrays of planned
 * and actual start and end values and progress. The five value getters all go through the
 * inherited getDataValue, passing the dataset (item) index first and the step index second.
 * dealPresent rebuilds the category labels from the step names. createTableModel4Demo shows the
 * same data as a 7-column table with one row per item-and-step pair. The four time columns are
 * formatted as dates.
 */
package com.fr.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/*
 * 甘特图的数据 （gantt）
 */
public class GanttChartData extends TopChartData implements GanttData {
    /**
     * Step labels act as the categories, so getCategoryLabelCount and getCategoryOriginalLabel
     * read this array.
     */
    private Object[] stepName;// 步骤名称数组

    /**
     * In arrays built by GanttTableDefinition, the outer index follows item order and each inner
     * array holds that item's values.
     */
    private Object[][] planStart;// 计划开始时间数组

    private Object[][] planEnd;// 计划结束时间数组

    private Object[][] realStart;// 实际开始时间数组

    private Object[][] realEnd;// 实际结束时间数组

    private Object[][] progress;// 完成进度

    private Object[] itemID;// 项目编号

    public GanttChartData() {

    }

    public GanttChartData(Object[] stepName, Object[][] planStart, Object[][] planEnd,
                          Object[][] realStart, Object[][] realEnd, Object[][] progress, Object[] itemID) {
        this.stepName = stepName;
        this.planStart = planStart;
        this.planEnd = planEnd;
        this.realStart = realStart;
        this.realEnd = realEnd;
        this.progress = progress;
        this.itemID = itemID;
    }

    public Object getIDName(int idIndex) {
        // Returns null when there are no IDs or the index is past the end, instead of failing.
        return itemID != null && idIndex < itemID.length ? itemID[idIndex] : null;
    }

    public int getIDCount() {
        // Never returns less than 1, even with no IDs. Data without items therefore counts as one
        // dataset, and the demo table's row % and row / arithmetic never divides by zero. For
        // example, null IDs with 3 steps gives 3 rows.
        return itemID != null ? Math.max(itemID.length, 1) : 1;
    }

    public int getPlanStartCount() {
        return planStart != null ? planStart.length : 0;
    }

    public int getPlanEndCount() {
        return planEnd != null ? planEnd.length : 0;
    }

    /**
     * 结束计划值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */
    public Number getPlanEnd(int datasetID, int categoryIndex) {
        return getDataValue(datasetID, categoryIndex, planEnd);
        
    }

    /**
     * 开始计划值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */
    public Number getPlanStart(int datasetID, int categoryIndex) {
        return getDataValue(datasetID, categoryIndex, planStart);
    }

    /**
     * 完成百分比
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */

    public Number getProgress(int datasetID, int categoryIndex) {
        return getDataValue(datasetID, categoryIndex, progress);
    }

    /**
     * 结束实际值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */
    public Number getRealEnd(int datasetID, int categoryIndex) {

        return getDataValue(datasetID, categoryIndex, realEnd);
    }

    /**
     * 开始实际值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */
    public Number getRealStart(int datasetID, int categoryIndex) {

        return getDataValue(datasetID, categoryIndex, realStart);
    }

    public Object getCategoryOriginalLabel(int index) {
        // Gives an empty string rather than null for a missing step, so callers can call toString
        // on it.
        return (stepName != null && index < stepName.length) ? stepName[index] : "";
    }

    public int getCategoryLabelCount() {
        return stepName != null ? stepName.length : 0;
    }

    protected void dealDiscard(int rowStart, int colStart, boolean isSeries, boolean isCategory, boolean isValue, boolean isVColumn) {
    }

    protected void dealPresent(Present yPresent, Present xPresent, Calculator cal) {
        if (yPresent != null) {
            // Clears before re-adding, so calling this again does not append a second copy of
            // every label; nothing changes when yPresent is null.
            clearCate();

            for (int i = 0; i < getCategoryLabelCount(); i++) {
                // Each original step label is passed through yPresent with the calculator, and the
                // string form is stored in step order.
                addCategoryPresent(yPresent.present(getCategoryOriginalLabel(i), cal).toString());
            }
        }
    }

    protected void dealHugeData() {

    }
    
    public AbstractTableModel createTableModel4Demo() {
    	
    	return new AbstractTableModel() {

	private static final long serialVersionUID = -6050790362043167442L;


		public int getRowCount() {
                // One row per item for each step. For example, 2 items and 3 steps give 6 rows.
                return getIDCount() * getCategoryLabelCount();
            }
    
    // Column 0 and any index outside 1 to 6 fall through to the project-ID heading, which matches
    // column 0 in getValueAt.
    public String getColumnName(int column){
        if(column==1){
            return Inter.getLocText("ChartF-Step");
        }
        else if(column==2){
            return Inter.getLocText("ChartF-PlansToBegin");
        }
        else if(column==3){
            return Inter.getLocText("ChartF-EndOfTheProject");
        }
        else if(column==4){
            return Inter.getLocText("ChartF-TheActualStart");
        }
        else if(column==5){
            return Inter.getLocText("ChartF-TheActualEnd");
        }
        else if(column==6){
            return Inter.getLocText("ChartF-PercentageOfCompletion");
        }
        else {
            return Inter.getLocText("ChartF-ProjectID");
        }
    }

            public int getColumnCount() {
                return 7;
            }

            public Object getValueAt(int row_index, int column_index) {
            	Object value = null;
            	Number data = null;
                if(column_index == 0){                        
                    // The row index splits into item = row % count and step = row / count. With 2
                    // items, row 5 is item 1 of step 2, so all items of one step sit next to each
                    // other.
                    return getIDName(row_index % getIDCount());
                }
                else if(column_index == 1){
                    return getCategoryOriginalLabel(row_index / getIDCount());
                }
                else if(column_index == 2){
                    data = getPlanStart(row_index % getIDCount(), row_index / getIDCount());
                }
                else if(column_index == 3){
                    data = getPlanEnd(row_index % getIDCount(), row_index / getIDCount());
                }
                else if(column_index == 4){
                    data = getRealStart(row_index % getIDCount(), row_index / getIDCount());
                }
                else if(column_index == 5){
                    data = getRealEnd(row_index % getIDCount(), row_index / getIDCount());
                }   
                else if(column_index == 6){
                    // Progress is returned as the raw Number and is not date-formatted like
                    // columns 2 to 5.
                    return getProgress(row_index % getIDCount(), row_index / getIDCount());
                }
                else {
                    return "";
                }

                // 时间列按日期格式显示, 缺失值显示为 0 对应的日期
            	if(data == null){
            		data = new Long(0);
            	}
            	// A new formatter is built on every call and uses the JVM's default time zone.
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            	// The number is read as milliseconds since the epoch, so 0 shows as 1970-01-01 in
            	// UTC-based zones.
            	return sdf.format(new Date(data.longValue()));
            }

	
    	};
    }
}
