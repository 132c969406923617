package com.fr.web.core.chwriter;

import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

/**
 * 记录box的内容在哪些单元格上显示的数据结构.
 */
public class HtmlWriteCellBox {
	
	// USELESS表示该box写出一个div且不含内容
	private static final ColumnRow[] BOX_USELESS = new ColumnRow[0];
	
	// box的内容
	private ResultCellElement cell;
	// box内容在浏览器上显示需要的内容
	private ColumnRow[] htmlID;
	
	/**
	 * 构造.
	 * @param cell box的内容
	 */
	public HtmlWriteCellBox(ResultCellElement cell){
		// htmlID stays null until setHtmlID or setBoxUSELESS is called.
		this.cell = cell;
	}
	
	/**
	 * 获取box的内容.
	 * @return box的内容
	 */
	public ResultCellElement getCell(){
		return cell;
	}
	
	/**
	 * 获取box内容在浏览器上显示需要的内容.
	 * @return 浏览器上显示需要的内容
	 */
	public ColumnRow[] getHtmlID(){
		return htmlID;
	}

	/**
	 * 记录box内容在浏览器上显示需要的内容.
	 * @param htmlID 浏览器上显示需要的内容
	 */
	public void setHtmlID(ColumnRow[] htmlID){
		this.htmlID = htmlID;
	} 
	
	/**
	 * 记录该box是一个div且不含内容.
	 */
	public void setBoxUSELESS(){
		// The shared empty array acts as a marker; isBoxUSELESS compares by reference, so another
		// empty array does not count.
		this.htmlID = BOX_USELESS;
	}
	
	/**
	 * 判断该box是否是一个div且不含内容.
	 * @return 返回true表示是一个div且不含内容
	 */
	public boolean isBoxUSELESS(){
		return this.htmlID == BOX_USELESS;
	}	
	
}
