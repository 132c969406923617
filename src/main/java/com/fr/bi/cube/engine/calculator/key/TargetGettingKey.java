package com.fr.bi.cube.engine.calculator.key;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * The key a summary value is read by: a target key together with the name of the target that uses
 * it, so that two targets over the same field keep their values apart.
 */
public class TargetGettingKey implements Serializable {

	private static final long serialVersionUID = -3317093390874271457L;
	private BITargetKey targetKey;
	private String targetName;

	public TargetGettingKey(BITargetKey targetKey, String targetName) {
		this.targetKey = targetKey;
		this.targetName = targetName;
	}

	public BITargetKey getTargetKey() {
		return targetKey;
	}

	public String getTargetName() {
		return targetName;
	}

	public int hashCode() {
		// Uses both fields, as equals does; a null field counts as 0.
		int result = 31 + (targetKey == null ? 0 : targetKey.hashCode());
		return 31 * result + (targetName == null ? 0 : targetName.hashCode());
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TargetGettingKey)) {
			return false;
		}
		TargetGettingKey other = (TargetGettingKey) obj;
		return ComparatorUtils.equals(targetKey, other.targetKey) && ComparatorUtils.equals(targetName, other.targetName);
	}

	public String toString() {
		// Only the name is shown, so keys over different target keys with the same name print
		// alike.
		return targetName;
	}
}
