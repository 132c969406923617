package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.data.BIAbstractFieldDefine;

/**
 * One hop of a relation path: from a row of the start table to the rows of the end table whose
 * end field holds the value that the start field has in that row. Hops are chained with setNext.
 */
public class DirectTableConnection {

	private BIAbstractFieldDefine start;
	private int startColumn;
	private TableIndex startIndex;
	private BIAbstractFieldDefine end;
	private int endColumn;
	private TableIndex endIndex;
	private DirectTableConnection next;
	private DirectTableConnection last;

	/**
	 * The table indexes are the ones the cube index loader holds.
	 */
	public DirectTableConnection(BIAbstractFieldDefine start, int startColumn, BIAbstractFieldDefine end, int endColumn) {
		// The table indexes are looked up once, here, not on each getConnectionIndex.
		this(start, startColumn, CubeIndexLoader.getInstance().getTableIndex(start), end, endColumn, CubeIndexLoader.getInstance().getTableIndex(end));
	}

	public DirectTableConnection(BIAbstractFieldDefine start, int startColumn, TableIndex startIndex, BIAbstractFieldDefine end, int endColumn, TableIndex endIndex) {
		this.start = start;
		this.startColumn = startColumn;
		this.startIndex = startIndex;
		this.end = end;
		this.endColumn = endColumn;
		this.endIndex = endIndex;
	}

	public BIAbstractFieldDefine getStart() {
		return start;
	}

	public BIAbstractFieldDefine getEnd() {
		return end;
	}

	public DirectTableConnection getNext() {
		return next;
	}

	public DirectTableConnection getLast() {
		return last;
	}

	/**
	 * Links the next hop after this one.
	 */
	public void setNext(DirectTableConnection next) {
		this.next = next;
		if (next != null) {
			// Sets the back link too, so the chain can be walked in both directions.
			next.last = this;
		}
	}

	/**
	 * The rows of the end table that the given row of the start table relates to; null when the row
	 * has no value or no end row holds it.
	 */
	public GroupValueIndex getConnectionIndex(int row) {
		// After release, or with a negative column, this gives null instead of failing.
		if (startIndex == null || endIndex == null || startColumn < 0 || endColumn < 0) {
			return null;
		}
		// A row whose start field holds null relates to nothing.
		Object value = startIndex.getRow(startColumn, row);
		if (value == null) {
			return null;
		}
		return endIndex.getIndex(endColumn, value);
	}

	/**
	 * Drops the table indexes of this hop and the following ones; the indexes themselves stay with
	 * their loader.
	 */
	public void release() {
		// Only this hop and the ones after it are released. Earlier hops keep their indexes.
		startIndex = null;
		endIndex = null;
		if (next != null) {
			next.release();
		}
	}
}
