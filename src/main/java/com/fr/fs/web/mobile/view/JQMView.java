package com.fr.fs.web.mobile.view;

import com.fr.stable.html.Tag;

/**
 * jQueryMobile view interface
 */
public interface JQMView {

	/**
	 * Returns the root tag of this view, which callers append into a parent tag.
	 */
	public Tag toHtmlTag();
}
