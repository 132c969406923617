/*
 * Groups platform constants into nested holder classes: plate identifiers, numeric module ids, the
 * super-role name and id, localized names for "all departments" and "all posts", two control
 * modes, and a key name. The localized values are fetched through Inter.getLocText once, when
 * their holder class is initialized.
 */
package com.fr.fs.web;

import com.fr.general.Inter;

/**
 * 定义的一些静态常量.
 */
public class FSConstants {
	/**
	 * 定义平台标志
	 */
	public static final class PLATE {
		/**
		 * These plate fields are static but not final, so they can be reassigned at run time.
		 */
		public static String PROCESS = "process";
		public static String BIS = "bis";
		public static String SCHEDULE = "schedule";
	}
	/**
	 * The ids are not contiguous, because 4 and 6 do not appear here. New ids must not collide
	 * with the existing values.
	 */
	public static final class MODULEID {
		public static final int FSMANAGER = 1;
		public static final int REPORTMANAGER = 2;
		public static final int USER = 3;
		public static final int SERVERCONFIG = 5;
		public static final int DATASET = 7;
		public static final int REGISTER = 8;
		public static final int MONIT0R = 9;
		public static final int VISITOR = 10;
		public static final int LOG = 11;
		public static final int SYSEXAM = 12;
		public static final int PROCESS = 13;
		public static final int TITLE = 14;
		public static final int BIDATASETTINGS = 15;
		public static final int SCHEDULE = 16;
	}
	
	public static final class CUSTOMROLE{
		public static final String SUPER_ROLE_NAME = "SUPERROLE";
		public static final long SUPER_ROLE_ID = -999l;
		/**
		 * Resolved once at class initialization, so a later change of locale does not change this
		 * value.
		 */
		public static final String COMPATIABLE_SUPER_SROLE_NAME = Inter.getLocText("Super-Admin");
	}
	
	public static final class COMPANYROLE{
		public static final String DEPARTMENT_ALL_NAME = Inter.getLocText("Platform_Department_All");
		public static final String POST_ALL_NAME = Inter.getLocText("Platform_Post_All");
	}
	
	public static final class CONTROL{
		public static final int HSQLDAO = 0;
		public static final int TABLEDATA =1;
	}
	
	public static final class P_KEYS{
		/**
		 * 加密密钥.
		 */
		public static final String PRIVILEGE_AUTHENCATION_KEY = "fr_fs_auth_key";
	}
}
