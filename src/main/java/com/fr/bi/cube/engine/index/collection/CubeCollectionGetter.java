/*
 * Minimal read contract for cube maps: keyed lookup and entry iteration.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.Set;

public interface CubeCollectionGetter {
    public Object get(Object key);
    public Set entrySet();
}
