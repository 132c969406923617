package com.fr.chart.chartdata;

/**
 * 甘特图数据接口
 */
public interface GanttData {

    /**
     * 开始计划值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 值
     */
    public Number getPlanStart(int datasetID, int categoryIndex);

    /**
     * 结束计划值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 值
     */
    public Number getPlanEnd(int datasetID, int categoryIndex);

    /**
     * 开始实际值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 值
     */
    public Number getRealStart(int datasetID, int categoryIndex);
    

    /**
     * 结束实际值
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 该值
     */
    public Number getRealEnd(int datasetID, int categoryIndex);
    

    /**
     * 完成百分比
     *
     * @param datasetID 数据集合ID
     *
     * @param categoryIndex 位置
     *
     * @return 值
     */
    public Number getProgress(int datasetID, int categoryIndex);


    /**
     * 项目名称
     *
     * @param datasetID 数据集合ID
     *
     * @return 项目名称
     */
    public Object getIDName(int datasetID);

    /**
     * 计算数据集个数
     * 
     * @return 值
     *
     */
    public int getIDCount();

    /**
     * 计算开始项的个数
     * 
     * @return 值
     *
     */
    public int getPlanStartCount();

    /**
     * 计算结束项的个数
     * 
     * @return 值
     *
     */
    public int getPlanEndCount();
}
