/*
 * Adds a bubble size array to scatter data and shows all of it as a four-column table with item,
 * x, y and size, one row per item and category index.
 */
package com.fr.chart.chartdata;

import javax.swing.table.AbstractTableModel;

/**
 * 气泡图数据: 散点的x, y外加气泡大小.
 */
public class BubbleChartData extends ScatterChartData {
	private static final long serialVersionUID = 1503768264582883407L;

	private Object[][] sizes;

	public BubbleChartData(Object[] items, Object[][] xValues, Object[][] yValues, Object[][] sizes) {
		super(items, xValues, yValues);
		// Never null; with the empty array, every size lookup gives null.
		this.sizes = sizes == null ? new Object[0][] : sizes;
	}

	public Number getSize(int item, int index) {
		return getArrayNumber(item, index, sizes);
	}

	public AbstractTableModel createTableModel4Demo() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = -2431006418569434413L;

			public int getRowCount() {
				return getItemCount() * getCategoryLabelCount();
			}

			public int getColumnCount() {
				return 4;
			}

			public Object getValueAt(int row, int column) {
				// Rows run item by item. Example: with 3 categories, row 7 is item 2, index 1. The
				// max with 1 avoids dividing by zero, though with no categories the row count is
				// already 0.
				int count = Math.max(1, getCategoryLabelCount());
				int item = row / count;
				int index = row % count;
				switch (column) {
					case 0:
						return getPresentItem(item);
					case 1:
						return getX(item, index);
					case 2:
						return getY(item, index);
					default:
						return getSize(item, index);
				}
			}
		};
	}
}
