/*
 * Unsupported-operation error whose message joins a localized warning with the caller's text; its
 * PrintWriter stack trace prints nothing.
 */
package com.fr.report.poly;

import com.fr.general.Inter;

import java.io.PrintWriter;

/**
 * 不支持的方法提示
 */
public class PolyAcessUnsupportedException  extends UnsupportedOperationException {

	public PolyAcessUnsupportedException(String s){
		super(Inter.getLocText("PolyAccessWarning-NotSupport") + s);
	}
	
	public void printStackTrace(PrintWriter s) {
	}
}
