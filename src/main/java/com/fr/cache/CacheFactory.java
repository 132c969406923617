package com.fr.cache;

import java.io.File;

/**
 * Holds the cache settings of the server (the registered CacheProvider). Until one is registered,
 * files are cached in the machine's temporary directory and memory is not limited.
 */
public class CacheFactory {
	private static final CacheFactory INSTANCE = new CacheFactory();

	private CacheProvider provider;

	private CacheFactory() {
	}

	public static CacheFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Replaces any earlier provider. Null goes back to the defaults.
	 */
	public synchronized void registerCacheProvider(CacheProvider provider) {
		this.provider = provider;
	}

	public synchronized CacheProvider getProvider() {
		if (provider == null) {
			// Without a registered provider, each call builds a new default one. Files go in
			// "FRCache" under java.io.tmpdir, and -1 means memory is not limited.
			return new CacheProvider() {
				public File getCacheDirectory() {
					return new File(System.getProperty("java.io.tmpdir"), "FRCache");
				}

				public int getMaxMemSize() {
					return -1;
				}
			};
		}
		return provider;
	}
}
