package com.fr.stable.xml;

/**
 * A readable that carries an object: the one it is made with, or the one its readXML puts in
 * obj while reading.
 */
public abstract class XMLObject implements XMLReadable {

	/**
	 * Protected so a subclass's readXML can replace the object while reading.
	 */
	protected Object obj;

	public XMLObject(Object obj) {
		this.obj = obj;
	}

	public Object getObject() {
		return this.obj;
	}
}
