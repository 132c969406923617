package com.fr.bi.report.poly;

import com.fr.report.poly.AnalyECBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a BIPolyGEModelBlock: the result blocks of its workbooks, in order.
 */
public class BIPolyGEModelResBlock extends AnalyECBlock implements BIAnalyPolyBlock {

	private List resBlocks = new ArrayList();

	public void addResBlock(BIAnalyPolyBlock block) {
		// Blocks keep the order they were added in.
		resBlocks.add(block);
	}

	public int getResBlockCount() {
		return resBlocks.size();
	}

	public BIAnalyPolyBlock getResBlock(int index) {
		// The index runs from 0 to getResBlockCount() - 1. Any other index throws
		// IndexOutOfBoundsException.
		return (BIAnalyPolyBlock) resBlocks.get(index);
	}
}
