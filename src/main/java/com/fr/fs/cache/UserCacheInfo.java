/*
 * Holds one user's cached custom role, job and company role sets.
 */
package com.fr.fs.cache;

import java.util.HashSet;
import java.util.Set;

public class UserCacheInfo {
	protected Set customRoleSet = new HashSet();
	protected Set jobSet = new HashSet();
	
	protected Set companyRoleSet = new HashSet();

}
