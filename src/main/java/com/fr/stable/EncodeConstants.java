package com.fr.stable;

/**
 * Character encodings the server can be set to.
 */
public interface EncodeConstants {

	/**
	 * Java charset names; only UTF-8, UTF-16, ISO-8859-1 and US-ASCII exist on every platform.
	 */
	public static final String[] ENCODING_ARRAY = {
		"GBK", "GB2312", "BIG5", "UTF-8", "UTF-16", "ISO-8859-1", "EUC-JP", "EUC-KR", "Shift_JIS", "US-ASCII"
	};
}
