package com.fr.io.exporter;

import com.fr.main.impl.WorkBook;

import java.io.OutputStream;

/**
 * 导出器. 模板导出器实现这里的方法; 结果导出器(AppExporter)导出的是计算结果, 不导出模板.
 */
public interface Exporter {

	/**
	 * 将模板工作簿导出为文件
	 *
	 * @param out      待生成的文件的OutputStream
	 * @param workBook 模板工作簿
	 * @throws Exception 导出出错
	 */
	default void export(OutputStream out, WorkBook workBook) throws Exception {
		// Template export is opt-in; an exporter that does not override this rejects every call.
		throw new UnsupportedOperationException();
	}
}
