/*
 * Result workbook contract for write-mode element-case reports, added by name and fetched by
 * index.
 */
package com.fr.main.write;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.WriteECReport;

public interface WriteWorkBook extends ResultWorkBook {

	public void addReport(String name, WriteECReport result);

	public 	WriteECReport getWriteReport(int index);

}
