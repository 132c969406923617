/*
 * Builds a jQuery Mobile page: a div with data-role page that holds an optional header, a required
 * content view and an optional footer. The shorter constructors chain into the three-argument one
 * with nulls, and toHtmlTag adds the parts in header, content, footer order.
 */
package com.fr.fs.web.mobile.view.impl;

import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile page view
 */
public class JQMPageView extends AbstractJQMView {
	private JQMHeaderView header;
	private JQMPageContentView content;
	private JQMFooterView footer;

	public JQMPageView(){
		this(null);
	}
	
	public JQMPageView(JQMPageContentView content){
		this(null, content);
	}

	public JQMPageView(JQMHeaderView header, JQMPageContentView content){
		this(header, content, null);
	}

	public JQMPageView(JQMHeaderView header, JQMPageContentView content, JQMFooterView footer){
		wrapTag.attr("data-role", "page");
		
		this.header = header;
		this.content = content;
		this.footer = footer;
	}

	/**
	 * page id
	 * 
	 * @param id
	 * @return
	 */
	public JQMPageView setId(String id){
		// A blank id leaves the page without an id attribute.
		if(StringUtils.isNotBlank(id)){
			wrapTag.attr("id", id);
		}
		return this;
	}
	
	public JQMHeaderView getHeader() {
		return header;
	}

	public JQMPageView setHeader(JQMHeaderView header) {
		this.header = header;
		
		return this;
	}

	public JQMPageContentView getContent() {
		return content;
	}

	public JQMPageView setContent(JQMPageContentView content) {
		this.content = content;
		
		return this;
	}

	public JQMFooterView getFooter() {
		return footer;
	}

	public JQMPageView setFooter(JQMFooterView footer) {
		this.footer = footer;
		
		return this;
	}

	@Override
	public Tag toHtmlTag() {
		Tag tag = wrapTag;
		
		if(header != null){
			tag = tag.sub(header.toHtmlTag());
		}
		
		// By the time this check fails the header has already been added, so a failed call leaves
		// it on wrapTag.
		if(content == null){
			throw new IllegalArgumentException("JQueryMobile PageContent Cannot Be Null!");
		}
		
		tag = tag.sub(content.toHtmlTag());
		
		if(footer != null){
			tag = tag.sub(footer.toHtmlTag());
		}
		
		return tag;
	}

}
