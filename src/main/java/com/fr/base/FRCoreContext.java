package com.fr.base;

import java.io.OutputStream;

/**
 * LICENCE STAND-IN. This stands in for the licence store of the program, not for the licence
 * itself: it holds no licence, no key makes one, and nothing passes it. getBytes gives no licence
 * bytes and decode never yields a licence, so every check that reads them (VT4FR.isLicAvailable,
 * the registration pages, the deadline of data analysis) finds no licence and refuses, as it does
 * with a missing licence. The code behind each check stays as it is.
 *
 * TMAP is the flag of the current thread that the flash export sets while it paints.
 */
public class FRCoreContext {
	/**
	 * Set to Boolean.TRUE while the current thread paints for the flash export.
	 */
	public static final ThreadLocal TMAP = new ThreadLocal();

	private static final String APP_NAME_KEY = "APPNAME";

	/**
	 * No instances; everything here is static.
	 */
	private FRCoreContext() {
	}

	/**
	 * @return 许可证的字节: 这里没有许可证, 总是null (callers take null as "not registered")
	 */
	public static byte[] getBytes() {
		// Always null, so callers that read the bytes see no registration.
		return null;
	}

	/**
	 * 解出许可证: 这里没有许可证可解, 总是抛出异常, 不写出任何内容
	 *
	 * @throws Exception 总是
	 */
	public static void decode(byte[] bytes, OutputStream out) throws Exception {
		// Always throws before writing, so out is never written to.
		throw new Exception("No licence.");
	}

	/**
	 * @return 注册信息中应用名字的键
	 */
	public static String getCurrentAppNameOfEnv() {
		// A fixed key, not a name read from the environment.
		return APP_NAME_KEY;
	}
}
