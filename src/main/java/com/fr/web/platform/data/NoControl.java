/*
 * Platform data set whose inherited constructor builds its model from the class name,
 * NoControlDataModel.
 */
package com.fr.web.platform.data;

public class NoControl extends AbstractPlatformData {

	
	
	public NoControl() {
		super();
	}

}
