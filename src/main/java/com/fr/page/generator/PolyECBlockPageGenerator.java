/*
 * Turns the overlap between a cell block and a page into the column and row ranges, offsets and
 * trimmed sizes that a ClippedECPage needs. generatePage runs initPageColumns and initPageRows.
 * Each one copies the block's size list and walks it with findColumnRows, recording in a PageData
 * the first and last index the overlap covers. It grows the offset by any gap before the first
 * index and adjusts the edge sizes in the copy.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.poly.ResultECBlock;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

public class PolyECBlockPageGenerator extends PolyBlockPageGenerator{

	public PolyECBlockPageGenerator(ResultReport source_report,
			UnitRectangle intersect, PaperSetting paperSetting, UNIT offsetX,
			UNIT offsetY, int x, int y) {
		super(source_report, intersect, paperSetting, offsetX, offsetY, x, y);
	}
	
	private class PageData{
		
		private FT ft;
		
		private UNIT offset;
		
		private DynamicUnitList list;
		
		public PageData(FT ft, UNIT offset, DynamicUnitList list){
			this.ft 		= ft;
			this.offset 	= offset;
			this.list 		= list;
		}
		
		/**
		 * Both ends found means the scan can stop; -1 marks an end not found yet.
		 */
		public boolean isEffective(){
			return (ft.getFrom() != -1) && (ft.getTo() != -1);
		}
	}
	
	
	/**
	 * Checks one index against a window that starts off_abs from the block edge and is d_width
	 * long, using cg, the list's range value from zero to index. Example: with off_abs 30, the
	 * first index with cg 40 becomes from, and 10 is added to the offset. The to end is the first
	 * index whose cg reaches off_abs + d_width; with d_width 50 and cg 90, the overshoot of 10 is
	 * taken off the size at index - 1.
	 */
	private void findColumnRows(DynamicUnitList list, int length, int index, PageData pd, UNIT off_abs, UNIT d_width){
		
		UNIT cg = list.getRangeValueFromZero(index);
		if(pd.ft.getFrom() == -1){
			//求出beginColumnRow
			UNIT dis = cg.subtract(off_abs); //上次切图的尺寸
			if(dis.equal_zero()){
				pd.ft.setFrom(index);
			}else if (dis.more_than_zero()){
				pd.ft.setFrom(index);
				pd.offset = pd.offset.add(dis);
			}
		}
		
		if(pd.ft.getTo() == -1){
			//求出endColumnRow
			UNIT dis = cg.subtract(off_abs).subtract(d_width);//这次到最后边界的距离
			if(dis.equal_zero()){
				pd.ft.setTo(index);
			}else if (dis.more_than_zero()){
				pd.ft.setTo(index);
				FU clp = list.get(index - 1).subtract(dis);
				pd.list.set(index - 1, clp);
			}else if (index == length - 1){//最后一列(行)
				pd.list.set(index, UNIT.ZERO.subtract(dis));
			}
					
		}
	}
	
		/**
	   * 把列的宽度数目初始化为PageData类型的对象。
	   */
	private PageData initPageColumns(ResultECBlock block){
	  //块的列宽List_DEC
	  DynamicUnitList cgl = block.getColumnWidthList_DEC();
	  DynamicUnitList clp = cgl;
	  try{
			//因为后边要对此创建的对象进行修改，所以应该构造一个新对象，否则ResultReport会出错。
			// >>>>>此项clone操作非常重要
			  clp = (DynamicUnitList)cgl.clone(); 
		}catch(CloneNotSupportedException ex){
			// If cloning fails, clp still refers to the block's own column list, so the trimming
			// below writes into it.
			FRContext.getLogger().error(ex.getMessage(), ex);
	    }
	  PageData pd = new PageData(new FT(-1, -1), offsetX, clp);
	  
	  //交集左边界相对于块左边界的距离
	  UNIT off_abs = intersect.x.subtract(block.getBounds().x);
	
	  UNIT d_width = intersect.width;
	  int length = block.getColumnCount();
	  for(int i = 0; i < length; i++){
	      // cgl, not the copy, is scanned, so trimmed sizes never shift the positions read for
	      // later indexes.
	      findColumnRows(cgl, length, i, pd, off_abs, d_width);
	   
	      if(pd.isEffective()){
	          return pd;
	      }
	  }
	  // If the scan ends first, an end still at -1 becomes the column count, one past the last
	  // column.
	  if(pd.ft.getFrom() == -1){
		 pd.ft.setFrom(block.getColumnCount());
	  }
	  
	  if(pd.ft.getTo() == -1){
	     pd.ft.setTo(block.getColumnCount());
		}
	  return pd;
	}
	
	/**
	   * 把行的高度数目初始化为PageData类型的对象。
	   */
	  private PageData initPageRows(ResultECBlock block){
		DynamicUnitList rgl = block.getRowHeightList_DEC();
	    DynamicUnitList clp = rgl;
	    try{
			clp = (DynamicUnitList)rgl.clone();//>>>>因为后边要对此创建的对象进行修改，所以应该构造一个新对象，否则ResultReport会出错。
		}catch(CloneNotSupportedException ex){
			FRContext.getLogger().error(ex.getMessage(), ex);
	    }
	    PageData pd = new PageData(new FT(-1, -1), offsetY, clp);
	    
	    UNIT off_abs = block.getBounds().y;
	    off_abs = intersect.y.subtract(off_abs);//这个地方也要考虑切割
	    
	    UNIT d_height = intersect.height;
		
	    int length = block.getRowCount();
	    for(int i = 0; i < length; i++){
	      findColumnRows(rgl, length, i, pd, off_abs, d_height);
	      
	      if(pd.isEffective()){
	          return pd;
	      }
	  }
	  if(pd.ft.getFrom() == -1){
		pd.ft.setFrom(block.getRowCount());
	  }
	  
	  if(pd.ft.getTo() == -1){
		 pd.ft.setTo(block.getRowCount());
	  }
	  return pd;
	}
	
	public ClippedPage generatePage(ResultECBlock block){
	  PageData h = initPageColumns(block);
	  PageData v = initPageRows(block);
	  
	  ClippedECPage page = new ClippedECPage(source_report, block, h.ft.getFrom(), paperSetting, 
	      new FT[]{v.ft}, new FT[]{h.ft}, 
	      h.offset, v.offset, x, y);
	  // Pixel size lists come from the trimmed copies, not from the block's own lists.
	  page.setColumnWidthDynamicPixList(h.list.toDynamicPixList());
	  page.setRowHeightDynamicPixList(v.list.toDynamicPixList());
	  return page;
	}
}
