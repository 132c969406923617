package com.fr.base.io;

import com.fr.general.Inter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <p/>
 * 读xml文件的帮助类，可根据不同的编码创建对应的reader。
 */
public class XMLReadHelper {

	/**
	 * Only static helpers, so it is not meant to be instantiated.
	 */
	private XMLReadHelper() {
	}

	/**
	 * 建立xml文件读的reader.
	 *
	 * @param inputStream 输入流
	 * @param encoding    字符编码
	 * @return xml文件读的reader
	 * @throws Exception 创建xml文件读异常
	 */
	public static XMLableReader createXMLableReader(InputStream inputStream, String encoding) throws Exception {
		// A null stream gets a localized "template file not found" message instead of failing
		// inside InputStreamReader.
		if (inputStream == null) {
			throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
		}

		return XMLableReader.createXMLableReader(new InputStreamReader(inputStream, encoding));
	}


}
