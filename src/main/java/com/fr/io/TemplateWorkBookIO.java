package com.fr.io;

import com.fr.base.Env;
import com.fr.base.io.IOFile;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从环境的reportlets目录读写模板(cpt)文件.
 */
public class TemplateWorkBookIO {

	private static final String REPORTLETS = "reportlets";

	private TemplateWorkBookIO() {
	}

	/**
	 * 读出模板, 找不到时抛出异常
	 *
	 * @param env  环境
	 * @param path reportlets下的相对路径
	 * @return 模板工作簿
	 * @throws Exception 找不到或者读取出错
	 */
	public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
		InputStream in = env.readBean(path, REPORTLETS);
		// A null stream means the file was not found. Report it with the path here rather than
		// fail later inside readStream.
		if (in == null) {
			throw new Exception(Inter.getLocText("Not_Found_Reportlet") + ": " + path);
		}
		WorkBook workBook = new WorkBook();
		try {
			workBook.readStream(in);
		} finally {
			// The stream is closed even when reading it fails.
			in.close();
		}
		return workBook;
	}

	/**
	 * 把模板写到reportlets下的path
	 *
	 * @param env      环境
	 * @param workBook 模板工作簿
	 * @param path     reportlets下的相对路径
	 * @throws Exception 写出错
	 */
	public static void writeTemplateWorkBook(Env env, TemplateWorkBook workBook, String path) throws Exception {
		OutputStream out = env.writeBean(path, REPORTLETS);
		// A null stream means the file cannot be written, so nothing is exported.
		if (out == null) {
			throw new Exception("Cannot write reportlet: " + path);
		}
		// The workbook must be an IOFile, or the cast throws ClassCastException. The stream is
		// closed either way.
		try {
			((IOFile) workBook).export(out);
		} finally {
			out.close();
		}
	}
}
