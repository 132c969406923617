package com.fr.json;

import org.json.JSONTokener;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs, written as {"name":value,...}. Values are Boolean,
 * Number, String, JSONObject, JSONArray, JSONString or JSONObject.NULL. The text is parsed and
 * quoted by the served org.json package; the keys keep the order they were put in.
 */
public class JSONObject {

	/**
	 * The JSON null: a value that is there but has no content, unlike a missing key.
	 */
	public static final Object NULL = new Null();

	private static final class Null {

		protected final Object clone() {
			// Returning this keeps NULL a single instance, so identity tests against it still
			// hold.
			return this;
		}

		public boolean equals(Object object) {
			// Also equal to null, so NULL.equals(v) is true for both a JSON null and a Java null.
			return object == null || object == this;
		}

		public int hashCode() {
			return 0;
		}

		public String toString() {
			return "null";
		}
	}

	private Map map;

	public JSONObject() {
		this.map = new LinkedHashMap();
	}

	/**
	 * Copies the entries of the map; entries whose value is null are left out.
	 */
	public JSONObject(Map map) {
		this.map = new LinkedHashMap();
		if (map != null) {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				if (e.getValue() != null) {
					// Values are not checked for finiteness here, so a NaN copied in makes
					// toString return null. Keys become text, so Integer 1 and "1" collide and the
					// later one wins.
					this.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
				}
			}
		}
	}

	/**
	 * Parses the text of a JSON object, such as {"a":1,"b":[true,null]}.
	 */
	public JSONObject(String source) throws JSONException {
		this(newTokener(source));
	}

	JSONObject(JSONTokener x) throws JSONException {
		this();
		try {
			if (x.nextClean() != '{') {
				throw new JSONException(x.syntaxError("A JSONObject text must begin with '{'").getMessage());
			}
			for (;;) {
				char c = x.nextClean();
				// 0 is the tokener's end of input, so an unclosed "{" fails here.
				if (c == 0) {
					throw new JSONException(x.syntaxError("A JSONObject text must end with '}'").getMessage());
				} else if (c == '}') {
					return;
				}
				x.back();
				// The key is any value as text, so {a:1} and {1:2} are accepted, with keys "a" and
				// "1".
				String key = readValue(x).toString();
				c = x.nextClean();
				if (c != ':') {
					throw new JSONException(x.syntaxError("Expected a ':' after a key").getMessage());
				}
				// A repeated key keeps its last value.
				this.map.put(key, readValue(x));
				switch (x.nextClean()) {
					case ';':
					case ',':
						// ';' also separates, and a comma right before '}' is allowed.
						if (x.nextClean() == '}') {
							return;
						}
						x.back();
						break;
					case '}':
						return;
					default:
						throw new JSONException(x.syntaxError("Expected a ',' or '}'").getMessage());
				}
			}
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	static JSONTokener newTokener(String source) throws JSONException {
		if (source == null) {
			throw new JSONException("Null JSON text.");
		}
		return new JSONTokener(source);
	}

	/**
	 * Reads the next value: an object or array as this package's types, any other value through
	 * org.json's tokener (decimal numbers come back as Double).
	 */
	static Object readValue(JSONTokener x) throws JSONException {
		try {
			char c = x.nextClean();
			// Only peeks: stepping back lets the nested parser see its own opening bracket.
			x.back();
			if (c == '{') {
				return new JSONObject(x);
			} else if (c == '[') {
				return new JSONArray(x);
			}
			Object value = x.nextValue();
			// org.json's null is swapped for this package's NULL, so callers test against one
			// value.
			if (value == org.json.JSONObject.NULL) {
				return NULL;
			}
			if (value instanceof BigDecimal) {
				double d = ((BigDecimal) value).doubleValue();
				// A decimal too large for a double, such as 1e400, stays a BigDecimal.
				if (!Double.isInfinite(d)) {
					return new Double(d);
				}
			}
			return value;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * Maps and collections become JSONObject and JSONArray; anything else is kept as it is.
	 */
	static Object wrap(Object value) {
		if (value instanceof Map) {
			return new JSONObject((Map) value);
		} else if (value instanceof Collection) {
			return new JSONArray((Collection) value);
		}
		return value;
	}

	public Object get(String key) throws JSONException {
		Object o = key == null ? null : this.map.get(key);
		// A stored NULL is returned, not thrown; has() also counts such a key as present.
		if (o == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return o;
	}

	public boolean getBoolean(String key) throws JSONException {
		Object o = get(key);
		// Accepts a Boolean or the text true or false in any case; numbers such as 1 are refused.
		if (Boolean.FALSE.equals(o) || (o instanceof String && "false".equalsIgnoreCase((String) o))) {
			return false;
		} else if (Boolean.TRUE.equals(o) || (o instanceof String && "true".equalsIgnoreCase((String) o))) {
			return true;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public double getDouble(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
		}
	}

	public float getFloat(String key) throws JSONException {
		Object o = get(key);
		return o instanceof Number ? ((Number) o).floatValue() : (float) getDouble(key);
	}

	public int getInt(String key) throws JSONException {
		Object o = get(key);
		// Text goes through getDouble and is truncated, so "2.9" gives 2; text that is not a
		// number throws there.
		return o instanceof Number ? ((Number) o).intValue() : (int) getDouble(key);
	}

	public long getLong(String key) throws JSONException {
		Object o = get(key);
		return o instanceof Number ? ((Number) o).longValue() : (long) getDouble(key);
	}

	/**
	 * The value as text, whatever its type (a number gives its digits, NULL gives "null").
	 */
	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	public boolean has(String key) {
		return this.map.containsKey(key);
	}

	public Iterator keys() {
		return this.map.keySet().iterator();
	}

	public int length() {
		return this.map.size();
	}

	/**
	 * The keys as a JSONArray, in the order they were put.
	 */
	public JSONArray names() {
		return new JSONArray(this.map.keySet());
	}

	public Object remove(String key) {
		return this.map.remove(key);
	}

	/**
	 * A copy of the entries; nested objects and arrays are the same instances.
	 */
	public Map toMap() {
		return new LinkedHashMap(this.map);
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, value ? Boolean.TRUE : Boolean.FALSE);
	}

	public JSONObject put(String key, double value) throws JSONException {
		return put(key, new Double(value));
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, new Integer(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, new Long(value));
	}

	public JSONObject put(String key, Collection value) throws JSONException {
		// A null collection removes the key, as put(key, null) does.
		return put(key, (Object) (value == null ? null : new JSONArray(value)));
	}

	public JSONObject put(String key, Map value) throws JSONException {
		return put(key, (Object) (value == null ? null : new JSONObject(value)));
	}

	/**
	 * Puts the value under the key; a null value removes the key. A null key or a number that
	 * is not finite is refused.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		if (value == null) {
			this.map.remove(key);
			return this;
		}
		testValidity(value);
		this.map.put(key, value);
		return this;
	}

	static void testValidity(Object o) throws JSONException {
		// Float is checked too, since a Float NaN or infinity has no JSON form either.
		if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN())) {
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
		if (o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN())) {
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
	}

	/**
	 * The string in double quotes, with the characters JSON and an HTML script need escaped.
	 */
	public static String quote(String string) {
		return org.json.JSONObject.quote(string);
	}

	public static String numberToString(Number number) throws JSONException {
		if (number == null) {
			throw new JSONException("Null pointer");
		}
		testValidity(number);
		try {
			return org.json.JSONObject.numberToString(number);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	/**
	 * A date as the browser's scripts read it: {"__time__":milliseconds}.
	 */
	public static String date2String(Date date) {
		// A date 1000 ms after the epoch gives {"__time__":1000}. The date must not be null.
		return "{\"__time__\":" + date.getTime() + "}";
	}

	/**
	 * The JSON text of any value: maps, collections and arrays as objects and arrays, dates as
	 * date2String, other objects as the quoted toString.
	 */
	public static String valueToString(Object value) throws JSONException {
		if (value == null || NULL.equals(value)) {
			return "null";
		}
		// Checked before the other types, so a class that is also a Map or Collection still writes
		// its own text.
		if (value instanceof JSONString) {
			return ((JSONString) value).toJSONString();
		}
		if (value instanceof Number) {
			return numberToString((Number) value);
		}
		if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
			return value.toString();
		}
		if (value instanceof Map) {
			return new JSONObject((Map) value).toString();
		}
		if (value instanceof Collection) {
			return new JSONArray((Collection) value).toString();
		}
		// Arrays of primitives work too, read element by element through reflection in toArray.
		if (value.getClass().isArray()) {
			return new JSONArray(value).toString();
		}
		if (value instanceof Date) {
			return date2String((Date) value);
		}
		// Anything else, such as a Character, is written as its quoted toString.
		return quote(value.toString());
	}

	/**
	 * The compact text of this object, or null when a value in it cannot be written.
	 */
	public String toString() {
		try {
			StringBuffer sb = new StringBuffer("{");
			Iterator it = this.map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				// The buffer holds only "{" until the first entry, so a length above 1 means a
				// comma is needed.
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(quote((String) e.getKey())).append(':').append(valueToString(e.getValue()));
			}
			return sb.append('}').toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The text of this object laid out on lines, each level indented by indentFactor spaces.
	 */
	public String toString(int indentFactor) throws JSONException {
		return toString(indentFactor, 0);
	}

	String toString(int indentFactor, int indent) throws JSONException {
		if (this.map.isEmpty()) {
			return "{}";
		}
		StringBuffer sb = new StringBuffer("{");
		Iterator it = this.map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(sb.length() > 1 ? ",\n" : "\n");
			pad(sb, indent + indentFactor);
			sb.append(quote((String) e.getKey())).append(": ");
			sb.append(valueToString(e.getValue(), indentFactor, indent + indentFactor));
		}
		sb.append('\n');
		pad(sb, indent);
		return sb.append('}').toString();
	}

	static String valueToString(Object value, int indentFactor, int indent) throws JSONException {
		// Arrays become a JSONArray first, because wrap keeps them as they are and only JSONObject
		// and JSONArray carry the indent down.
		Object wrapped = value != null && value.getClass().isArray() ? new JSONArray(value) : wrap(value);
		if (wrapped instanceof JSONObject) {
			return ((JSONObject) wrapped).toString(indentFactor, indent);
		} else if (wrapped instanceof JSONArray) {
			return ((JSONArray) wrapped).toString(indentFactor, indent);
		}
		return valueToString(value);
	}

	static void pad(StringBuffer sb, int count) {
		// A count of 0 or less adds nothing.
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}
	}

	public Writer write(Writer writer) throws JSONException {
		try {
			writer.write(toString());
			return writer;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	static Object[] toArray(Object array) {
		// Throws IllegalArgumentException when the argument is not an array.
		int length = Array.getLength(array);
		Object[] res = new Object[length];
		for (int i = 0; i < length; i++) {
			res[i] = Array.get(array, i);
		}
		return res;
	}
}
