package com.fr.base;

import com.fr.general.ComparatorUtils;

/**
 * A style with a name, as kept in the server's list of named styles.
 */
public class NameStyle extends Style {
	private String name;

	protected NameStyle(String name) {
		this.name = name;
	}

	/**
	 * @return 没有名字的默认样式
	 */
	public static NameStyle getInstance() {
		// The name is the empty string, not null.
		return new NameStyle("");
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object obj) {
		return obj instanceof NameStyle && ComparatorUtils.equals(name, ((NameStyle) obj).name) && super.equals(obj);
	}

	public int hashCode() {
		// Hashes the style only; equal NameStyles have equal styles and therefore equal hashes.
		return super.hashCode();
	}
}
