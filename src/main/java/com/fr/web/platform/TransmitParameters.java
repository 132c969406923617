package com.fr.web.platform;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.FCValueMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters that an entry or a task passes on to the template it shows, in their order.
 * They are kept in the database as the text of their JSON array.
 */
public class TransmitParameters implements Cloneable {

	/**
	 * Stores the parameters as the text of their JSON array; an empty text reads as none.
	 */
	public static final FCValueMapper TRANPARAM_VALUE_MAPPER = new FCValueMapper() {
		// A null value maps to empty text. A failure to write the JSON is logged and also stored
		// as empty, which value2Field reads back as null.
		public Object field2Value(Object fieldValue) {
			if (fieldValue == null) {
				return StringUtils.EMPTY;
			}
			try {
				return ((TransmitParameters) fieldValue).createJSON().toString();
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return StringUtils.EMPTY;
			}
		}

		public Object value2Field(Object value) {
			// Blank text, or text that is not a JSON array, gives null rather than an empty set.
			if (value == null || StringUtils.isBlank(value.toString())) {
				return null;
			}
			try {
				return parseJSON(new JSONArray(value.toString()));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
		}
	};

	private List parameters = new ArrayList();

	public TransmitParameters() {
	}

	public TransmitParameters(Parameter[] parameters) {
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			add(parameters[i]);
		}
	}

	public void add(Parameter parameter) {
		// Null parameters are dropped, so get never returns null.
		if (parameter != null) {
			parameters.add(parameter);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public Parameter get(int index) {
		return (Parameter) parameters.get(index);
	}

	public int size() {
		return parameters.size();
	}

	public Parameter[] toArray() {
		return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
	}

	/**
	 * The JSON array of the parameters, each as its JSON object.
	 */
	public JSONArray createJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < parameters.size(); i++) {
			ja.put(get(i).toJSONObject());
		}
		return ja;
	}

	public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
		TransmitParameters tps = new TransmitParameters();
		// A null array gives an empty set.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			tps.add(Parameter.getParameterFromJson(ja.getJSONObject(i)));
		}
		return tps;
	}

	public Object clone() throws CloneNotSupportedException {
		TransmitParameters cloned = (TransmitParameters) super.clone();
		// The clone gets a new list of cloned parameters, so it doesn't share the list with this
		// one.
		cloned.parameters = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			cloned.parameters.add(get(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		// Equal when both hold equal parameters in the same order.
		return obj instanceof TransmitParameters && parameters.equals(((TransmitParameters) obj).parameters);
	}

	public int hashCode() {
		return parameters.hashCode();
	}
}
