package com.fr.web.platform.data;

/**
 * Platform data set whose model is resolved by class name as ResourcePathDataModel.
 */
public class ResourcePath extends AbstractPlatformData {
	
	public ResourcePath() {
		super();
	}
}
