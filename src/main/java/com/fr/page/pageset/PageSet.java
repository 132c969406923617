package com.fr.page.pageset;

import com.fr.page.ReportPage;
import com.fr.page.stable.PrintableSet;

/**
 * 分页结果: 一组按打印顺序排列的报表页.
 */
public interface PageSet extends PrintableSet {

	/**
	 * 第index页(从0开始), 超出范围时为null
	 */
	public ReportPage getPage(int index);

	/**
	 * 总页数
	 */
	public int size();

	/**
	 * 页数是否预先可知
	 */
	public boolean isSizePredictable();

	/**
	 * 供导出逐页遍历的页集合
	 */
	public PageSet traverse4Export();

	/**
	 * 释放所持有的页
	 */
	public void release();
}
