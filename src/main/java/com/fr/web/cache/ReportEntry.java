package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cache of one template: the template read from the environment, and the results of its
 * executions, one for each map of parameters.
 */
public class ReportEntry {

	private String bookPath;
	private TemplateWorkBook templateWorkBook;
	private List caches = new ArrayList();

	public ReportEntry(String bookPath) {
		this.bookPath = bookPath;
	}

	/**
	 * The entry of a template read already.
	 */
	public ReportEntry(String bookPath, TemplateWorkBook templateWorkBook) {
		this.bookPath = bookPath;
		this.templateWorkBook = templateWorkBook;
	}

	public String getBookPath() {
		return bookPath;
	}

	/**
	 * The template, read from the reportlets folder on first use.
	 */
	public synchronized TemplateWorkBook getTemplateWorkBook() throws Exception {
		// The template is read once, under the lock. If reading fails it stays null, and the next
		// call tries again.
		if (templateWorkBook == null) {
			InputStream in = FRContext.getCurrentEnv().readBean(bookPath, "reportlets");
			if (in == null) {
				throw new Exception("Not found reportlet: " + bookPath);
			}
			try {
				WorkBook book = new WorkBook();
				book.readStream(in);
				templateWorkBook = book;
			} finally {
				// The stream is closed even when reading fails.
				in.close();
			}
		}
		return templateWorkBook;
	}

	/**
	 * The cache of the executions with the parameters, made on first use.
	 */
	public synchronized ReportCache getReportCache(Map paraMap) {
		// The first cache whose match() accepts the parameters is returned; otherwise a new cache
		// is added for them.
		for (int i = 0; i < caches.size(); i++) {
			ReportCache cache = (ReportCache) caches.get(i);
			if (cache.match(paraMap)) {
				return cache;
			}
		}
		ReportCache cache = new ReportCache(this, paraMap);
		caches.add(cache);
		return cache;
	}
}
