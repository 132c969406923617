package com.fr.bi.cube.engine.result;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of a summary tree: the group value (data) of one dimension level, the rows that belong to
 * it (index), its children in order, a link to the next node of the same depth (sibling), and the
 * summary values computed for it, keyed by target key.
 * Values of a plain target are kept under its BITargetKey; a TargetGettingKey that wraps the same
 * target finds them too.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 2350413375284657310L;
	/** rows shown when not all values are shown, as the table layout does */
	private static final int SHOW_COUNT = 10;

	private Object key;
	private Object data;
	private Node parent;
	private List childs = new ArrayList();
	private Node sibling;
	/**
	 * Transient, so a deserialized node has a null index. Every copy made below shares the same
	 * GroupValueIndex instance.
	 */
	private transient GroupValueIndex index;
	/**
	 * Synchronized, so summary values can be set from several threads at once.
	 */
	private Map sumaryValue = Collections.synchronizedMap(new HashMap());

	public Node(Object key, Object data) {
		this.key = key;
		this.data = data;
	}

	public Object getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}

	public Node getParent() {
		return parent;
	}

	public GroupValueIndex getIndex() {
		return index;
	}

	public void setIndex(GroupValueIndex index) {
		this.index = index;
	}

	public Node getSibling() {
		return sibling;
	}

	public void setSibling(Node sibling) {
		this.sibling = sibling;
	}

	public void addChild(Node child) {
		// Only the parent link is set here. Sibling links are left as they are, and relinkSiblings
		// sets them.
		child.parent = this;
		childs.add(child);
	}

	public int getChildLength() {
		return childs.size();
	}

	public Node getChild(int i) {
		return (Node) childs.get(i);
	}

	/**
	 * The child whose data equals the given value, or null.
	 */
	public Node getChild(Object value) {
		for (int i = 0, len = childs.size(); i < len; i++) {
			Node n = (Node) childs.get(i);
			// The first child with equal data wins, so a later child with the same value is never
			// found.
			if (ComparatorUtils.equals(n.data, value)) {
				return n;
			}
		}
		return null;
	}

	public List getChilds() {
		return childs;
	}

	public Node getFirstChild() {
		return childs.isEmpty() ? null : (Node) childs.get(0);
	}

	public Node getLastChild() {
		return childs.isEmpty() ? null : (Node) childs.get(childs.size() - 1);
	}

	/**
	 * Only a number is kept; any other value takes the key's value away.
	 */
	public void setSumaryValue(Object key, Object value) {
		if (key == null) {
			return;
		}
		// Null counts as a non-number. After that, getSumaryValue for this key gives null, or the
		// value of the wrapped target key.
		if (!(value instanceof Number)) {
			sumaryValue.remove(key);
		} else {
			sumaryValue.put(key, value);
		}
	}

	public Number getSumaryValue(Object key) {
		if (key == null) {
			return null;
		}
		Number value = (Number) sumaryValue.get(key);
		// A TargetGettingKey with no value of its own falls back to the value stored under the
		// target key it wraps.
		if (value == null && key instanceof TargetGettingKey) {
			value = (Number) sumaryValue.get(((TargetGettingKey) key).getTargetKey());
		}
		return value;
	}

	/**
	 * Rows this node takes in a table: one for a leaf; for a group, the rows of its children (only
	 * the first ten unless all values are shown) plus one summary row.
	 */
	public int getTotalLengthWithSumary(boolean isShowAllValue) {
		int len = childs.size();
		if (len == 0) {
			return 1;
		}
		// Example: 25 leaf children give 10 + 1 = 11 rows, or 25 + 1 = 26 when all values are
		// shown.
		if (!isShowAllValue) {
			len = Math.min(len, SHOW_COUNT);
		}
		int total = 1;
		for (int i = 0; i < len; i++) {
			total += getChild(i).getTotalLengthWithSumary(isShowAllValue);
		}
		return total;
	}

	/**
	 * Computes the value of key for every group above the leaves (depth len) from its children,
	 * bottom up. Leaves keep what their calculators gave them.
	 */
	public Node sumary(BITargetKey key, int len) {
		if (key != null) {
			sumaryNode(this, key, 0, len);
		}
		return this;
	}

	private static void sumaryNode(Node node, BITargetKey key, int depth, int len) {
		// Nodes at depth len, and childless nodes above it, keep the values they already hold.
		if (depth >= len || node.childs.isEmpty()) {
			return;
		}
		// Children are done first, so the parent is calculated from values that are already
		// summed.
		for (int i = 0, n = node.childs.size(); i < n; i++) {
			sumaryNode(node.getChild(i), key, depth + 1, len);
		}
		node.setSumaryValue(key, key.calculateChildNodes(node.childs));
	}

	/**
	 * Calculates the leaf values (depth len) of a target that the tree did not hold yet; null
	 * leaves the tree as it is.
	 */
	public Node addBaseSummaryData(BITargetKey key, int len) {
		if (key == null) {
			return this;
		}
		List leaves = new ArrayList();
		// Only nodes exactly at depth len are collected, so a branch that ends sooner gives no
		// leaf.
		collectDepth(this, 0, len, leaves);
		key.calculateFilterIndex();
		CubeCollectionGetter getter = key.createGroupValueMap();
		TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(key);
		List col = new ArrayList();
		for (int i = 0, n = leaves.size(); i < n; i++) {
			Object calculator = key.createSumaryCalculator(ti, (Node) leaves.get(i), getter);
			// A leaf without a calculator gets no value for this key.
			if (calculator != null) {
				col.add(calculator);
			}
		}
		try {
			CubeUtils.calculateThreads(col);
		} catch (InterruptedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return this;
	}

	private static void collectDepth(Node node, int depth, int target, List result) {
		if (depth == target) {
			result.add(node);
			return;
		}
		for (int i = 0, n = node.childs.size(); i < n; i++) {
			collectDepth(node.getChild(i), depth + 1, target, result);
		}
	}

	/**
	 * Drops the first headcut levels (the filter and user-right levels put before the dimensions):
	 * the nodes at that depth become the children of a new root that keeps this root's values.
	 */
	public Node exclude_head(int headcut) {
		if (headcut <= 0) {
			return this;
		}
		List level = new ArrayList();
		collectDepth(this, 0, headcut, level);
		// A single node at that depth becomes the root itself. It keeps its own values, not this
		// root's. A tree shallower than headcut gives a root with no children.
		if (level.size() == 1) {
			Node n = (Node) level.get(0);
			n.parent = null;
			return n;
		}
		Node root = new Node(key, data);
		root.index = index;
		root.sumaryValue.putAll(sumaryValue);
		for (int i = 0, n = level.size(); i < n; i++) {
			Node child = (Node) level.get(i);
			// The subtrees are copied, so this tree keeps its shape. addChild then points each
			// copy at the new root.
			Node copy = child.copyTree(null);
			root.addChild(copy);
		}
		// New nodes start with no sibling, so every level must be linked again.
		root.relinkSiblings();
		return root;
	}

	/**
	 * Drops the levels below len - tailcut; a tree that is no deeper stays as it is.
	 */
	public Node exclude_tail(int tailcut, int len) {
		int keep = len - tailcut;
		// A negative keep means tailcut is larger than len.
		if (tailcut <= 0 || keep < 0) {
			return this;
		}
		List level = new ArrayList();
		collectDepth(this, 0, keep, level);
		for (int i = 0, n = level.size(); i < n; i++) {
			Node node = (Node) level.get(i);
			// A new list rather than clear(), so a list taken earlier through getChilds keeps its
			// old children.
			node.childs = new ArrayList();
		}
		return this;
	}

	/**
	 * A copy showing only the first ten children of each group, with the leaves linked again.
	 */
	public Node createTempShowNode() {
		Node copy = copyShow(this, null);
		copy.relinkSiblings();
		return copy;
	}

	private static Node copyShow(Node node, Node parent) {
		Node copy = new Node(node.key, node.data);
		copy.index = node.index;
		copy.sumaryValue.putAll(node.sumaryValue);
		copy.parent = parent;
		// At most SHOW_COUNT children of every group are copied, at every depth.
		int len = Math.min(node.childs.size(), SHOW_COUNT);
		for (int i = 0; i < len; i++) {
			copy.childs.add(copyShow(node.getChild(i), copy));
		}
		return copy;
	}

	private Node copyTree(Node newParent) {
		Node copy = new Node(key, data);
		copy.index = index;
		copy.sumaryValue.putAll(sumaryValue);
		copy.parent = newParent;
		for (int i = 0, n = childs.size(); i < n; i++) {
			copy.childs.add(getChild(i).copyTree(copy));
		}
		return copy;
	}

	/**
	 * Links every node to the next node of the same depth, left to right.
	 */
	private void relinkSiblings() {
		List level = new ArrayList();
		level.add(this);
		while (!level.isEmpty()) {
			List next = new ArrayList();
			Node pre = null;
			for (int i = 0, n = level.size(); i < n; i++) {
				Node node = (Node) level.get(i);
				// Cleared first, so the last node of each level ends with no sibling.
				node.sibling = null;
				if (pre != null) {
					pre.sibling = node;
				}
				pre = node;
				// The next level runs left to right across all parents, so a last child links to
				// the first child of its parent's sibling.
				next.addAll(node.childs);
			}
			level = next;
		}
	}

	/**
	 * A copy whose group values are date keys: a number value v of a child becomes a DateKey with
	 * v at the level of the given date group (1 year, 2 season, 3 month).
	 */
	public Node createNumberToDateKeyValue(int pos) {
		Node copy = copyTree(null);
		convertData(copy, pos, true);
		copy.relinkSiblings();
		return copy;
	}

	private static void convertData(Node node, int pos, boolean isRoot) {
		// The root's data is never turned into a date key.
		if (!isRoot && node.data instanceof Number) {
			DateKey dk = new DateKey();
			// The position is one below the group number: pos 3 (month) sets position 2. intValue
			// drops any fraction.
			dk.set(pos - 1, ((Number) node.data).intValue());
			node.data = dk;
		}
		for (int i = 0, n = node.childs.size(); i < n; i++) {
			convertData(node.getChild(i), pos, false);
		}
	}

	/**
	 * A copy of the tree keeping, for each node, only the value of the given target, now under the
	 * target getting key.
	 */
	public Node createNewTargetValueNode(TargetGettingKey tk) {
		Node copy = copyValue(this, null, tk);
		copy.relinkSiblings();
		return copy;
	}

	private static Node copyValue(Node node, Node parent, TargetGettingKey tk) {
		Node copy = new Node(node.key, node.data);
		copy.index = node.index;
		copy.parent = parent;
		// Because of the fallback in getSumaryValue, a value stored under the plain target key is
		// copied under tk.
		copy.setSumaryValue(tk, node.getSumaryValue(tk));
		for (int i = 0, n = node.childs.size(); i < n; i++) {
			copy.childs.add(copyValue(node.getChild(i), copy, tk));
		}
		return copy;
	}

	/**
	 * Merges the other tree into this one, matching children by their values; the value of the
	 * given target is taken from the other tree, under the target getting key. Children that only
	 * the other tree has are added at the end.
	 */
	public Node OrMerge(Node other, TargetGettingKey tk) {
		if (other != null) {
			mergeInto(this, other, tk);
			// Merging may add children, so the whole tree is linked again.
			relinkSiblings();
		}
		return this;
	}

	private static void mergeInto(Node target, Node other, TargetGettingKey tk) {
		// A missing value in the other tree takes this node's value for tk away, since null is not
		// a number.
		target.setSumaryValue(tk, other.getSumaryValue(tk));
		for (int i = 0, n = other.childs.size(); i < n; i++) {
			Node oc = other.getChild(i);
			// Children are matched by their data, first match only.
			Node tc = target.getChild(oc.data);
			if (tc == null) {
				target.addChild(copyValue(oc, target, tk));
			} else {
				mergeInto(tc, oc, tk);
			}
		}
	}

	public String toString() {
		return String.valueOf(data);
	}
}
