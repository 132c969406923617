/*
 * An operator code (0 to 13) plus a comparison value that may be a Formula. fm2Value replaces a
 * formula with its computed result in place. eval otherwise uses the formula's stored result, so
 * evaluating the formula first is the caller's job. Text operators compare toString forms with
 * null read as "", while IN and NOT_IN accept a collection, an array or comma-separated text. XML
 * stores op as an attribute and the value in an "O" child; JSON stores op and the value, or the
 * formula's content text.
 */
package com.fr.data.core;

import com.fr.base.BaseScriptUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collection;
import java.util.Iterator;

/**
 * 比较: 运算符与比较值. 值可以是公式, 计算之前用fm2Value求出结果.
 */
public class Compare implements XMLable {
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
	public static final int IN = 12;
	public static final int NOT_IN = 13;

	private int op = EQUALS;
	private Object value;

	public Compare() {
	}

	public Compare(int op, Object value) {
		this.op = op;
		this.value = value;
	}

	public int getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 值是公式时求出结果
	 */
	public void fm2Value(Calculator calculator) {
		if (value instanceof Formula) {
			try {
				// On failure the error is logged and the Formula is kept, so eval later uses its
				// stored result.
				value = calculator.eval((Formula) value);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 比较值中公式用到的参数与单元格
	 */
	public String[] getDependence() {
		return BaseScriptUtils.getDependenceByCompare(this);
	}

	public void modColumnRow(MOD_COLUMN_ROW modColumnRow) {
		if (value instanceof Formula) {
			((Formula) value).modColumnRow(modColumnRow);
		}
	}

	/**
	 * 被比较的对象o与比较值按运算符比较, 例如 op为GREATER, 值为3 时, eval(5)为真
	 */
	public boolean eval(Object o) {
		// The stored result is read here, not calculated.
		Object v = value instanceof Formula ? ((Formula) value).getResult() : value;
		switch (op) {
			case EQUALS:
				return equalsValue(o, v);
			case NOT_EQUAL:
				return !equalsValue(o, v);
			case GREATER:
				// A null object is never greater or less than anything, and the same holds for the
				// or-equal forms.
				return o != null && ComparatorUtils.compare(o, v) > 0;
			case GREATER_OR_EQUAL:
				return o != null && ComparatorUtils.compare(o, v) >= 0;
			case LESS:
				return o != null && ComparatorUtils.compare(o, v) < 0;
			case LESS_OR_EQUAL:
				return o != null && ComparatorUtils.compare(o, v) <= 0;
			case BEGIN_WITH:
				// String.startsWith, endsWith and indexOf match case-sensitively on the toString
				// forms.
				return text(o).startsWith(text(v));
			case NOT_BEGIN_WITH:
				return !text(o).startsWith(text(v));
			case END_WITH:
				return text(o).endsWith(text(v));
			case NOT_END_WITH:
				return !text(o).endsWith(text(v));
			case CONTAINS:
				return text(o).indexOf(text(v)) != -1;
			case NOT_CONTAINS:
				return text(o).indexOf(text(v)) == -1;
			case IN:
				return inValues(o, v);
			case NOT_IN:
				return !inValues(o, v);
			default:
				// Unknown operator codes match nothing.
				return false;
		}
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * 数字按数值比较, 其他按相等或文本相等
	 */
	private static boolean equalsValue(Object o, Object v) {
		// Values equal under ComparatorUtils match first. Two numbers are then compared as
		// doubles, so Integer 3 equals Double 3.0. Anything else is compared by its string form,
		// so Integer 5 equals "5".
		if (ComparatorUtils.equals(o, v)) {
			return true;
		}
		if (o == null || v == null) {
			return false;
		}
		if (o instanceof Number && v instanceof Number) {
			return ((Number) o).doubleValue() == ((Number) v).doubleValue();
		}
		return o.toString().equals(v.toString());
	}

	/**
	 * 比较值是集合, 数组或逗号分隔的文本
	 */
	private static boolean inValues(Object o, Object v) {
		if (v instanceof Collection) {
			for (Iterator it = ((Collection) v).iterator(); it.hasNext();) {
				if (equalsValue(o, it.next())) {
					return true;
				}
			}
			return false;
		}
		if (v instanceof Object[]) {
			Object[] array = (Object[]) v;
			for (int i = 0; i < array.length; i++) {
				if (equalsValue(o, array[i])) {
					return true;
				}
			}
			return false;
		}
		// Other values are read as comma-separated text with each part trimmed. Example: "1, 2,3"
		// with o = Integer 2 matches, because the part "2" equals o's string form.
		String[] parts = text(v).split(",");
		for (int i = 0; i < parts.length; i++) {
			if (equalsValue(o, parts[i].trim())) {
				return true;
			}
		}
		return false;
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("op", op);
		if (value instanceof Formula) {
			// A formula is written as its content text. A null value is left out, so parseJSON
			// then keeps the existing value.
			jo.put("value", ((Formula) value).getContent());
		} else if (value != null) {
			jo.put("value", value);
		}
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("op")) {
			op = jo.getInt("op");
		}
		if (jo.has("value")) {
			Object v = jo.get("value");
			// Text that Formula.canBeFormula accepts is turned back into a Formula; other values
			// are stored as read.
			value = Formula.canBeFormula(v) ? new Formula(v.toString()) : v;
		}
	}

	public void readXML(XMLableReader reader) {
		// op comes from the element's attributes and the value from its "O" child.
		if (reader.isAttr()) {
			op = reader.getAttrAsInt("op", EQUALS);
		}
		if (reader.isChildNode() && "O".equals(reader.getTagName())) {
			value = BaseXMLUtils.readObject(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Compare").attr("op", op);
		BaseXMLUtils.writeObject(writer, value);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Compare cloned = (Compare) super.clone();
		// Only a Formula value is cloned; other values are shared with the copy.
		if (value instanceof Formula) {
			cloned.value = ((Formula) value).clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof Compare && ((Compare) obj).op == op && ComparatorUtils.equals(((Compare) obj).value, value);
	}

	public int hashCode() {
		return op * 31 + (value == null ? 0 : value.hashCode());
	}

	public String toString() {
		// Prints the numeric operator code followed by the value.
		return op + " " + value;
	}
}
