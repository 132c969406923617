/*
 * A mutable, serializable integer holder whose value starts at 1 unless the constructor is given
 * one.
 */
package com.fr.report.core.element;

import java.io.Serializable;

/**
 * 存放可修改的整数值
 */
public class IntHolder implements Serializable {
	private int value = 1;

	public IntHolder() {
	}

	public IntHolder(int value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
