/*
 * Lets callers read and replace the relative file path through one getter and one setter.
 */
package com.fr.data.impl;

/**
 * 用到环境目录中文件的对象, 路径相对环境目录.
 */
public interface DirectoryConnectionContainer {

	public String getFilePath();

	public void setFilePath(String filePath);
}
