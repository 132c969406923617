package com.fr.bi.cube.engine.calculator.key.cal.configuration;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.general.ComparatorUtils;

import java.util.Collection;
import java.util.Map;

/**
 * A target computed from one other target (rank, sum, average or maximum of all) within each group
 * of the level start_group of the tree.
 */
public abstract class BIConfiguratedCalculatorTargetKey extends BICalculatorTargetKey {

	private static final long serialVersionUID = -2806121523516014478L;
	/**
	 * The name of the target whose values this one is computed from.
	 */
	private String fieldName;
	/**
	 * The depth of the groups within which the values are taken together; 0 takes all of them.
	 */
	protected int start_group;

	public BIConfiguratedCalculatorTargetKey(String targetName, String fieldName, Map targetMap, int start_group) {
		super(targetName, targetMap);
		this.fieldName = fieldName;
		this.start_group = start_group;
	}

	/**
	 * The key the values of the target this one is computed from are kept under; null when that
	 * target is not in the widget.
	 */
	protected Object getCalKey() {
		// targetMap comes from the superclass and maps target names to their keys.
		return targetMap == null ? null : targetMap.get(fieldName);
	}

	public boolean isAllFieldsReady(Node node) {
		Object key = getCalKey();
		if (key == null) {
			return false;
		}
		// Only the first leaf is checked, taken as a sign that the source values have been filled
		// in everywhere.
		while (node.getFirstChild() != null) {
			node = node.getFirstChild();
		}
		// A null summary means the source target has not been computed yet.
		return node.getSumaryValue(key) != null;
	}

	/**
	 * A rank or a figure of all the values is computed over the whole tree in calCalculateTarget;
	 * it can't be computed from one group's children, so there is none.
	 */
	public Double calculateChildNodes(TargetGettingKey key, Collection nodes) {
		return null;
	}

	public Double calculateChildNodes(Collection nodes) {
		return null;
	}

	public int hashCode() {
		// Adds fieldName and start_group to the superclass hash, matching equals.
		int result = super.hashCode();
		result = 31 * result + (fieldName == null ? 0 : fieldName.hashCode());
		return 31 * result + start_group;
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		BIConfiguratedCalculatorTargetKey other = (BIConfiguratedCalculatorTargetKey) obj;
		// Keys over the same source target at different group depths are not equal.
		return ComparatorUtils.equals(fieldName, other.fieldName) && start_group == other.start_group;
	}
}
