/*
 * One template path or folder given to a role, identified by its path alone: equals and hashCode
 * ignore the folder flag, so two entries with the same path are equal.
 */
package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 分配给角色的一个模板或目录(相对reportlets的路径, 以/开头)
 */
public class FileFrag implements Serializable, Cloneable {
	private String path;
	private boolean folder;

	public FileFrag(String path, boolean folder) {
		this.path = path;
		this.folder = folder;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean equals(Object obj) {
		return obj instanceof FileFrag && ComparatorUtils.equals(((FileFrag) obj).path, path);
	}

	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
