package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Gives the values of the tree nodes above the one being loaded: layerN (or $layerN) is the
 * value at layer N, kept in the map under "N".
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // A key that is no string, or a missing map, gives null.
        if (!(name instanceof String) || layerMap == null) {
            return null;
        }
        String s = (String) name;
        // One leading "$" is dropped, so "$layer2" and "layer2" give the same value.
        if (s.startsWith("$")) {
            s = s.substring(1);
        }
        // "layer" in any case, with something after it: "LAYER3" looks up "3" and plain "layer"
        // gives null. The rest is used as written, so "layer03" looks up "03", not "3".
        if (s.length() > 5 && s.substring(0, 5).equalsIgnoreCase("layer")) {
            return layerMap.get(s.substring(5));
        }
        return null;
    }
}
