/*
 * Builds a jQuery Mobile list: a ul with data-role listview that collects ListElement items, and
 * toHtmlTag appends each item's li in insertion order. A ListElement is an li around a left
 * LinkElement that holds an optional image, title, description and count bubble, plus an optional
 * right link. Its setters mostly ignore blank input and return this for chaining.
 */
package com.fr.fs.web.mobile.view.impl;

import com.fr.base.Utils;
import com.fr.fs.web.mobile.view.JQMUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * jQueryMobile ListView class
 */
public class JQMListView extends AbstractJQMView{
	
	private List elements = new ArrayList();

	public JQMListView(){
		wrapTag.attr("data-role", "listview");
	}
	
	/**
	 * The base constructor calls this override before this class's field initializers run, so it
	 * must not use elements; it makes the wrap tag a ul instead of a div.
	 */
	public Tag initWrapTag(){
		if(wrapTag == null){
			wrapTag = new Tag("ul");
		}
		
		return wrapTag;
	}
	public JQMListView setTheme(String theme){
		wrapTag.attr("data-theme", theme);
		return this;
	}
	
	public JQMListView addListElement(ListElement element){
		elements.add(element);
		return this;
	}
	
	/**
	 * Nothing is cleared between calls, so each call adds all elements to wrapTag again.
	 */
	public Tag toHtmlTag() {
		int size = elements.size();
		
		for(int i = 0; i < size; i++){
			ListElement item = (ListElement)elements.get(i);
			wrapTag.sub(item.toHtmlTag());
		}
		
		return wrapTag;
	}
	
	public static class ListElement extends AbstractJQMView{
		private LinkElement leftLink = new LinkElement();
		private LinkElement rightLink;
		private Tag imageTag;
		private Tag titleTag;
		private Tag descriptionTag;	// p
		private Tag countTag;
		
		public ListElement(){
			this(null, null);
		}
		
		public ListElement(String link, String text){
			setLink(link);
			setText(text);
		}
		
		protected Tag initWrapTag(){
			if(wrapTag == null){
				wrapTag = new Tag("li");
			}
			return wrapTag;
		}
		
		/**
		 * Final, so the call from the constructor always runs this version.
		 */
		public final ListElement setLink(String link){
			if(StringUtils.isNotBlank(link)){
				leftLink.setLink(link);
			}
			
			return this;
		}
		
		public final ListElement setText(String text){
			// This checks only for empty text, but LinkElement.setText drops blank text, so
			// whitespace-only text is still ignored.
			if(StringUtils.isNotEmpty(text)){
				leftLink.setText(text);
			}
			
			return this;
		}
		
		public ListElement setImage(String src){
			if(StringUtils.isNotBlank(src)){
				if(imageTag == null){
					imageTag = new Tag("img");
				}
				
				imageTag.attr("src", src);
			}
			
			return this;
		}
		
		public ListElement setTitle(String title, String headerStyle){
			if(StringUtils.isNotBlank(title)){
				if(titleTag == null){
					titleTag = new Tag(JQMUtils.getHeaderStyle(headerStyle));
				}
				
				titleTag.sub(title);
			}
			
			return this;
		}
		
		public ListElement setDescription(String desc){
			if(StringUtils.isNotBlank(desc)){
				if(descriptionTag == null){
					descriptionTag = new Tag("p");
				}
				
				descriptionTag.sub(desc);
			}
			
			return this;
		}
		
		/**
		 * A count of 0 still creates the bubble, and each call adds more content to the same span.
		 */
		public ListElement setCountBubble(int count){
			if(countTag == null){
				countTag = new Tag("span").cls("ui-li-count");
			}
			
			countTag.sub(Utils.doubleToString(count));
			
			return this;
		}
		
		/**
		 * eventListener needs at least two entries, the name and then the handler; a shorter or
		 * null array throws. Later calls reuse the same right link.
		 */
		public ListElement  setRightLink(String link, String icon, String[] eventListener){
			if(rightLink == null){
				rightLink = new LinkElement();
			}
			
			rightLink.setLink(link);
			rightLink.setIcon(icon);
			rightLink.addEventListener(eventListener[0], eventListener[1]);
			
			return this;
		}
		
		/**
		 * Attributes go on the left link, not on the li.
		 */
		public ListElement attr(String attr, String val){
			leftLink.attr(attr, val);
			return this;
		}
		
		/**
		 * The left link is attached first and then filled with image, title, description and count
		 * in that order; the right link follows it inside the li.
		 */
		public Tag toHtmlTag() {
			Tag tag = wrapTag;
			Tag tgl = leftLink.toHtmlTag();
			tag.sub(tgl);
			
			if(imageTag != null){
				tgl.sub(imageTag);
			}
			
			if(titleTag != null){
				tgl.sub(titleTag);
			}
			
			if(descriptionTag != null){
				tgl.sub(descriptionTag);
			}
			
			if(countTag != null){
				tgl.sub(countTag);
			}
			
			
			if(rightLink != null){
				tag.sub(rightLink.toHtmlTag());
			}
			
			return tag;
		}
	}
}
