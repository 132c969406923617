/*
 * Design setting for BI files that reads its content from XML into a new instance and uses an
 * empty instance as its error result.
 */
package com.fr.bi.fs;

import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.stable.xml.XMLableReader;

/**
 * BI的Setting文件
 */
public class BIDesignSetting extends ADHOCDesignSetting {
	private static final long serialVersionUID = 1814545660669230061L;

	public BIDesignSetting(String parentPath) {
		super(parentPath);
	}

	public BIDesignSetting() {
	}

	/**
	 * 读取BI文件的里的配置文件
	 */
	public Object readFileContent(XMLableReader ir) {
		// Fills a fresh object rather than this one, so the caller gets a new setting and this
		// instance stays unchanged.
		BIDesignSetting setting = new BIDesignSetting();
		ir.readXMLObject(setting);
		return setting;
	}

	public Object errorHandler() {
		return new BIDesignSetting();
	}

}
