package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length. Every unit keeps its length as a whole number of FU, the finest unit
 * (FU_PER_INCH of them make an inch: 12700 a point, 36000 a millimetre), so lengths
 * of any units add, compare and convert without loss.
 * UNITs are immutable: arithmetic gives a new FU.
 */
public abstract class UNIT implements Comparable, Serializable, Cloneable {

	/**
	 * 914400 divides evenly by 72, 96 and 25.4, so whole points, 96 dpi pixels and millimetres are
	 * whole FU.
	 */
	public static final long FU_PER_INCH = 914400L;

	public static final FU ZERO = FU.getInstance(0L);

	private final long fu;

	protected UNIT(long fu) {
		this.fu = fu;
	}

	/**
	 * The length in FU.
	 */
	public long toFU() {
		return fu;
	}

	/**
	 * The length in FU.
	 */
	public long getLen() {
		return fu;
	}

	/**
	 * The length in pixels of a device of the given resolution (dots per inch).
	 */
	public double toPixD(int resolution) {
		// Multiplies before dividing, in double: 95250 FU at 96 dpi give 10.0 px.
		return (double) fu * resolution / FU_PER_INCH;
	}

	public float toPixF(int resolution) {
		return (float) toPixD(resolution);
	}

	/**
	 * The length in whole pixels, rounded to the nearest.
	 */
	public int toPixI(int resolution) {
		// Halves round up: 2.5 px gives 3 and -2.5 px gives -2.
		return (int) Math.round(toPixD(resolution));
	}

	/**
	 * The length in inches, rounded to 3 decimals.
	 */
	public float toINCHValue4Scale3() {
		// Rounds thousandths of an inch: 100000 FU give 109.36, then 109, then 0.109.
		return (float) (Math.round((double) fu * 1000 / FU_PER_INCH) / 1000.0);
	}

	/**
	 * The length in millimetres, rounded to 2 decimals.
	 */
	public float toMMValue4Scale2() {
		return (float) (Math.round((double) fu * 100 / MM.FU_PER_MM) / 100.0);
	}

	/**
	 * The length in points, rounded to 2 decimals.
	 */
	public float toPTValue4Scale2() {
		return (float) (Math.round((double) fu * 100 / PT.FU_PER_PT) / 100.0);
	}

	public FU add(UNIT u) {
		// The sum is always an FU, whatever the units of either side.
		return FU.getInstance(fu + u.toFU());
	}

	public FU subtract(UNIT u) {
		return FU.getInstance(fu - u.toFU());
	}

	public boolean equal_zero() {
		return fu == 0;
	}

	public boolean not_equal_zero() {
		return fu != 0;
	}

	public boolean more_than_zero() {
		return fu > 0;
	}

	public boolean more_than_or_equal_zero() {
		return fu >= 0;
	}

	public boolean less_than_zero() {
		return fu < 0;
	}

	public boolean less_than_or_equal_zero() {
		return fu <= 0;
	}

	/**
	 * The shorter of the two; the first when they are equal.
	 */
	public static UNIT min(UNIT a, UNIT b) {
		return b.toFU() < a.toFU() ? b : a;
	}

	/**
	 * The longer of the two; the first when they are equal.
	 */
	public static UNIT max(UNIT a, UNIT b) {
		return b.toFU() > a.toFU() ? b : a;
	}

	public int compareTo(Object o) {
		long other = ((UNIT) o).toFU();
		return fu < other ? -1 : (fu == other ? 0 : 1);
	}

	/**
	 * Lengths are equal when they hold the same FU, whatever their units.
	 */
	public boolean equals(Object obj) {
		// An INCH and an FU of the same length are equal, so hashCode looks only at fu.
		return obj instanceof UNIT && ((UNIT) obj).toFU() == fu;
	}

	public int hashCode() {
		return (int) (fu ^ (fu >>> 32));
	}

	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is complete, as the only field is a final long.
		return super.clone();
	}

	public String toString() {
		return fu + "FU";
	}
}
