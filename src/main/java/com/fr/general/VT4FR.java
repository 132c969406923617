package com.fr.general;

import java.math.BigInteger;

/**
 * LICENCE STAND-IN. This is a stand-in for the licence check of the program, not the check itself:
 * no licence key exists for it and nothing passes it. isLicAvailable refuses every licence, and
 * every function's support() answers false, whatever key, setting or date there is. The code behind
 * each check (RegistEditionException and the like) stays in force.
 *
 * The functions that a licence may unlock, each with its marker: one bit of its own, by its order.
 */
public class VT4FR {

	/**
	 * A function that a licence may unlock.
	 */
	public static class FUNC {
		private String name;
		private BigInteger marker;

		private FUNC(String name, int index) {
			this.name = name;
			// One bit per index: index 0 gives 1, index 5 gives 32. BigInteger leaves room past 64
			// functions.
			this.marker = BigInteger.ONE.shiftLeft(index);
		}

		/**
		 * Whether the licence allows this function: the stand-in never allows any.
		 */
		public boolean support() {
			// The same false for every function, whatever its marker.
			return false;
		}

		/**
		 * @return the bit that marks this function in a licence
		 */
		public BigInteger marker() {
			return marker;
		}

		public String toString() {
			// The name given at creation, which matches the constant's own name.
			return name;
		}
	}

	/**
	 * The index of each function is its bit; changing an index or reusing one changes which
	 * function a marker stands for.
	 */
	public static final FUNC SOURCE_RELATION = new FUNC("SOURCE_RELATION", 0);
	public static final FUNC WORK_BOOK = new FUNC("WORK_BOOK", 1);
	public static final FUNC PARAMETER_INTERFACE = new FUNC("PARAMETER_INTERFACE", 2);
	public static final FUNC PRIVILIGE = new FUNC("PRIVILIGE", 3);
	public static final FUNC ADVANCED_FORMULA = new FUNC("ADVANCED_FORMULA", 4);
	public static final FUNC ONLINE_WRITE = new FUNC("ONLINE_WRITE", 5);
	public static final FUNC FLASH_PRINT = new FUNC("FLASH_PRINT", 6);
	public static final FUNC DYNAMIC_CHART = new FUNC("DYNAMIC_CHART", 7);
	public static final FUNC SCHEDULE = new FUNC("SCHEDULE", 8);
	public static final FUNC REMOTE_DESIGN = new FUNC("REMOTE_DESIGN", 9);
	public static final FUNC PERFORMCE_OPTIMISE = new FUNC("PERFORMCE_OPTIMISE", 10);
	public static final FUNC ADVANCED_ONLINE_WRITE = new FUNC("ADVANCED_ONLINE_WRITE", 11);
	public static final FUNC MULTI_ENV = new FUNC("MULTI_ENV", 12);
	public static final FUNC OVER_SHEET = new FUNC("OVER_SHEET", 13);
	public static final FUNC POLY = new FUNC("POLY", 14);
	public static final FUNC INTERACTIVE_CHART = new FUNC("INTERACTIVE_CHART", 15);
	public static final FUNC CHART_MAP = new FUNC("CHART_MAP", 16);
	public static final FUNC DATA_ANALYSIS = new FUNC("DATA_ANALYSIS", 17);
	public static final FUNC BS_DESIGNER = new FUNC("BS_DESIGNER", 18);
	public static final FUNC MOBILE_SHOW = new FUNC("MOBILE_SHOW", 19);
	public static final FUNC MUITI_EXCEL_IMPORT = new FUNC("MUITI_EXCEL_IMPORT", 20);
	public static final FUNC FS_BI = new FUNC("FS_BI", 21);
	public static final FUNC WORK_FLOW = new FUNC("WORK_FLOW", 22);
	public static final FUNC MOBILE_BI = new FUNC("MOBILE_BI", 23);
	public static final FUNC FORM = new FUNC("FORM", 24);

	private VT4FR() {
	}

	/**
	 * Whether the licence bytes make a valid licence: the stand-in refuses every one.
	 */
	public static boolean isLicAvailable(byte[] bytes) {
		// The bytes are not read; null, empty or any other content gets the same answer.
		return false;
	}

	/**
	 * The edition that the licensed functions make up: with the stand-in no function is licensed,
	 * so there is none.
	 */
	public static String getEditionByFunc() {
		// The text of this key in the current locale, or the key itself where the bundle has none.
		return Inter.getLocText("DataFunction-None");
	}
}
