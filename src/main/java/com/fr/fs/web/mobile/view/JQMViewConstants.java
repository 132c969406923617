/*
 * Holds constants for jQuery Mobile views; the private constructor prevents instances.
 */
package com.fr.fs.web.mobile.view;

/**
 * jQueryMobile视图的常量
 */
public class JQMViewConstants {
	/**
	 * 标题可用的标签, 第一个是默认的
	 */
	public static final String[] titleArr = new String[]{"h1", "h2", "h3", "h4", "h5", "h6"};

	private JQMViewConstants() {
	}
}
