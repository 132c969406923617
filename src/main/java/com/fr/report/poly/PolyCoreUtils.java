/*
 * Geometry helpers for poly-sheet blocks, computed in FU. They measure gaps between bounds, test
 * whether one block lies wholly left of or above another within DELTA, and shift rectangle fields.
 * relayout uses them to give executed result blocks at least the horizontal and vertical gaps that
 * their same-named template blocks had, unless a block freezes its width or height.
 */
package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.stable.Block;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

public class PolyCoreUtils {
	
	/**
     * 两个Block在水平方向上的间距
     */
    public static UNIT afterRight(Block middle, Block right){
    	// Gap between the nearer edges, whichever block lies to the right: middle x 0, width 100
    	// and right x 150 give 150 - 100 = 50. A negative result means overlap, and equal x gives
    	// zero.
    	if(middle.getBounds().x.equals(right.getBounds().x)){
    		return UNIT.ZERO;
    	}else if(middle.getBounds().x.toFU() - right.getBounds().x.toFU()>0){ 
    		return FU.getInstance(middle.getBounds().x.toFU() - (right.getBounds().x.toFU()+right.getBounds().width.toFU()));
    	}
        return FU.getInstance(right.getBounds().x.toFU() - (middle.getBounds().x.toFU()+middle.getBounds().width.toFU()));
    }
    
    public static UNIT afterBottom(Block middle, Block bottom){
    	if(middle.getBounds().y.equals(bottom.getBounds().y)){
    		return UNIT.ZERO;
    	}else if(middle.getBounds().y.toFU() - bottom.getBounds().y.toFU()>0){ 
    		return FU.getInstance(middle.getBounds().y.toFU() - (bottom.getBounds().y.toFU()+bottom.getBounds().height.toFU()));
    	}
        return FU.getInstance(bottom.getBounds().y.toFU() - (middle.getBounds().y.toFU()+middle.getBounds().height.toFU()));
    }
    
    /**
     * 在..左边±DELTA内
     */
    public static boolean isAllOnLeft(Block allOn, Block block2){
    	UNIT x = allOn.getBounds().x;
    	UNIT w = allOn.getBounds().width;
    	UNIT otherX = block2.getBounds().x;
    	// True when allOn ends no more than DELTA past block2's start: x 0, width 100 is on the
    	// left of any block whose x is at least 100 - DELTA.
    	return x.add(w).subtract(otherX).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
    }
    
    /**
     * 在..上边±DELTA内
     */
    public static boolean isAllOnTop(Block allOn, Block block2){
    	UNIT y = allOn.getBounds().y;
    	UNIT h = allOn.getBounds().height;
    	UNIT otherY = block2.getBounds().y;
    	return y.add(h).subtract(otherY).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
    }
    
    /**
     * 向右移动size UNIT
     */
    public static void addX(UnitRectangle r, UNIT size){
    	r.x = FU.getInstance(r.x.toFU() + size.toFU());
    }
    
    public static void addY(UnitRectangle r, UNIT size){
    	r.y = FU.getInstance(r.y.toFU() + size.toFU());
    }
    
    public static void addW(UnitRectangle r, UNIT size){
    	r.width = FU.getInstance(r.width.toFU() + size.toFU());
    }
    
    public static void addH(UnitRectangle r, UNIT size){
    	r.height = FU.getInstance(r.height.toFU() + size.toFU());
    }
    
    /**
     * Counts how many each-sized steps cover total, rounded up with a minimum of one. Total 10,
     * each 3 leaves 7, 4, 1, -2, so the result is 4; a total no larger than each returns 1.
     */
    public static int num(UNIT total, UNIT each){
    	UNIT subTotal =  total.subtract(each);
    	int i = 1; 
    	while(subTotal.more_than_zero()){
    		subTotal = subTotal.subtract(each);
    		i++;
    	}
    	return i;
    }
    
    public static UnitRectangle getDefaultBlockBounds(){
    	UNIT width = UNIT.ZERO;
    	for(int i=0;i<3;i++){
    		width = width.add(UNITConstants.DEFAULT_COL_WIDTH);
    	}
    	UNIT height = UNIT.ZERO;
    	for(int i=0;i<6;i++){
    		height = height.add(UNITConstants.DEFAULT_ROW_HEIGHT);
    	}
		return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, width, height);
    }
    
    public static void relayout(AbstractPolyReport prp, PolyWorkSheet pws){
    	int blocksNum = prp.getBlockCount();
    	for(int i=0;i<blocksNum;i++){
    		// Result blocks are paired by name with template blocks in pws; the layout tests use
    		// template bounds, and the shifts use result bounds.
    		ResultBlock tb1 = (ResultBlock)prp.getBlock(i);
    		Block tlb1 = pws.getBlockByName(tb1.getBlockName());
    		for(int j=0;j<blocksNum;j++){
    			ResultBlock tb2 = (ResultBlock)prp.getBlock(j);
    			Block tlb2 = pws.getBlockByName(tb2.getBlockName());
    			if(tb1==tb2){
    				continue;
    			}
    			// Horizontal case: tlb2 must not lie wholly left of tlb1, and the two must not
    			// stack vertically; then tb2 may be moved right.
    			if(!isFreezeWidth(tb1)){
    				// 不上下、左右的block
    				if(!isAllOnLeft(tlb2, tlb1) && !isAllOnTop(tlb1, tlb2) && !isAllOnTop(tlb2, tlb1)){
    					UNIT afterRight = afterRight(tlb2, tlb1);
    					modifyX(tb2,  afterRight(tb2, tb1), afterRight);
    				}
    			}
    			// Vertical counterpart: the pair must not sit side by side, and tlb2 must not lie
    			// wholly above tlb1.
    			if(!isFreezeHeight(tb1)){
    				// 必须Y轴领先一个block
    				if(!isAllOnTop(tlb2, tlb1) && !isAllOnLeft(tlb2, tlb1) && !isAllOnLeft(tlb1, tlb2)){
        				UNIT afterBottom = afterBottom(tlb2, tlb1);
        				modifyY(tb2,afterBottom(tb2, tb1), afterBottom);
    				}
    			}
    		}
    	}
    }
    
    private static void modifyX(ResultBlock neighbor, UNIT delta, UNIT after){
    	// Only template gaps above -DELTA are kept, and blocks only move apart: a template gap of
    	// 30 and a result gap of 10 shift the neighbor by 20, while a result gap of 40 leaves it
    	// alone.
    	if(after.add(UNITConstants.DELTA).more_than_or_equal_zero()){
    		if(after.toFU() >=  delta.toFU()){
    			addX(neighbor.getBounds(), FU.getInstance(after.toFU()-delta.toFU()));
    		}
    	}
    }
    
    private static void modifyY(ResultBlock neighbor, UNIT delta, UNIT after){
    	if(after.add(UNITConstants.DELTA).more_than_or_equal_zero()){
    		if(after.toFU() >=  delta.toFU()){
    			addY(neighbor.getBounds(), FU.getInstance(after.toFU()-delta.toFU()));
    		}
    	}
    }
    
    /**
     * 是否固定宽度
     */
    public static boolean isFreezeWidth(Block block){
    	PolyBlockAttr blockAttr = block.getBlockAttr();
    	// A missing attribute object counts as not frozen.
    	return blockAttr == null ? false : blockAttr.isFreezeWidth();
    }
    
    /**
     * 是否固定高度
     */
    public static boolean isFreezeHeight(Block block){
    	PolyBlockAttr blockAttr = block.getBlockAttr();
    	return blockAttr == null ? false : blockAttr.isFreezeHeight();
    }
}
