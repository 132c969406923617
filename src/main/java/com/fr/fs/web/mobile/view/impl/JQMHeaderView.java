package com.fr.fs.web.mobile.view.impl;

import com.fr.fs.web.mobile.view.JQMUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile header Component
 */
public class JQMHeaderView extends AbstractJQMView {
	
	private Tag leftTag;
	private Tag headerTag;
	private Tag rightTag;
	
	public JQMHeaderView(){
		super();
		
		wrapTag.attr("data-role", "header");
	}
	
	/**
	 * set header view theme
	 * 
	 * @param theme
	 * @return
	 */
	public JQMHeaderView setTheme(String theme){
		wrapTag.attr("data-theme", theme);
		return this;
	}

	/**
	 * set header view text, wrapped in a tag of the given header style
	 * 
	 * @param text
	 * @param headerStyle
	 * @return
	 */
	public JQMHeaderView setText(String text, String headerStyle){
		if(StringUtils.isNotBlank(text)){
			if(headerTag == null){
				// The first call fixes the tag name. Later calls append text to the same tag and
				// ignore headerStyle.
				headerTag = new Tag(JQMUtils.getHeaderStyle(headerStyle));
			}
			
			headerTag.sub(text);
		}
		
		return this;
	}
	
	/**
	 * right content, a link element
	 * 
	 * @param element
	 * @return
	 */
	public JQMHeaderView setRightContent(LinkElement element){
		if(rightTag == null){
			rightTag = new Tag("div").cls("ui-btn-right");
		}
		
		// Each call adds another link to the same right-side div.
		rightTag.sub(element.toHtmlTag());
		
		return this;
	}
	
	/**
	 * Each call appends headerTag and rightTag to wrapTag again, so render this view once.
	 */
	public Tag toHtmlTag() {
		Tag tag = wrapTag;
		
		if(headerTag != null){
			wrapTag.sub(headerTag);
		}
		
		if(rightTag != null){
			wrapTag.sub(rightTag);
		}
		
		return tag;
	}
}
