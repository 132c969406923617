/*
 * Renders a report clip to an HTML table through the parent writer, then hides the rows and
 * columns that a TreeCellWriter marked in its tree_dn sets. clipReport2Html sizes trs and tds to
 * the clip and sets isFrozen. While the flag is set, dealWithTrTag and dealWithTdTag record tags
 * by their clip-relative row and column. Marked rows and columns then get display:none and classes
 * the page can toggle, and on IE the table width is reduced by the hidden columns. A finally block
 * resets the flag and the arrays, so they last for one call only.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

public class TreeHTMLWriter extends HTMLWriter {
	
	private Tag[] trs;//先保存所有tr 便于根据需要显示或者隐藏
	/**
	 * Td tags indexed [row][column] relative to the clip rectangle, filled only while isFrozen is
	 * true.
	 */
	private Tag[][] tds;
	/**
	 * True only inside clipReport2Html; the tag hooks ignore calls outside it, when the arrays may
	 * be null.
	 */
	private boolean isFrozen = false;
	
	protected TreeHTMLWriter(){
	}
	
	public static HTMLWriter getInstance(){
		return new TreeHTMLWriter();
	}
	
	protected Tag clipReport2Html(WebReportCase wrc, Rectangle r, int col_left, CellHtmlWriter cellWriter, 
			Repository repository, boolean heavy){
		isFrozen = true;
		try{
			trs = new Tag[r.height];
			tds = new Tag[r.height][r.width];
			// The arrays are allocated before the parent call, so any hook call made during it has
			// slots to fill.
			Tag t = super.clipReport2Html(wrc, r, col_left, cellWriter, repository, heavy);
			int needDeleteWidth = 0;//记录所有被删除列的总宽度 便于设置table的宽度
			boolean isIE = repository.getBrowser().isIE();
			if(cellWriter instanceof TreeCellWriter){
				// Both sets are read into locals because the writer's tree info is cleared below,
				// and these locals are still used after that.
				HashSet tree_dn_rowIndex = ((TreeCellWriter) cellWriter).tree_dn_rowIndex;
				HashSet tree_dn_columnIndex = ((TreeCellWriter) cellWriter).tree_dn_columnIndex;
				int columnIndex = 0;
				if(tree_dn_rowIndex != null && tree_dn_rowIndex.size() > 0){
					Iterator it = tree_dn_rowIndex.iterator();
					while(it.hasNext()){
						int rowIndex = ((Integer)it.next()).intValue();
						// Indices in the set are absolute, so subtracting r.y gives the clip row;
						// e.g. r.y 10 and rowIndex 12 give trs[2]. Rows with no recorded tr or no
						// pixel height are skipped.
						if(trs[rowIndex - r.y] == null) continue;
						if(wrc.getRowPixHeight(rowIndex) <= 0) continue;
						trs[rowIndex -r.y].cls("tntr").css("display", "none");
						// On IE each visible cell of a hidden row is also hidden and tagged with
						// its absolute column, except for columns that the column pass below hides
						// itself.
						if(isIE){
							Tag[] ts = tds[rowIndex - r.y];
							if(ts == null) continue;
							for(int i = 0; i< ts.length; i++){
								if(ts[i] == null) continue;
								if(wrc.getColumnPixWidth(i + r.x) == 0) continue;
								columnIndex = i + r.x;
								if(tree_dn_columnIndex == null || !tree_dn_columnIndex.contains(new Integer(columnIndex))){
									ts[i].cls("tntd").css("display", "none").attr("tdcol", columnIndex + "");
								}
							}
						}
					}				
				}
				((TreeCellWriter) cellWriter).clearTreeInfo();//用完之后对这两个变量进行置空
				if(tree_dn_columnIndex != null && tree_dn_columnIndex.size() > 0){
						Iterator it = tree_dn_columnIndex.iterator();						
						while(it.hasNext()){
							int colIndex = ((Integer)it.next()).intValue();
							// A collapsed column with a width is hidden in every recorded row of
							// nonzero height; realhd marks these cells as hidden by column rather
							// than by row.
							if(wrc.getColumnPixWidth(colIndex) > 0){
								for(int i = 0;i < tds.length; i++){
									if(tds[i] == null) continue;
									if(tds[i][colIndex - r.x] == null) continue;
									if(wrc.getRowPixHeight( i + r.y) <= 0) continue;
									tds[i][colIndex - r.x].cls("tntd").css("display", "none").attr("tdcol", colIndex + "").attr("realhd", "true");
								}
							}
							// Zero-width columns add nothing here; the sum is used only for the IE
							// width correction.
							needDeleteWidth += wrc.getColumnPixWidth(colIndex);
						}
				}
			}
			//ie下需要将table的宽度减去所有被删除列的宽度之和
			if(isIE){
				String width = t.getCss("width");
				// Takes the number before px in the table's width css; e.g. 800px with 120 px of
				// hidden columns becomes 680px. The width css must be present and given in px.
				int totalWidth = Integer.parseInt(width.substring(0, width.indexOf("px")));
				t.css("width", (totalWidth - needDeleteWidth) + "px");
			}
			return t;
		} finally{
			isFrozen = false;
			clearTreeInfo();
		}
	}
	
	protected void dealWithTrTag(Tag tr, int row){
		 if(isFrozen)	 trs[row] = tr;
	}
	
	protected void dealWithTdTag(Tag td, Rectangle r, int col, int row){
		// Ignores cells outside the clip's width and height, so tds is never indexed out of range.
		if(isFrozen && row < r.height && row >= 0 && col < r.width && col >= 0){
			tds[row][col] = td;
		}
	}
	
	public void clearTreeInfo(){
		trs = null;
		tds = null;
	}
}
