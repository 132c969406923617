/*
 * Static constants shared by report code. They include a table pairing paper-size display names
 * with PaperSize values, plus int codes grouped by purpose: page orientation (0 portrait, 1
 * landscape) and the current selection kind (cell, row, column). They also cover header/footer
 * page types (default, first, last, odd, even, numbered 0 to 4 and listed in that order in
 * PAGE_INFO), move directions (default, up, left, down, right) and auto-shrink modes (none,
 * height, width, default). Execution modes (page, write, form, analysis) complete the set. Codes
 * are only unique within their own group, so 0 means something different in each.
 */
package com.fr.report.stable;

import com.fr.base.PaperSize;
import com.fr.general.Inter;

/**
 * The header/footer page-type codes match the int pageType keys used by ReportAttrSet, where
 * REPORTPAGE_DEFAULT (0) is the type whose header and footer are created on demand.
 */
public class ReportConstants {

	/**
	 * Private so the class cannot be instantiated and serves only as a holder of constants.
	 */
	private ReportConstants(){
		
	}
	
	/**
	 * Each row is {display name, PaperSize}, so index 0 is the label and index 1 is the size, in
	 * listing order. Rotated, XL and ML variants join the base name, a space and text from
	 * Inter.getLocText. The array is built once when the class loads, so those suffixes are fixed
	 * from then on.
	 */
	public static final Object[][] PaperSizeNameSizeArray = new Object[][] {
		 {"9X11", PaperSize.PAPERSIZE_9X11},
		 {"10X11", PaperSize.PAPERSIZE_10X11},
		 {"10X14", PaperSize.PAPERSIZE_10X14},
		 {"11X17", PaperSize.PAPERSIZE_11X17},
		 {"15X11", PaperSize.PAPERSIZE_15x11},
		 {"Letter", PaperSize.PAPERSIZE_LETTER},
		 {"Note", PaperSize.PAPERSIZE_NOTE},
		 {"Legal", PaperSize.PAPERSIZE_LEGAL},
		 {"A0", PaperSize.PAPERSIZE_A0},
		 {"A1", PaperSize.PAPERSIZE_A1},
		 {"A2", PaperSize.PAPERSIZE_A2},
		 {"A3", PaperSize.PAPERSIZE_A3},
		 {"A3 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A3_XL},
		 {"A4", PaperSize.PAPERSIZE_A4},
		 {"A4 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A4_XL},
		 {"A4 " + Inter.getLocText("PaperSize_ML"), PaperSize.PAPERSIZE_A4_ML},
		 {"A5", PaperSize.PAPERSIZE_A5},
		 {"A5 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A5_XL},
		 {"A6", PaperSize.PAPERSIZE_A6},
		 {"A7", PaperSize.PAPERSIZE_A7},
		 {"A8", PaperSize.PAPERSIZE_A8},
		 {"B0", PaperSize.PAPERSIZE_B0},
		 {"B1", PaperSize.PAPERSIZE_B1},
		 {"B2", PaperSize.PAPERSIZE_B2},
		 {"B3", PaperSize.PAPERSIZE_B3},
		 {"B4", PaperSize.PAPERSIZE_B4},
		 {"B4(JIS)", PaperSize.PAPERSIZE_B4_JIS},
		 {"B5(JIS)", PaperSize.PAPERSIZE_B5_JIS},
		 {"B6(JIS)", PaperSize.PAPERSIZE_B6_JIS},
		 {"A3 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A3_ROTATE},
		 {"A4 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A4_ROTATE},
		 {"A5 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A5_ROTATE},
		 {"A6 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A6_ROTATE},
		 {"B4(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B4_JIS_ROTATE},
		 {"B5(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B5_JIS_ROTATE},
		 {"B6(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B6_JIS_ROTATE},
		 
		 {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
		 {"Ledger", PaperSize.PAPERSIZE_LEDGER},
		 {"Halfletter", PaperSize.PAPERSIZE_HALFLETTER},
	};
	
	/**
	 * 纵向
	 */
	public static final int PORTRAIT = 0;

	/**
	 * 横向
	 */
	public static final int LANDSCAPE = 1;
	
	/** 
	 * 单元格
	 */  
	public static final int CURRENT_CELLELEMENT = 0;
	
	/** 
	 * 行
	 */  
	public static final int CURRENT_ROW = 1;
	
	/** 
	 * 列
	 */  
	public static final int CURRENT_COLUMN = 2;

    /**
     * 已经执行过的子区域索引
     */
    public static final String EXECUTED_SON_RANGE_INDEXLIST = "$$son_range_indexlist"; 

	/**
	 * 通用页
	 */
	public static final int REPORTPAGE_DEFAULT = 0;

	/**
	 * 第一页
	 */
	public static final int REPORTPAGE_FIRST = 1;

	/**
	 * 最后一页
	 */
	public static final int REPORTPAGE_LAST = 2;

	/**
	 * 奇数页
	 */
	public static final int REPORTPAGE_ODD = 3;

	/**
	 * 偶数页
	 */
	public static final int REPORTPAGE_EVEN = 4;
	
	/**
	 * 用于页首部尾部的属性设定
	 */
	public static final int[] PAGE_INFO =  new int[]{
		REPORTPAGE_DEFAULT,REPORTPAGE_FIRST,REPORTPAGE_LAST,REPORTPAGE_ODD,REPORTPAGE_EVEN};
	


	/**
	 * 默认移动方向
	 */
	public static final int MOVE_DIRECTION_DEFAULT = 0;

	/**
	 * 向上
	 */
	public static final int MOVE_DIRECTION_UP = 1;

	/**
	 * 向左
	 */
	public static final int MOVE_DIRECTION_LEFT = 2;


	/**
	 * 向下
	 */
	public static final int MOVE_DIRECTION_DOWN = 3;

	/**
	 * 向右
	 */
	public static final int MOVE_DIRECTION_RIGHT = 4;
	
	
	/**
	 * 自动缩小以适应为无
	 */
	public static final int AUTO_SHRINK_TO_FIT_NONE = 0;
	
	/**
	 * 自动缩小以适应为高
	 */
	public static final int AUTO_SHRINK_TO_FIT_HEIGHT = 1;
	
	/**
	 * 自动缩小以适应为宽
	 */
	public static final int AUTO_SHRINK_TO_FIT_WIDTH = 2;
	
	/**
	 * 自动缩小以适应为默认
	 */
	public static final int AUTO_SHRINK_TO_FIT_DEFAULT = 3;
	
	
	/**
	 * 执行报表
	 */
	public static final int EXECUTE_PAGE = 0;

	/**
	 * 执行写回
	 */
    public static final int EXECUTE_WRITE = 1;
    

	/**
	 * 执行录入表单
	 */
    public static final int EXECUTE_FORM = 2;
    
    
    /**
     * 执行报表分析原始
     */
	public static final int EXECUTE_ANALYSIS = 3;
	
}
