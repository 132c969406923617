package com.fr.bi.cube.engine.index.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a map to a cube text file: for each entry its key on one line and its value on the next,
 * so the first line holds the first key.
 */
public class GroupWriter {

	private GroupWriter() {
	}

	public static void writeValueListToFile(Map map, File file) {
		List lines = new ArrayList();
		for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			lines.add(entry.getKey());
			lines.add(entry.getValue());
		}
		ListWriter.writeValueListToFile(lines, file);
	}
}
