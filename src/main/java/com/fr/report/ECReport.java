package com.fr.report;

import com.fr.report.elementcase.ElementCase;

/**
 * 利用单元格组成的报表接口
 */
public interface ECReport extends Report, ElementCase{
	
}
