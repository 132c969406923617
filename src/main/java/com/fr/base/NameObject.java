/*
 * Pairs a name with any object; equality looks at both, and the hash at the name only.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;

/**
 * An object with a name.
 */
public class NameObject implements Cloneable, java.io.Serializable {
	private String name;
	private Object object;

	public NameObject() {
	}

	public NameObject(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean equals(Object obj) {
		return obj instanceof NameObject && ComparatorUtils.equals(((NameObject) obj).getName(), getName())
				&& ComparatorUtils.equals(((NameObject) obj).getObject(), getObject());
	}

	public int hashCode() {
		// Equal objects have equal names, so hashing the name alone keeps equals and hashCode in
		// step.
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return name + ":" + object;
	}

	public Object clone() throws CloneNotSupportedException {
		NameObject cloned = (NameObject) super.clone();
		// The clone holds what BaseUtils.cloneObject returns for the object, not this instance's
		// reference, and it shares the name String.
		cloned.object = BaseUtils.cloneObject(this.object);
		return cloned;
	}
}
