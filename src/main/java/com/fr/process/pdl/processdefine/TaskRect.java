/*
 * Holds a task's designer position and size as four ints. Equality compares all four, and the hash
 * folds them in order with factor 31, so (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
 */
package com.fr.process.pdl.processdefine;

/**
 * 任务在流程设计器里的位置与大小.
 */
public class TaskRect {
	private int x;
	private int y;
	private int width;
	private int height;

	public TaskRect() {
	}

	public TaskRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TaskRect)) {
			return false;
		}
		TaskRect r = (TaskRect) obj;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}
}
