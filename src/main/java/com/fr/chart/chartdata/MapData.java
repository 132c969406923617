package com.fr.chart.chartdata;

/**
 * 地图数据接口
 */
public interface MapData {

}
