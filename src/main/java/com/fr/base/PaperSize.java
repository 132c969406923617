/*
 * Holds a paper size as two UNIT lengths, width then height, and names the common sizes as shared
 * constants. rotate makes a new size with the two swapped, which is how the _ROTATE constants are
 * built. equals and hashCode compare both lengths in that order, so a size and its rotation differ
 * unless the paper is square.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The width and height of a sheet of paper, and the standard sizes (ISO A and B, JIS B, the
 * American sizes in inches). A rotated size is the same paper turned on its side.
 */
public class PaperSize implements Cloneable, Serializable {
	public static final PaperSize PAPERSIZE_9X11 = new PaperSize(new INCH(9f), new INCH(11f));
	public static final PaperSize PAPERSIZE_10X11 = new PaperSize(new INCH(10f), new INCH(11f));
	public static final PaperSize PAPERSIZE_10X14 = new PaperSize(new INCH(10f), new INCH(14f));
	public static final PaperSize PAPERSIZE_11X17 = new PaperSize(new INCH(11f), new INCH(17f));
	public static final PaperSize PAPERSIZE_15x11 = new PaperSize(new INCH(15f), new INCH(11f));
	/**
	 * LETTER and NOTE are built from the same lengths, so they compare equal; 11X17 and TABLOID
	 * are alike in the same way.
	 */
	public static final PaperSize PAPERSIZE_LETTER = new PaperSize(new INCH(8.5f), new INCH(11f));
	public static final PaperSize PAPERSIZE_NOTE = new PaperSize(new INCH(8.5f), new INCH(11f));
	public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(new INCH(8.5f), new INCH(14f));
	public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(new INCH(11f), new INCH(17f));
	/**
	 * LEDGER has TABLOID's lengths swapped, which is what TABLOID.rotate() gives.
	 */
	public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(new INCH(17f), new INCH(11f));
	public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(new INCH(5.5f), new INCH(8.5f));
	public static final PaperSize PAPERSIZE_A0 = new PaperSize(new MM(841f), new MM(1189f));
	public static final PaperSize PAPERSIZE_A1 = new PaperSize(new MM(594f), new MM(841f));
	public static final PaperSize PAPERSIZE_A2 = new PaperSize(new MM(420f), new MM(594f));
	public static final PaperSize PAPERSIZE_A3 = new PaperSize(new MM(297f), new MM(420f));
	public static final PaperSize PAPERSIZE_A3_XL = new PaperSize(new MM(322f), new MM(445f));
	public static final PaperSize PAPERSIZE_A4 = new PaperSize(new MM(210f), new MM(297f));
	public static final PaperSize PAPERSIZE_A4_XL = new PaperSize(new MM(235.5f), new MM(322.3f));
	public static final PaperSize PAPERSIZE_A4_ML = new PaperSize(new MM(210f), new MM(330f));
	public static final PaperSize PAPERSIZE_A5 = new PaperSize(new MM(148f), new MM(210f));
	public static final PaperSize PAPERSIZE_A5_XL = new PaperSize(new MM(174f), new MM(235f));
	public static final PaperSize PAPERSIZE_A6 = new PaperSize(new MM(105f), new MM(148f));
	public static final PaperSize PAPERSIZE_A7 = new PaperSize(new MM(74f), new MM(105f));
	public static final PaperSize PAPERSIZE_A8 = new PaperSize(new MM(52f), new MM(74f));
	public static final PaperSize PAPERSIZE_B0 = new PaperSize(new MM(1000f), new MM(1414f));
	public static final PaperSize PAPERSIZE_B1 = new PaperSize(new MM(707f), new MM(1000f));
	public static final PaperSize PAPERSIZE_B2 = new PaperSize(new MM(500f), new MM(707f));
	public static final PaperSize PAPERSIZE_B3 = new PaperSize(new MM(353f), new MM(500f));
	public static final PaperSize PAPERSIZE_B4 = new PaperSize(new MM(250f), new MM(353f));
	public static final PaperSize PAPERSIZE_B4_JIS = new PaperSize(new MM(257f), new MM(364f));
	public static final PaperSize PAPERSIZE_B5_JIS = new PaperSize(new MM(182f), new MM(257f));
	public static final PaperSize PAPERSIZE_B6_JIS = new PaperSize(new MM(128f), new MM(182f));
	/**
	 * Static fields are set up in the order written, so each _ROTATE constant must stay below the
	 * size it turns; moved above it, it would call rotate on null.
	 */
	public static final PaperSize PAPERSIZE_A3_ROTATE = PAPERSIZE_A3.rotate();
	public static final PaperSize PAPERSIZE_A4_ROTATE = PAPERSIZE_A4.rotate();
	public static final PaperSize PAPERSIZE_A5_ROTATE = PAPERSIZE_A5.rotate();
	public static final PaperSize PAPERSIZE_A6_ROTATE = PAPERSIZE_A6.rotate();
	public static final PaperSize PAPERSIZE_B4_JIS_ROTATE = PAPERSIZE_B4_JIS.rotate();
	public static final PaperSize PAPERSIZE_B5_JIS_ROTATE = PAPERSIZE_B5_JIS.rotate();
	public static final PaperSize PAPERSIZE_B6_JIS_ROTATE = PAPERSIZE_B6_JIS.rotate();

	/**
	 * The constants are shared instances: setWidth or setHeight on one changes it for every user,
	 * so a clone should be changed instead.
	 */
	private UNIT width;
	private UNIT height;

	/**
	 * A4
	 */
	public PaperSize() {
		// Each call makes a new A4 with its own MM objects, separate from PAPERSIZE_A4's.
		this(new MM(210f), new MM(297f));
	}

	public PaperSize(UNIT width, UNIT height) {
		this.width = width;
		this.height = height;
	}

	public UNIT getWidth() {
		return width;
	}

	public void setWidth(UNIT width) {
		this.width = width;
	}

	public UNIT getHeight() {
		return height;
	}

	public void setHeight(UNIT height) {
		this.height = height;
	}

	/**
	 * @return 转过来的纸张, 宽高互换
	 */
	public PaperSize rotate() {
		// A3 at 297x420 mm becomes 420x297; the same UNIT objects are passed on, not copied.
		return new PaperSize(height, width);
	}

	/**
	 * 宽高相等(按FU比较)即相等
	 */
	public boolean equals(Object obj) {
		return obj instanceof PaperSize && ComparatorUtils.equals(width, ((PaperSize) obj).width)
				&& ComparatorUtils.equals(height, ((PaperSize) obj).height);
	}

	public int hashCode() {
		// Uses the same two fields as equals, with the width weighted by 31, so equal sizes hash
		// alike.
		return (width == null ? 0 : width.hashCode()) * 31 + (height == null ? 0 : height.hashCode());
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone shares the UNIT objects; the setters replace a reference instead of changing
		// the object, so a clone can be changed through them without touching the original.
		return super.clone();
	}

	public String toString() {
		return "PaperSize[" + width + "," + height + "]";
	}
}
