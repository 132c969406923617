package com.fr.stable.serialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects to files and back.
 */
public class SerializationUtils {

	private SerializationUtils() {
	}

	/**
	 * Writes the object to the file, replacing what the file held.
	 *
	 * @throws java.io.FileNotFoundException when the file can not be written
	 */
	public static void serializable(Serializable object, File file) throws IOException {
		// Closing flushes the buffered bytes to the file; without the finally a failed write could
		// leave the file open and cut short.
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads back the object a file holds.
	 *
	 * @throws java.io.FileNotFoundException when the file can not be read
	 */
	public static Object deserializable(File file) throws IOException, ClassNotFoundException {
		// The stored object's classes must be on the class path or readObject throws
		// ClassNotFoundException; the file is closed either way.
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
