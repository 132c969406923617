package com.fr.form.event;

import com.fr.form.base.Listener;
import com.fr.js.JavaScript;

/**
 * A listener that a widget adds itself, rather than one set in the template.
 */
public class DefaultListener extends Listener {

	/**
	 * Has no event or script; both stay null until they are read from XML.
	 */
	public DefaultListener() {
	}

	public DefaultListener(String eventName, JavaScript action) {
		super(eventName, action);
	}
}
