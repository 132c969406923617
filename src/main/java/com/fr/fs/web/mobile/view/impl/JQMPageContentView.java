/*
 * Wraps one inner view in a div with data-role content; toHtmlTag adds the inner view's tag only
 * when one has been set.
 */
package com.fr.fs.web.mobile.view.impl;

import com.fr.fs.web.mobile.view.JQMView;
import com.fr.stable.html.Tag;

/**
 * jQueryMobile page content class
 */
public class JQMPageContentView extends AbstractJQMView{

	private JQMView innerContentView;
	
	public JQMPageContentView(){
		wrapTag.attr("data-role", "content");
	}
	
	public JQMPageContentView setInnerContentView(JQMView innerContentView){
		this.innerContentView = innerContentView;
		return this;
	}
	
	public Tag toHtmlTag(){
		if(innerContentView != null){
			wrapTag.sub(innerContentView.toHtmlTag());
		}
		
		return wrapTag;
	}
}
