package com.fr.stable.xml;

/**
 * Reads a whole file: readFileContent gets a reader on the root element and returns what was
 * read; errorHandler gives the value to use when the file cannot be read.
 */
public interface XMLFileReader {

	public Object readFileContent(XMLableReader reader);

	public Object errorHandler();
}
