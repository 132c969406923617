/*
 * ConcurrentHashMap subclass that adds nothing but a fixed serialization id.
 */
package com.fr.bi.cube.engine.base;

import java.util.concurrent.ConcurrentHashMap;

public class TableIndexHashMap extends ConcurrentHashMap {
    private static final long serialVersionUID = -3687522298486257974L;
}
