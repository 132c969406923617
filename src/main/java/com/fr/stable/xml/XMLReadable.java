package com.fr.stable.xml;

/**
 * An object that reads itself from an element. XMLableReader.readXMLObject calls readXML once
 * with isAttr() true (the element's attributes), then once for each child element with
 * isChildNode() true.
 */
public interface XMLReadable {

	/**
	 * One object gets every call, so it tells them apart by isAttr, isChildNode and isCharacters.
	 */
	public void readXML(XMLableReader reader);
}
