/*
 * Writes a saved report to disk: a subclass supplies the bytes through save and names its suffix,
 * while writeFile makes missing parent folders first.
 */
package com.fr.fs.adhoc;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 用户保存的一个报表文件: 子类给出后缀并写出内容
 */
public abstract class ADHOCFile {

	/**
	 * 写出文件的内容
	 */
	protected abstract void save(OutputStream out) throws Exception;

	/**
	 * 文件的后缀, 例如.fbi
	 */
	public abstract String getSuffix();

	/**
	 * 写入文件, 没有的上级目录先建好
	 */
	public void writeFile(File file) throws Exception {
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			StableUtils.mkdirs(file.getParentFile());
		}
		OutputStream out = new FileOutputStream(file);
		try {
			save(out);
		} finally {
			out.close();
		}
	}
}
