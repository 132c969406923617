package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.io.WriteMappedList;

import java.io.File;
import java.util.Date;

/**
 * Writes a date column as the milliseconds of each row in date_FIELD.fcube under the table's path;
 * a row without a date holds Long.MIN_VALUE.
 */
public class DateWriteMappedList implements WriteMappedList {

	private LongWriteMappedList list;

	public DateWriteMappedList(String path, String fieldName, long rowCount, long singlePartSize) {
		File file = createFile(path, fieldName);
		// The old file is deleted so a rewrite never keeps values from an earlier cube.
		if (file.exists()) {
			file.delete();
		}
		list = new LongWriteMappedList(file, rowCount, singlePartSize);
	}

	public static File createFile(String path, String fieldName) {
		return new File(path, "date_" + fieldName + ".fcube");
	}

	public void add(long index, Object value) {
		// Anything that is neither a Date nor a Number, null included, is stored as
		// Long.MIN_VALUE. A Number equal to Long.MIN_VALUE also reads back as no date.
		long time = Long.MIN_VALUE;
		if (value instanceof Date) {
			time = ((Date) value).getTime();
		} else if (value instanceof Number) {
			time = ((Number) value).longValue();
		}
		list.add(index, new Long(time));
	}

	public void save() {
		list.save();
	}

	public void clear() {
		list.clear();
	}
}
