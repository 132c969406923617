package com.fr.fs.web.mobile.view.impl;

import com.fr.fs.web.mobile.view.JQMView;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile abstract class
 */
public abstract class AbstractJQMView implements JQMView{

	protected Tag wrapTag;
	
	public AbstractJQMView(){
		// Runs from the base constructor, before subclass field initializers. Overrides must only
		// set wrapTag.
		initWrapTag();
	}
	/**
	 * init wrap tag.For a specific tag,you may want to override the method to
	 * initialize the specific wrap tag.
	 * 
	 * @return the wrap tag
	 */
	protected Tag initWrapTag(){
		// The null check keeps a tag that has already been created.
		if(wrapTag == null){
			wrapTag = new Tag("div");
		}
		
		return wrapTag;
	}
	
	public Tag toHtmlTag() {
		return wrapTag;
	}
}
