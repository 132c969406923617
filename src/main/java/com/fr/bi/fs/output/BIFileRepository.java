package com.fr.bi.fs.output;

import com.fr.base.FRContext;

import java.io.File;

/**
 * 分析报表文件的存放处: the bi directory under the environment's path (WEB-INF), with one directory a
 * user.
 */
public class BIFileRepository {

	public static final String BI_DIR = "bi";

	private static BIFileRepository instance = new BIFileRepository();

	public static BIFileRepository getInstance() {
		return instance;
	}

	private BIFileRepository() {
	}

	/**
	 * The name of the directory of the user's reports.
	 */
	public String getBIDirName(long userId) {
		// The id as decimal text, e.g. 42 gives "42".
		return String.valueOf(userId);
	}

	/**
	 * The directory of the user's reports; it need not exist yet.
	 */
	public File getBIDirFile(long userId) {
		String path = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().getPath();
		// Without an environment or its path, the temp directory is used. Layout:
		// <path>/bi/<userId>.
		File root = new File(path == null ? System.getProperty("java.io.tmpdir") : path, BI_DIR);
		return new File(root, getBIDirName(userId));
	}
}
