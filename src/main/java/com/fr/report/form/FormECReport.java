/*
 * Combines the result report and form element case contracts in one type.
 */
package com.fr.report.form;

import com.fr.report.ResultECReport;
import com.fr.report.elementcase.FormElementCase;

public interface FormECReport
        extends ResultECReport, FormElementCase {
}
