/*
 * A DateHFElement whose default format is HH:mm:ss, e.g. 14:05:09; the two-argument constructor
 * accepts any format.
 */
package com.fr.main.headerfooter;

import com.fr.general.FRFont;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 时间元素.
 *
 */
public class TimeHFElement extends DateHFElement {

	public TimeHFElement(){
		super();
		this.setFormat(new SimpleDateFormat("HH:mm:ss"));
	}

	public TimeHFElement(FRFont frFont){
		this(frFont, new SimpleDateFormat("HH:mm:ss"));
	}

	public TimeHFElement(FRFont frFont,DateFormat format){
		super(frFont,format);
	}
}
