/*
 * Stores values in an ArrayList and turns them to and from JSON text. The tokener constructor
 * parses the text item by item, leaving each value to JSONObject.readValue. The collection and
 * array constructors wrap each element through JSONObject.wrap. Getters check the index and
 * convert, put appends, and the toString forms write each value through JSONObject.valueToString,
 * either compact or indented.
 */
package com.fr.json;

import org.json.JSONTokener;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * An ordered sequence of values, written as [value,...]; the values are those a JSONObject
 * holds.
 */
public class JSONArray {

	private ArrayList list;

	public JSONArray() {
		this.list = new ArrayList();
	}

	/**
	 * Parses the text of a JSON array, such as [1,"a",{"b":null}].
	 */
	public JSONArray(String source) throws JSONException {
		this(JSONObject.newTokener(source));
	}

	JSONArray(JSONTokener x) throws JSONException {
		this();
		try {
			// After the opening bracket, an immediate ] gives an empty array; otherwise the
			// character is pushed back so the first item can be read.
			if (x.nextClean() != '[') {
				throw new JSONException(x.syntaxError("A JSONArray text must start with '['").getMessage());
			}
			if (x.nextClean() == ']') {
				return;
			}
			x.back();
			for (;;) {
				// A comma where a value should be stands for a missing value, stored as
				// JSONObject.NULL: [,1] gives NULL, then 1.
				if (x.nextClean() == ',') {
					x.back();
					this.list.add(JSONObject.NULL);
				} else {
					x.back();
					this.list.add(JSONObject.readValue(x));
				}
				switch (x.nextClean()) {
					// A semicolon is accepted as a separator like a comma, and a separator
					// followed by ] ends the array, so [1,] holds one item.
					case ';':
					case ',':
						if (x.nextClean() == ']') {
							return;
						}
						x.back();
						break;
					case ']':
						return;
					default:
						throw new JSONException(x.syntaxError("Expected a ',' or ']'").getMessage());
				}
			}
		} catch (org.json.JSONException e) {
			// Errors from the org.json tokener are rethrown as this package's JSONException,
			// keeping the cause.
			throw new JSONException(e.getMessage(), e);
		}
	}

	public JSONArray(Collection collection) {
		this.list = new ArrayList();
		if (collection != null) {
			Iterator it = collection.iterator();
			while (it.hasNext()) {
				this.list.add(JSONObject.wrap(it.next()));
			}
		}
	}

	/**
	 * The elements of a Java array (of objects or primitives).
	 */
	JSONArray(Object array) {
		this.list = new ArrayList();
		Object[] items = JSONObject.toArray(array);
		for (int i = 0; i < items.length; i++) {
			this.list.add(JSONObject.wrap(items[i]));
		}
	}

	public Object get(int index) throws JSONException {
		// An out-of-range index gives null and so throws just as a null entry does.
		Object o = index < 0 || index >= this.list.size() ? null : this.list.get(index);
		if (o == null) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return o;
	}

	public int getInt(int index) throws JSONException {
		Object o = get(index);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		// A non-number value is parsed from its text and truncated, so the string 3.7 gives 3;
		// text that is not a number throws.
		try {
			return (int) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONArray[" + index + "] is not a number.");
		}
	}

	public long getLong(int index) throws JSONException {
		Object o = get(index);
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			// As in getInt, text is parsed as a double first, so longs beyond double precision
			// lose their low digits.
			return (long) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONArray[" + index + "] is not a number.");
		}
	}

	public String getString(int index) throws JSONException {
		// Any value is accepted and turned into its toString text.
		return get(index).toString();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object o = get(index);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public int length() {
		return this.list.size();
	}

	/**
	 * Appends the value; null is appended as JSONObject.NULL.
	 */
	public JSONArray put(Object value) {
		this.list.add(value == null ? JSONObject.NULL : value);
		return this;
	}

	public JSONArray put(boolean value) {
		return put(value ? Boolean.TRUE : Boolean.FALSE);
	}

	public JSONArray put(int value) {
		return put(new Integer(value));
	}

	public JSONArray put(long value) {
		return put(new Long(value));
	}

	public JSONArray put(double value) throws JSONException {
		Double d = new Double(value);
		JSONObject.testValidity(d);
		return put(d);
	}

	public JSONArray put(Collection value) {
		// The collection's elements are wrapped into a new JSONArray, which is added as a single
		// element.
		return put((Object) new JSONArray(value));
	}

	public JSONArray put(Map value) {
		return put((Object) new JSONObject(value));
	}

	/**
	 * The compact text of this array, or null when a value in it cannot be written.
	 */
	public String toString() {
		try {
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < this.list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(JSONObject.valueToString(this.list.get(i)));
			}
			return sb.append(']').toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The text of this array laid out on lines, each level indented by indentFactor spaces.
	 */
	public String toString(int indentFactor) throws JSONException {
		return toString(indentFactor, 0);
	}

	String toString(int indentFactor, int indent) throws JSONException {
		// An empty array is written as [] with no line breaks.
		if (this.list.isEmpty()) {
			return "[]";
		}
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < this.list.size(); i++) {
			// Each item goes on its own line, indented by indent plus indentFactor: with factor 2
			// at depth 0, [1,2] becomes [, then 1 and 2 on lines indented two spaces, then ] at
			// column 0.
			sb.append(i > 0 ? ",\n" : "\n");
			JSONObject.pad(sb, indent + indentFactor);
			sb.append(JSONObject.valueToString(this.list.get(i), indentFactor, indent + indentFactor));
		}
		sb.append('\n');
		JSONObject.pad(sb, indent);
		return sb.append(']').toString();
	}

	public Writer write(Writer writer) throws JSONException {
		try {
			// Writes the compact form and returns the same writer; an IOException becomes a
			// JSONException.
			writer.write(toString());
			return writer;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}
}
