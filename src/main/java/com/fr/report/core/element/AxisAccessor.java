/*
 * Lets grid code work along either axis through one interface. upAxisAccessor reads colIndexes,
 * inserts rows, resolves rows and addresses cells as cells[axis][cross]. leftAxisAccessor reads
 * columnIndexes, inserts columns, resolves columns and addresses cells as cells[cross][axis].
 * Callers pick an accessor and pass axis and cross indexes without handling the array orientation
 * themselves.
 */
package com.fr.report.core.element;

import java.util.List;

public abstract class AxisAccessor {
	
	protected final static AxisAccessor upAxisAccessor = new AxisAccessor() {

		@Override
		public int[] getAxisIndexes(ReportElementContext.CellGrid cellGrid) {
			// Reads the colIndexes field, which is separate from the columnIndexes field read by
			// leftAxisAccessor.
			return cellGrid.colIndexes;
		}

		@Override
		public void addAxisItems(ReportElementContext.CellGrid cellGrid, List addedAxis) {
			cellGrid.insertRows(addedAxis);
		}

		@Override
		protected int getAxisSpan(ReportElementContext.CellGrid cellGrid, int axisIndex,
				boolean fExtend) {
			return cellGrid.resolveRow(axisIndex, fExtend);
		}

		@Override
		public ExpandableCell getCellAt(ExpandableCell[][] cells,
				int axisIndex, int crossIndex) {
			// Example: axis 2 and cross 5 read cells[2][5] here, but cells[5][2] in
			// leftAxisAccessor.
			return cells[axisIndex][crossIndex];
		}

		@Override
		public void setCellAt(ExpandableCell[][] cells, int axisIndex,
				int crossIndex, ExpandableCell cell) {
			cells[axisIndex][crossIndex] = cell;
			
		}
	};
	
	protected final static AxisAccessor leftAxisAccessor = new AxisAccessor() {

		@Override
		public int[] getAxisIndexes(ReportElementContext.CellGrid cellGrid) {
			return cellGrid.columnIndexes;
		}

		@Override
		public void addAxisItems(ReportElementContext.CellGrid cellGrid, List addedAxis) {
			cellGrid.insertColumns(addedAxis);
		}

		@Override
		protected int getAxisSpan(ReportElementContext.CellGrid cellGrid, int axisIndex,
				boolean fExtend) {
			// Uses resolveColumn2, while the up accessor uses resolveRow.
			return cellGrid.resolveColumn2(axisIndex, fExtend);
		}

		@Override
		public ExpandableCell getCellAt(ExpandableCell[][] cells,
				int axisIndex, int crossIndex) {
			return cells[crossIndex][axisIndex];
		}

		@Override
		public void setCellAt(ExpandableCell[][] cells, int axisIndex,
				int crossIndex, ExpandableCell cell) {
			cells[crossIndex][axisIndex] = cell;
		}
	};

	protected abstract void addAxisItems(ReportElementContext.CellGrid cellGrid, List addedAxis);

	public abstract int[] getAxisIndexes(ReportElementContext.CellGrid cellGrid);

	/**
	 * index is the position along the axis; fExtend is passed unchanged to the grid's resolve
	 * method.
	 */
	protected abstract int getAxisSpan(ReportElementContext.CellGrid cellGrid, int index,
			boolean fExtend);

	protected abstract ExpandableCell getCellAt(ExpandableCell[][] cells,
			int axisIndex, int crossIndex);

	protected abstract void setCellAt(ExpandableCell[][] cells,
				int axisIndex, int crossIndex, ExpandableCell cell);
    
}
