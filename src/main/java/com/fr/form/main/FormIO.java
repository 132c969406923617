package com.fr.form.main;

import com.fr.base.Env;
import com.fr.general.Inter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes forms under "reportlets" of an environment.
 */
public class FormIO {

	private static final String REPORTLETS = "reportlets";

	private FormIO() {
	}

	/**
	 * The form at the path; throws when there is none or it does not read.
	 */
	public static Form readForm(Env env, String path) throws Exception {
		// Null means there is no such form; it is reported with the localized not-found text.
		InputStream in = env.readBean(path, REPORTLETS);
		if (in == null) {
			throw new Exception(Inter.getLocText("Not_Found_Reportlet") + ": " + path);
		}
		Form form = new Form();
		try {
			form.readStream(in);
		} finally {
			in.close();
		}
		return form;
	}

	public static void writeForm(Env env, Form form, String path) throws Exception {
		OutputStream out = env.writeBean(path, REPORTLETS);
		// Null from writeBean is treated as an error, not skipped.
		if (out == null) {
			throw new Exception("Cannot write reportlet: " + path);
		}
		try {
			form.export(out);
		} finally {
			out.close();
		}
	}
}
