/*
 * Abstract base for the request actions here, adding nothing to ActionCMD beyond a no-argument
 * constructor.
 */
package com.fr.bi.web.services.dezi;

import com.fr.web.core.ActionCMD;

public abstract class AbstractBIDeziAction implements ActionCMD {

	public AbstractBIDeziAction() {
		super();
	}
}
