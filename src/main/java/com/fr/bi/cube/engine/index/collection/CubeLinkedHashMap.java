/*
 * LinkedHashMap under the getter contract, so entries iterate in insertion order.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.LinkedHashMap;

public class CubeLinkedHashMap extends LinkedHashMap implements CubeCollectionGetter {
	private static final long serialVersionUID = 3909440186382050281L;

}
