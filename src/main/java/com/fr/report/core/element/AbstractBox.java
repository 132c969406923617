/*
 * Base for expandable boxes that link to boxes above and to the left and derive analysis, sort and
 * group types from those links. getAnalysisType computes its result once and caches it in
 * cachedAnalysisType. getSortType only reads that cache, so it returns 3 until getAnalysisType has
 * run. writeXML writes the son boxes first, then each non-null link as a column and row position,
 * then the expand direction unless it is 2. Two shared EmptyExpandBlock instances act as identity
 * markers, and BEB_ERROR on either lead link keeps the analysis type at 0.
 */
package com.fr.report.core.element;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractBox implements XMLable, BoxAnalysis {
	/**
	 * -1 means not yet computed; every computed value lies between 0 and 3, so the cache test in
	 * getAnalysisType is >= 0.
	 */
	private int cachedAnalysisType = -1; // AnalysisType缓存
	protected AbstractBox upLeadBEB = null;// 上方第一个BEB
	protected AbstractBox leftLeadBEB = null;// 左侧第一个BEB
	protected AbstractBox leftParBEB = null;// 左侧父类BEB
	protected AbstractBox upParBEB = null;// 上方父类BEB
	protected AbstractBox[] sonBEBs = null;// 子BEB
	
	public AbstractBox getUpLeadBEB() {
		return upLeadBEB;
	}

	public AbstractBox getLeftLeadBEB() {
		return leftLeadBEB;
	}

	public AbstractBox getLeftParBEB() {
		return leftParBEB;
	}

	public AbstractBox getUpParBEB() {
		return upParBEB;
	}

	public AbstractBox[] getSonBEBs() {
		return sonBEBs;
	}

	public abstract int getColumnIndex();

	public abstract int getRowIndex();

	public abstract SonBox[] getSonBoxElement();

	protected abstract int getExpandDirection();

	public Object getCellValue() {
		return null;
	}

	public String getColName4ADHOC() {
		return null;
	}
	
	public String getColIndex4ADHOC() {
		return null;
	}
	
	public String getColName4ADHOCGroup() {
		return null;
	}
	
	public String getColName4ADHOCGroupResult() {
		return null;
	}
	
	public CellExpandAttr getCellExpandAttr() {
		return null;
	}

	/**
	 * 区域是否有子区域
	 * 
	 * @return 有子区域，返回true，否则返回false~
	 */
	private boolean hasSonBoxes() {
		// True when there is more than one son box, when the single son box has more than one
		// result, or when an adhoc group-result column name is set; a null or empty array gives
		// false.
		if (ArrayUtils.isEmpty(this.getSonBoxElement())) {
			return false;
		} else if (this.getSonBoxElement().length > 1) {
			return true;
		} else if (this.getSonBoxElement()[0].getResultBoxSize() > 1) {
			return true;
		} else if (this.getColName4ADHOCGroupResult() != null) {
			return true;
		}
		return false;
	}

	public int getAnalysisType() {
		if (this.cachedAnalysisType >= 0) {
			return this.cachedAnalysisType;
		}
		// Storing 0 before the walk means a re-entrant call on this box returns the provisional
		// value instead of recursing again.
		this.cachedAnalysisType = 0; // 初值没有指向
		if (this.hasSonBoxes() && leftLeadBEB != BEB_ERROR
				&& upLeadBEB != BEB_ERROR) {
			int expand = getExpandDirection();
			// left
			if (leftLeadBEB != this) { // 引用别人的
				cachedAnalysisType++;
			} else if (this.getLeftParBEB() != null
					&& this.getLeftParBEB().getAnalysisType() > 0) {
				cachedAnalysisType++;
				if (expand == 1) {
					cachedAnalysisType = 3;
				}
			}
			// The up side is skipped once 3 is reached, so the sum never passes 3; e.g. left lead
			// is another box (1) plus up lead is another box (2) gives 3.
			if (cachedAnalysisType < 3) {
				// up
				if (upLeadBEB != this) { // 引用别人的
					cachedAnalysisType += 2;
				} else if (this.getUpParBEB() != null
						&& this.getUpParBEB().getAnalysisType() > 0) {
					cachedAnalysisType += 2;
					if (expand == 0) {
						cachedAnalysisType = 3;
					}
				}
			}
			// Neither side contributed, so the expand direction decides: 0 gives 1, anything else
			// gives 2.
			if (cachedAnalysisType == 0) {
				if (expand == 0) {
					cachedAnalysisType++;
				} else {
					cachedAnalysisType += 2;
				}
			}
			// A box that leads both axes itself is reset from 3 to 0, e.g. left lead self, left
			// parent positive, expand 1 gives 3, then both leads being self turns it into 0.
			if (cachedAnalysisType >= 3) {
				if (leftLeadBEB == this && upLeadBEB == this) {
					this.cachedAnalysisType = 0;
				}
			}
		}
		return this.cachedAnalysisType;
	}

	/**
	 * Maps the cached type: uncomputed or 0 gives 3, 1 gives 0, 2 gives 1; 3 gives 0 when only the
	 * left lead is another box, 1 when only the up lead is, otherwise 2.
	 */
	public int getSortType() {
		if (this.cachedAnalysisType <= 0) {
			return 3;
		} else if (this.cachedAnalysisType == 3) {
			if (this.upLeadBEB == this && this.leftLeadBEB != this) {
				return 0;
			} else if (this.leftLeadBEB == this && this.upLeadBEB != this) {
				return 1;
			}
		}
		return this.cachedAnalysisType - 1;
	}

	public int getGroupType() {
		return getSortType();
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
		SonBox[] boxes = getSonBoxElement();
		if (!ArrayUtils.isEmpty(boxes)) {
			writer.startTAG("BEA").attr("len", boxes.length);
			for (int i = 0, len = boxes.length; i < len; i++) {
				writer.startTAG("BE");
				boxes[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		if (this.leftLeadBEB != null) {
			writer.startTAG("LSB").attr("col", this.leftLeadBEB.getColumnIndex())
					.attr("row", this.leftLeadBEB.getRowIndex()).end();
		}
		if (this.upLeadBEB != null) {
			writer.startTAG("USB").attr("col", this.upLeadBEB.getColumnIndex())
					.attr("row", this.upLeadBEB.getRowIndex()).end();
		}
		if (this.leftParBEB != null) {
			writer.startTAG("LPB").attr("col", this.leftParBEB.getColumnIndex())
					.attr("row", this.leftParBEB.getRowIndex()).end();
		}
		if (this.upParBEB != null) {
			writer.startTAG("UPB").attr("col", this.upParBEB.getColumnIndex())
					.attr("row", this.upParBEB.getRowIndex()).end();
		}
		// An expand direction of 2 writes no ED tag.
		if (getExpandDirection() != 2) {
			writer.startTAG("ED");
			writer.textNode(getExpandDirection() + "");
			writer.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares the link fields and the sonBEBs array with
		// this box.
		AbstractBox box = (AbstractBox) super.clone();
		return box;
	}

	/**
	 * Shared markers compared by identity; BEB_ERROR in a lead link stops getAnalysisType from
	 * going past 0.
	 */
	public static final AbstractBox BEB_ERROR = new EmptyExpandBlock();

	public static final AbstractBox BEB_SELF_MARK_EXPAND_FORMULA = new EmptyExpandBlock();

	/**
	 * Marker box at column 0, row 0, with expand direction 0 and no son boxes, so its own analysis
	 * type stays 0; it writes no XML.
	 */
	private static final class EmptyExpandBlock extends AbstractBox {

		public int getColumnIndex() {
			return 0;
		}

		@Override
		public int getExpandDirection() {
			return 0;
		}

		public int getRowIndex() {
			return 0;
		}

		@Override
		public SonBox[] getSonBoxElement() {
			return null;
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
		}

		public AbstractBox[] getEmptySonBEBs() {
			return null;
		}

	}
}
