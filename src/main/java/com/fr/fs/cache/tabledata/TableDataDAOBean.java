/*
 * Base bean for synced dataset objects, identified by a long id that stays -1 until it is set.
 */
package com.fr.fs.cache.tabledata;

import java.io.Serializable;

/**
 * 同步数据集中的对象: 以id区分
 */
public class TableDataDAOBean implements Serializable, Cloneable {
	protected long id = -1;

	public TableDataDAOBean() {
	}

	public TableDataDAOBean(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Object.clone makes a shallow field copy; this override makes clone public for the
	 * subclasses.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
