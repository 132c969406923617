package com.fr.report;

import java.util.Map;

/**
 * 带有查询的接口
 */
public interface BITemplateReport {

    /**
     * 执行function
     * @return 返回新的分析报表
     */
    public BIAnalyReport execute4BI(Map toBeWrittenMap);

}
