/*
 * Writes a rank into the leaf nodes of a result tree, based on each leaf's summary value under the
 * calculation key. calCalculateTarget walks down start_group levels of first children. It then
 * creates one RankDealWith task for each sibling at that level and runs all the tasks through
 * CubeUtils.calculateThreads. Each task ranks only the leaves below its own node, ascending or
 * descending according to type.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BIRankCalTargetKey extends BIConfiguratedCalculatorTargetKey {
	

	private static final long serialVersionUID = 1025031441134463188L;
	private int type = 0;

	public BIRankCalTargetKey(String name, String fieldName, Map dimensionIDMap, int start_group,
			int type) {
		super(name, fieldName, dimensionIDMap, start_group);
		this.type = type;
	}

	public int getSumaryType() {
		return 0;
	}

	@Override
	public void calCalculateTarget(Node root_node) {
		// Without a calculation key there are no summary values to rank, so the tree is left
		// untouched.
		if (getCalKey() == null) {
			return;
		}
		Node node = root_node;
		int i = 0;
		// If the tree is shallower than start_group, the walk stops at the deepest first-child
		// level it reaches.
		while (i < start_group && node.getFirstChild() != null) {
			node = node.getFirstChild();
			i++;
		}
		List<RankDealWith> rds = new ArrayList<RankDealWith>();
		// Each sibling becomes its own task, so ranks restart at 1 within every group.
		while (node != null) {
			rds.add(new RankDealWith(node));
			node = node.getSibling();
		}
		try {
			CubeUtils.calculateThreads(rds);
		} catch (InterruptedException e) {
			// An interruption is logged and not rethrown.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	// Ranks the leaf nodes below rank_node by summary value; equal values share a rank.
	private class RankDealWith implements Callable {
		private Node rank_node;

		private RankDealWith(Node rank_node) {
			this.rank_node = rank_node;
		}

		public Object call() throws Exception {
			Object obj = getCalKey();
			int depth = 0;
			Node n = rank_node;
			// The depth is measured along the first-child path only, and isNotEnd applies it to
			// every later leaf.
			while (n.getFirstChild() != null) {
				n = n.getFirstChild();
				depth++;
			}
			Node first_leaf = n;
			Comparator order = type == BIConstant.TARGET.CALVALUE.RANKTPYE.ASC ? BIConstant.COMPARATOR.COMPARABLE.ASC : BIConstant.COMPARATOR.COMPARABLE.DESC;
			TreeMap<Comparable, Integer> rank = new TreeMap<Comparable, Integer>(order);

			n = first_leaf;
			// Leaves are followed along the sibling chain while their ancestor at that depth is
			// still rank_node.
			while (isNotEnd(n, depth)) {
				Comparable cmp = (Comparable) n.getSumaryValue(obj);
				Integer value = rank.get(cmp);
				if (value == null) {
					value = new Integer(1);
				} else {
					value = new Integer(value.intValue() + 1);
				}
				rank.put(cmp, value);
				n = n.getSibling();
			}
			Set<Map.Entry<Comparable, Integer>> set = rank.entrySet();
			Map<Comparable, Integer> real_rank = new HashMap<Comparable, Integer>();
			// A value's rank is 1 plus the number of leaves whose values come before it in the
			// order. For descending values 9, 7, 7, 5 the ranks are 9→1, 7→2, 5→4.
			int b = 1;
			for (Map.Entry<Comparable, Integer> entry : set) {
				real_rank.put(entry.getKey(), new Integer(b));
				b = b + entry.getValue();
			}
			n = first_leaf;
			while (isNotEnd(n, depth)) {
				Number value = n.getSumaryValue(obj);
				Integer value_rank = real_rank.get(value);
				// The rank is stored under a new target key, so the summary under the calculation
				// key keeps its value.
				n.setSumaryValue(createTargetKey(), value_rank);
				n = n.getSibling();
			}
			return null;
		}

		private boolean isNotEnd(Node n, int depth) {
			if (n == null) {
				return false;
			}
			Node p = n;
			int i = 0;
			while (i < depth) {
				p = p.getParent();
				i++;
			}
			return p == rank_node;
		}
	}

	public int hashCode() {
		int hash = super.hashCode();
		hash = hash * 31 + 879569108;
		// Keys that differ only in rank direction get different hashes.
		hash = hash * 31 + type;
		return hash;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) return false;
		BIRankCalTargetKey that = (BIRankCalTargetKey) o;

		if (type != that.type) {
			return false;
		}
		return true;
	}
}
