/*
 * Lets a cube store key supply the comparator that orders its values.
 */
package com.fr.bi.cube.engine.store;

import java.util.Comparator;

/**
 *
 * 用于对CubeStore的key标识是否需要排序
 */
public interface BISortKey {
    public Comparator getComparator();
}
