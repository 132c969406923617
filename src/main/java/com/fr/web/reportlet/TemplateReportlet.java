package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;

/**
 * The reportlet of a template read through the current environment from its reportlets folder.
 */
public class TemplateReportlet extends Reportlet {

	private String tplPath;

	public TemplateReportlet(String tplPath) {
		this.tplPath = tplPath;
	}

	/**
	 * Reads the template anew for each session; a missing or unreadable one throws.
	 */
	public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
		WorkBook tpl = new WorkBook();
		// The start is paired with the end in finally, so the end is declared even when reading
		// fails.
		FRLogManager.declareResourceReadStart(tplPath);
		try {
			InputStream in = FRContext.getCurrentEnv().readBean(tplPath, "reportlets");
			if (in == null) {
				// Thrown inside the try, so the catch below wraps it again and keeps its message.
				throw new WebletException(Inter.getLocText("Not_Found_Reportlet") + ": " + tplPath);
			}
			tpl.readStream(in);
			in.close();
		} catch (Exception e) {
			throw new WebletException(e.getMessage(), FRLogManager.createLogPackedException(e));
		} finally {
			FRLogManager.declareResourceReadEnd();
		}
		// Each call wraps the freshly read workbook in a new ReportEntry under the same path.
		return new WorkBookTemplateDelegate(new ReportEntry(tplPath, tpl), false);
	}
}
