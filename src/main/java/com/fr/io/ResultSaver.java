package com.fr.io;

import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.result.ResultWorkBook;

import java.util.Map;

/**
 * saveCommon stores a plain result workbook. saveAll stores an analysis workbook by template.
 * DefaultResultSaver ignores obConstrains.
 */
public interface ResultSaver {
    /**
     * 保存
     * @param rwb ResultWorkBook
     * @param fileName 保存的文件名
     * @throws Exception Exception
     */
	 public void saveCommon(ResultWorkBook rwb, String fileName, Map obConstrains)  throws Exception;

    /**
     * 按照模版保存
     * @param azrwb AnalyzWorkBook
     * @param fileName 保存的文件名
     * @throws Exception Exception
     */
	 public void saveAll(AnalyWorkBook azrwb, String fileName, Map obConstrains)  throws Exception;

}
