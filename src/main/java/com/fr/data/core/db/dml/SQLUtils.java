/*
 * Defines integer codes for comparison kinds. It turns a code plus a value into an operator and a
 * right-hand side, either for a literal value or for a "?" placeholder.
 */
package com.fr.data.core.db.dml;

/**
 * 比较方式与SQL运算符.
 */
public class SQLUtils {
	/**
	 * Codes 0 to 11 are the cases getOPAndValueString switches on; EQUALS and any unknown code
	 * both give " = ".
	 */
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER = 2;
	public static final int GREATER_OR_EQUAL = 3;
	public static final int LESS = 4;
	public static final int LESS_OR_EQUAL = 5;
	public static final int BEGIN_WITH = 6;
	public static final int NOT_BEGIN_WITH = 7;
	public static final int END_WITH = 8;
	public static final int NOT_END_WITH = 9;
	public static final int CONTAINS = 10;
	public static final int NOT_CONTAINS = 11;

	private SQLUtils() {
	}

	/**
	 * 运算符和值的写法. 值是"?"时是参数占位符, 模糊匹配用 || 拼接百分号.
	 * 例: (0, "?") 得到 {" = ", "?"}; (10, "a") 得到 {" like ", "%a%"}
	 * @param compareType 比较方式
	 * @param value 值或"?"
	 * @return 运算符, 值
	 */
	public static String[] getOPAndValueString(int compareType, String value) {
		// Only the exact string "?" counts as a placeholder; any other value, including null, is
		// treated as a literal.
		boolean param = "?".equals(value);
		switch (compareType) {
			case NOT_EQUAL:
				// The plain comparison operators pass the value through unchanged, for both a
				// literal and "?".
				return new String[]{" <> ", value};
			case GREATER:
				return new String[]{" > ", value};
			case GREATER_OR_EQUAL:
				return new String[]{" >= ", value};
			case LESS:
				return new String[]{" < ", value};
			case LESS_OR_EQUAL:
				return new String[]{" <= ", value};
			case BEGIN_WITH:
				// For a placeholder, the wildcard is joined in SQL with ||; for a literal, it is
				// joined in Java and no quotes are added. Example: (6, "ab") gives {" like ",
				// "ab%"}; (8, "?") gives {" like ", "'%' || ?"}.
				return new String[]{" like ", param ? "? || '%'" : value + "%"};
			case NOT_BEGIN_WITH:
				return new String[]{" not like ", param ? "? || '%'" : value + "%"};
			case END_WITH:
				return new String[]{" like ", param ? "'%' || ?" : "%" + value};
			case NOT_END_WITH:
				return new String[]{" not like ", param ? "'%' || ?" : "%" + value};
			case CONTAINS:
				return new String[]{" like ", param ? "'%' || ? || '%'" : "%" + value + "%"};
			case NOT_CONTAINS:
				return new String[]{" not like ", param ? "'%' || ? || '%'" : "%" + value + "%"};
			default:
				return new String[]{" = ", value};
		}
	}
}
