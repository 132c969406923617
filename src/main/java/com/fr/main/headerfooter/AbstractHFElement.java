/*
 * Base of header and footer elements, exposing Object's shallow clone as public.
 */
package com.fr.main.headerfooter;

/**
 * 页眉页脚元素的公共父类.
 */
public abstract class AbstractHFElement implements HFElement {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
