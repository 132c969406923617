package com.fr.fs.web.mobile.view.impl;

import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile link class
 */
public class LinkElement {

	/**
	 * Not a JQMView. One anchor tag is created per instance and reused.
	 */
	private Tag wrapTag = new Tag("a");
	private Tag contentTag;
	
	/**
	 * linked link
	 * 
	 * @param link
	 * @return
	 */
	public LinkElement setLink(String link){
		if(StringUtils.isNotBlank(link)){
			wrapTag.attr("href", link);
		}
		return this;
	}
	
	/**
	 * set link content
	 *  
	 * @param text
	 * @return
	 */
	public LinkElement setText(String text){
		if(StringUtils.isNotBlank(text)){
			// Each call appends more text, and blank text is dropped.
			wrapTag.sub(text);
		}
		
		return this;
	}

	/**
	 * set link icon
	 * 
	 * @param icon
	 * @return
	 */
	public LinkElement setIcon(String icon){
		if(StringUtils.isNotBlank(icon)){
			wrapTag.attr("data-icon", icon);
		}
		
		return this;
	}
	
	/**
	 * set link content tag
	 * 
	 * @param contentTag
	 * @return
	 */
	public LinkElement setContentTag(Tag contentTag){
		
		this.contentTag = contentTag;
		
		return this;
	}
	
	/**
	 * add link event
	 * 
	 * @param eventName
	 * @param eventDesc
	 * @return
	 */
	public LinkElement addEventListener(String eventName, String eventDesc){
		if(StringUtils.isNotBlank(eventName)){
			// "click" becomes "onclick". The check is case-sensitive, so "onClick" is kept and
			// "OnClick" becomes "onOnClick".
			if(!eventName.startsWith("on")){	// always start with 'on'
				eventName = "on" + eventName;
			}
			
			wrapTag.attr(eventName, eventDesc);
		}
		
		return this;
	}
	
	/**
	 * add attr
	 * 
	 * @param attrName
	 * @param attrValue
	 * @return
	 */
	public LinkElement attr(String attrName, String attrValue){
		// Unlike the other setters, blank names and values are passed through.
		wrapTag.attr(attrName, attrValue);
		
		return this;
	}
	
	public LinkElement cls(String cls){
		if(StringUtils.isNotBlank(cls)){
			wrapTag.cls(cls);
		}
		return this;
	}
	
	public Tag toHtmlTag() {
		Tag tag = wrapTag;
		
		if(this.contentTag != null){
			// contentTag is appended on each call, after any text.
			tag = tag.sub(contentTag);
		}
		
		return tag;
	}
}
