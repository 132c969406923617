/*
 * Singleton that resolves where ad hoc report files live: an adhoc folder under the current
 * environment's path, or under the JVM temp directory when there is no environment or path.
 */
package com.fr.fs.adhoc.output;

import com.fr.base.FRContext;

import java.io.File;

/**
 * 即时查询报表文件的存放处: 环境目录(WEB-INF)下的adhoc目录, 每个用户一个子目录
 */
public class ADHOCFileRepository {
	public static final String ADHOC_DIR = "adhoc";

	private static ADHOCFileRepository instance = new ADHOCFileRepository();

	public static ADHOCFileRepository getInstance() {
		return instance;
	}

	private ADHOCFileRepository() {
	}

	/**
	 * adhoc目录
	 */
	public File getADHOCDirFile() {
		String path = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().getPath();
		return new File(path == null ? System.getProperty("java.io.tmpdir") : path, ADHOC_DIR);
	}

	/**
	 * 某个子目录(一般是用户id), 不一定已存在
	 */
	public File getADHOCDirFile(String folder) {
		// Only builds the path; nothing is created on disk here.
		return new File(getADHOCDirFile(), folder);
	}
}
