/*
 * A Serializable configuration that is read and written as XML and produces a Widget through
 * toWidget.
 */
package com.fr.form.ui;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * 自定义widget
 */
public interface WidgetConfig extends XMLable, Serializable {

	String XML_TAG = "WidgetConfig";

	public Widget toWidget();


}
