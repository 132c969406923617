package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A name space that answers the names of a map of parameter values. A name may be asked with a
 * leading "$"; a name not found as written is looked for without regard to case.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
	private Map parameterMap;

	private ParameterMapNameSpace(Map parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * @param map 名字到值的map, null为空
	 */
	public static ParameterMapNameSpace create(Map map) {
		// The given map is kept as it is, not copied, so later changes to it show in lookups.
		return new ParameterMapNameSpace(map == null ? new HashMap() : map);
	}

	/**
	 * @param parameters 参数, null的略过
	 */
	public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
		Map map = new HashMap();
		// A null array gives an empty map. A later parameter with the same name replaces an
		// earlier one.
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			if (parameters[i] != null && parameters[i].getName() != null) {
				map.put(parameters[i].getName(), parameters[i].getValue());
			}
		}
		return new ParameterMapNameSpace(map);
	}

	public Object getVariable(Object name, CalculatorProvider calculator) {
		if (!(name instanceof String)) {
			return null;
		}
		String key = (String) name;
		// "$area" is first tried as written, and the "$" is dropped only when that key is absent,
		// so a key "$area" wins over "area".
		if (key.startsWith("$") && key.length() > 1 && !parameterMap.containsKey(key)) {
			key = key.substring(1);
		}
		if (parameterMap.containsKey(key)) {
			return parameterMap.get(key);
		}
		// On the case-blind match the first entry in the map's order wins; with a HashMap, keys
		// that differ only in case have no set order.
		Iterator it = parameterMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getKey() instanceof String && key.equalsIgnoreCase((String) entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	public Map getParameterMap() {
		return parameterMap;
	}
}
