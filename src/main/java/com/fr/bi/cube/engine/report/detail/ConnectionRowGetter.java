package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;

/**
 * Follows a relation path from a row of the detail table to the row of the related table it
 * refers to: at each hop the first related row is taken.
 */
public class ConnectionRowGetter {

	private DirectTableConnection connection;

	/**
	 * A null connection is the empty path: a row stands for itself.
	 */
	public ConnectionRowGetter(DirectTableConnection connection) {
		this.connection = connection;
	}

	/**
	 * The related row, -1 when some hop finds none.
	 */
	public int getConnectedRow(int row) {
		DirectTableConnection hop = connection;
		// The walk stops once a hop gives -1. A negative starting row is returned unchanged.
		while (hop != null && row >= 0) {
			GroupValueIndex gvi = hop.getConnectionIndex(row);
			// An index with no rows leaves firstRow at -1.
			row = firstRow(gvi);
			hop = hop.getNext();
		}
		return row;
	}

	private static int firstRow(GroupValueIndex gvi) {
		if (gvi == null) {
			return -1;
		}
		// A one-element array lets the anonymous action write the result.
		final int[] first = new int[]{-1};
		gvi.BrokenableTraversal(new BrokenTraversalAction() {
			public boolean actionPerformed(int pos) {
				// Only the first row is kept: the index kinds disagree on which answer stops the walk.
				if (first[0] < 0) {
					first[0] = pos;
				}
				return true;
			}
		});
		return first[0];
	}
}
