package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the values of a list to a cube text file, one value a line (UTF-8); GroupReader reads
 * them back as strings.
 */
public class ListWriter {

	private ListWriter() {
	}

	public static void writeValueListToFile(List values, File file) {
		BufferedWriter writer = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// Missing directories are created first so the stream can open.
				parent.mkdirs();
			}
			// FileOutputStream truncates an existing file.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			for (Iterator it = values.iterator(); it.hasNext(); ) {
				// A null value is written as the text null, and GroupReader returns that as a
				// string.
				writer.write(String.valueOf(it.next()));
				writer.newLine();
			}
		} catch (IOException e) {
			// Errors are only logged, so callers can't tell that the write failed and a partial
			// file may remain.
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
}
