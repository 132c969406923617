/*
 * Keeps two sets of cells tagged with a calculation index, one for cells above and one for cells
 * below, each created on first add. Null cells are skipped, and the same cell instance with the
 * same index is stored only once because IndexedCellElement compares by index and identity.
 */
package com.fr.report.core.element;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CellValueHolder {

	/**
	 * Both sets stay null until something is added, and the getters then return null rather than
	 * empty sets.
	 */
	private Set upCells, downCells;

	/**
	 * 新建一个单元格的持有者
	 */
	public CellValueHolder(){
		upCells = null;
		downCells = null;
	}

	/**
	 * 添加UP上面的单元格
	 */
	public void addUpCell(CellElement upCell,int calIndex){
		if(upCell == null)
			return;
		if(upCells == null)
			upCells = new HashSet(4);
		upCells.add(new IndexedCellElement(calIndex,upCell));
	}

	public void addUpCells(List upCells,int calIndex){
		if(upCells == null)
			return;
		if(this.upCells == null)
			this.upCells = new HashSet(4);
		int size = upCells.size();
		for(int i = 0;i < size;i++){
			CellElement upCell = (CellElement)upCells.get(i);
			if(upCell != null)
				this.upCells.add(new IndexedCellElement(calIndex,upCell));
		}
	}

	/**
	 * 清空UP上面的单元格
	 */
	public void clearUpCells(){
		// Drops the whole set; the next add starts a new one.
		upCells = null;
	}

	/**
	 * 添加下面的单元格
	 */
	public void addDownCell(CellElement downCell,int calIndex){
		if(downCell == null)
			return;
		if(downCells == null)
			downCells = new HashSet(4);
		downCells.add(new IndexedCellElement(calIndex,downCell));
	}

	public void removeDownCell(IndexedCellElement indexedCell){
		if(downCells != null)
			downCells.remove(indexedCell);
	}

	/**
	 * 获取UP上面的单元格
	 */
	public Set getUpCells(){
		return upCells;
	}

	/**
	 * 获取下面的单元格
	 */
	public Set getDownCells(){
		return downCells;
	}

	public List getDownCellList(){
		if(downCells == null)
			return null;
		// Returns a copy, so changing the list does not touch the set; order follows HashSet
		// iteration.
		return new ArrayList(downCells);
	}
}
