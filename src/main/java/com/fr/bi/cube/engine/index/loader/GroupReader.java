package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines of a cube text file that ListWriter or GroupWriter wrote.
 */
public class GroupReader {

	private List valueList;

	private GroupReader(List valueList) {
		this.valueList = valueList;
	}

	/**
	 * Null when the file is not there or can't be read.
	 */
	public static GroupReader readFromFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			// Decodes UTF-8, the encoding ListWriter writes.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			List lines = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			// Every line comes back as a String, whatever type was written. A value whose text
			// held a line break comes back as several lines.
			return new GroupReader(lines);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			if (reader != null) {
				// A failed close is only logged. The reader built in the try is still returned.
				try {
					reader.close();
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * The lines, as strings.
	 */
	public List getValueList() {
		return valueList;
	}
}
