package com.fr.chart.chartdata;

/**
 * Read access to a meter's values by position, from 0 to getValuesCount() - 1.
 */
public interface MeterData {

	
    /**
     * 返回值序列的数量
     * 
     * @return 值序列的数量
     */
    int getValuesCount() ;

    /**
     * 获得数据集中的第index个数值
     * 
     * @param index
     *            序列号
     * @return 返回的数值
     */
    Number getValue(int index) ;
	
}
