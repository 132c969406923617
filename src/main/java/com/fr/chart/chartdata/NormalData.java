/*
 * Read-only contract for category, series and value chart data: label counts, original and display
 * labels for both axes, and numbers addressed by series index and then category index.
 */
package com.fr.chart.chartdata;

/**
 * 分类-系列-值 的数据.
 */
public interface NormalData {

	public int getCategoryLabelCount();

	public Object getCategoryOriginalLabel(int index);

	public Object getCategoryPresentLabel(int index);

	public int getSeriesCount();

	public Object getSeriesOriginalLabel(int index);

	public Object getSeriesPresentLabel(int index);

	/**
	 * 第series个系列在第category个分类上的值
	 */
	public Number getValueAt(int series, int category);
}
