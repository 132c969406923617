package com.fr.web.platform.data;

/**
 * Platform data set whose model is resolved by class name as PrivilegeFilterDataModel.
 */
public class PrivilegeFilter extends AbstractPlatformData {

	public PrivilegeFilter() {
		super();
	}
}
