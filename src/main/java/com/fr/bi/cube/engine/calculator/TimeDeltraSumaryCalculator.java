/*
 * Variant of the summary task that hands its group map to the key's calculation in place of null,
 * and clears that map together with the inherited references once call finishes.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;

public class TimeDeltraSumaryCalculator extends SumaryCalculator {
	private CubeCollectionGetter groupMap;

	public TimeDeltraSumaryCalculator(TableIndex readers, BITargetKey key,
			Node node, CubeCollectionGetter groupMap) {
		super(readers, key, node);
		this.groupMap = groupMap;
	}

	@Override
	public Object call() {
		key.doCalculator(cr, node, groupMap);
		release();
		return null;
	}

	@Override
	public void release() {
		// The parent clears the index, node and key; only the extra group map is left to drop
		// here.
		super.release();
		this.groupMap = null;

	}

}
