/*
 * Adds nothing to WClassSubmiter, so its instances behave exactly as that class.
 */
package com.fr.report.write;

/**
 * 老版本模板里的ClassSubmiter, 按自定义提交处理.
 */
public class CompatibleClassSubmiter extends WClassSubmiter {

	public CompatibleClassSubmiter() {
	}
}
