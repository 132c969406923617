/*
 * Immutable key pairing an entry type with an id; getInstance always builds a new object, so
 * lookups depend on equals and hashCode rather than identity.
 */
package com.fr.fs.cache;

/**
 * 目录节点的类型与id, 作缓存与权限集合的键. 相等按类型与id.
 */
public class EntryTypeAndID {
	private int type;
	private long id;

	private EntryTypeAndID(int type, long id) {
		this.type = type;
		this.id = id;
	}

	public static EntryTypeAndID getInstance(int type, long id) {
		return new EntryTypeAndID(type, id);
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public boolean equals(Object obj) {
		return obj instanceof EntryTypeAndID && ((EntryTypeAndID) obj).type == type && ((EntryTypeAndID) obj).id == id;
	}

	public int hashCode() {
		// Example: type 1 and id 5 hash to 31 * 1 + 5 = 36.
		return 31 * type + (int) (id ^ (id >>> 32));
	}

	public String toString() {
		return new StringBuffer().append(type).append(id).toString();
	}
}
