/*
 * Plain HashMap satisfying the getter contract through its inherited get and entrySet.
 */
package com.fr.bi.cube.engine.index.collection;

import java.util.HashMap;

public class CubeHashMap extends HashMap implements CubeCollectionGetter {

	private static final long serialVersionUID = -7516038616803555168L;

}
