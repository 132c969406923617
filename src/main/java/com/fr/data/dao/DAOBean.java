/*
 * Base for persisted objects with a long id, which is -1 until set. equals and hashCode are handed
 * entirely to the subclass property methods, so the id takes part only if those methods include
 * it.
 */
package com.fr.data.dao;

import java.io.Serializable;

/**
 * 以long型id为主键的持久化对象; 相等与哈希按子类给出的属性.
 */
public abstract class DAOBean implements Serializable, Cloneable {
	protected long id = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	protected abstract int hashCode4Properties();

	public abstract boolean equals4Properties(Object obj);

	public int hashCode() {
		return hashCode4Properties();
	}

	public boolean equals(Object obj) {
		return equals4Properties(obj);
	}

	/**
	 * Widened to public, giving a shallow copy that includes the id.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
