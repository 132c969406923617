package com.fr.fs.web.mobile.view.impl;

import com.fr.fs.web.mobile.view.JQMUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile footer Component
 */
public class JQMFooterView extends AbstractJQMView {

	private Tag footerTag;

	public JQMFooterView() {
		super();

		wrapTag.attr("data-role", "footer");
	}

	/**
	 * set footer view theme
	 */
	public JQMFooterView setTheme(String theme) {
		wrapTag.attr("data-theme", theme);
		return this;
	}

	/**
	 * set footer view text, wrapped in a tag of the given header style
	 */
	public JQMFooterView setText(String text, String headerStyle) {
		if (StringUtils.isNotBlank(text)) {
			// The tag is created by the first non-blank text. Later calls append to it and ignore
			// their headerStyle.
			if (footerTag == null) {
				footerTag = new Tag(JQMUtils.getHeaderStyle(headerStyle));
			}
			footerTag.sub(text);
		}
		return this;
	}

	public Tag toHtmlTag() {
		// Without any non-blank text, the footer has no inner tag.
		if (footerTag != null) {
			wrapTag.sub(footerTag);
		}
		return wrapTag;
	}
}
