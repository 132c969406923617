/*
 * Wraps a BIDesignSetting as an ad hoc file that is written out as XML and carries the .fbi
 * suffix.
 */
package com.fr.bi.fs;

import com.fr.base.BaseXMLUtils;
import com.fr.fs.adhoc.ADHOCFile;

import java.io.OutputStream;

public class BIDesignReport extends ADHOCFile {

	private BIDesignSetting setting;
	public BIDesignReport(BIDesignSetting setting) {
		this.setting = setting;
	}
	
	/**
	 * Writes the setting as XML to the given stream, and throws instead of writing anything when
	 * no setting was given.
	 */
	protected void save(OutputStream out) throws Exception {
		if (setting != null) {
			BaseXMLUtils.writeXMLFile(out, setting);
		} else {
			throw new RuntimeException("setting is null");
		}		
	}


    public String getSuffix() {
        return ".fbi";
    }

}
