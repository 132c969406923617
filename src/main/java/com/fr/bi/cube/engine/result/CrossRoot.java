/*
 * Root node of a cross table: it holds a row tree, a column tree and a grid of cross values.
 */
package com.fr.bi.cube.engine.result;

public class CrossRoot extends Node {

	private static final long serialVersionUID = -7164844998623741956L;
	private Node RowNode;
	private Node ColumnNode;
	private CrossValue[][] crossMap;
	/**
	 * The null parent makes this node a root.
	 */
	public CrossRoot(Object data) {
		super(null , data);
	}
	public Node getRowNode() {
		return RowNode;
	}
	public void setRowNode(Node rowNode) {
		RowNode = rowNode;
	}
	public Node getColumnNode() {
		return ColumnNode;
	}
	public void setColumnNode(Node columnNode) {
		ColumnNode = columnNode;
	}
	/**
	 * The column node must be set before this is called; the same holds for the row node in
	 * getRowLength.
	 */
	public int getColumnLength(boolean isShowAllValue){
		return getColumnNode().getTotalLengthWithSumary(isShowAllValue);
	}
	public int getRowLength(boolean isShowAllValue){
		return getRowNode().getTotalLengthWithSumary(isShowAllValue);
	}
	public void setCrossMap(CrossValue[][] table){
		crossMap = table;
	}
	public CrossValue[][] getCrossMap(){
		return crossMap;
	}
}
