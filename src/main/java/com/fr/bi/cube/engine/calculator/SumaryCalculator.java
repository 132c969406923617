/*
 * Callable task that runs one target key's calculation on a table index and result node, passing
 * null for the group map, then nulls every field.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

public class SumaryCalculator implements Callable {
	protected TableIndex cr;
	protected BITargetKey key;
	protected volatile Node node;

	public SumaryCalculator(TableIndex cr, BITargetKey key, Node node) {
		this.cr = cr;
		this.key = key;
		this.node = node;
	}

	public Object call() {
		key.doCalculator(cr, node, null);
		// Fields are cleared after the calculation, so a second call would hit a null key; each
		// instance is single-use.
		release();
		return null;
	}

	public void release() {
		this.cr = null;
		this.node = null;
		this.key = null;
	}
}
