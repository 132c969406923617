/*
 * TreeMap under the getter contract; keys sort by the given comparator, or natural order when it
 * is null.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.Comparator;
import java.util.TreeMap;

public class CubeTreeMap extends TreeMap implements CubeCollectionGetter {
    private static final long serialVersionUID = -785392454795497925L;

    public CubeTreeMap(Comparator comparator) {
        super(comparator);
    }
}
