/*
 * Static helper that checks a header tag name: getHeaderStyle returns it when its lower-case form
 * is in titleArr, and otherwise returns titleArr's first entry.
 */
package com.fr.fs.web.mobile.view;

import com.fr.stable.ArrayUtils;

/**
 * render jqmview utils
 */
public class JQMUtils {
	private JQMUtils(){
		
	}
	
	public static String getHeaderStyle(String headerStyle) {
		return ArrayUtils.contains(JQMViewConstants.titleArr, headerStyle.toLowerCase()) ? headerStyle : JQMViewConstants.titleArr[0];
	}
}
