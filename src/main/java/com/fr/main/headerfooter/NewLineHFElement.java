/*
 * Line-break element: it has no width and is as tall as one line of the default font at the given
 * resolution.
 */
package com.fr.main.headerfooter;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.geom.Dimension2D;

/**
 * 换行. 连续换行时空行的高度是默认字体的一行.
 */
public class NewLineHFElement extends AbstractHFElement {

	public NewLineHFElement() {
	}

	public Dimension2D getSize(int resolution) {
		FontMetrics fm = GraphHelper.getFontMetrics(FRContext.getDefaultValues().getFRFont().applyResolutionNP(resolution));
		return new Dimension(0, fm.getHeight());
	}

	public boolean equals(Object o) {
		// Every new-line element equals every other one, which matches the constant hash code.
		return o instanceof NewLineHFElement;
	}

	public int hashCode() {
		return 1;
	}

	public String toString() {
		return "\n";
	}
}
