package com.fr.cache;

/**
 * A failure inside the cache or one of its listeners.
 */
public class CacheException extends RuntimeException {

	/**
	 * Unchecked, so callers need not catch it.
	 */
	public CacheException() {
		super();
	}

	public CacheException(String message) {
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
