/*
 * Describes a cell's top-left column and row and its column and row spans.
 */
package com.fr.report.cell;

/**
 * 占据一块行列区域的格子.
 */
public interface Cell {

	public int getColumn();

	public int getRow();

	public int getColumnSpan();

	public int getRowSpan();
}
