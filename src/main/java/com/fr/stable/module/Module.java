package com.fr.stable.module;

import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * A part of the program that ModuleContext starts by class name: start() registers what the
 * module offers, stop() releases it where isNeedReleaseResource() says so.
 */
public interface Module {

	public void start();

	public void stop();

	public boolean isNeedReleaseResource();

	/**
	 * CalculatorProviderContext.setValueConverter turns a null converter into
	 * ValueConverter.DEFAULT.
	 */
	public ValueConverter valueConverter();

	public ObjectTokenizer startXMLReadObjectTokenizer();

	public ObjectXMLWriterFinder startObjectXMLWriterFinder();
}
