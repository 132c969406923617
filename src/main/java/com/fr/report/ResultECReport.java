package com.fr.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * 利用单元格组成的结果报表接口
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {
	
}
