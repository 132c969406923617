/*
 * A HashMap of values by name whose get falls back to a case-insensitive scan of String keys when
 * the exact key gives null. The factory methods copy a map or a parameter array in and take null
 * input as empty.
 */
package com.fr.script;

import com.fr.base.Parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The parameter values of an evaluation by name. A name not found as written is looked for
 * without regard to case.
 */
public class CalculatorMap extends HashMap {

    public CalculatorMap() {
        super();
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    public static CalculatorMap create(Map map) {
        CalculatorMap result = new CalculatorMap();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    public static CalculatorMap create(Parameter[] parameters) {
        CalculatorMap result = new CalculatorMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // A later parameter with the same name replaces the earlier value.
                result.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return result;
    }

    public Object get(Object key) {
        Object value = super.get(key);
        // With {"Name": 1}, get("name") misses the exact key, and the scan then returns 1. When
        // several keys differ only in case, the one that HashMap iteration meets first wins. Only
        // get ignores case; containsKey and remove still need the exact key.
        if (value == null && key instanceof String) {
            Iterator it = entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() instanceof String && ((String) entry.getKey()).equalsIgnoreCase((String) key)) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }
}
