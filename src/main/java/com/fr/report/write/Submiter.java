package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.stable.xml.XMLable;

import java.sql.Connection;
import java.util.Map;

/**
 * interface Submiter used to submit data
 */

public interface Submiter extends XMLable{

	/**
	 * 执行数据提交
	 * @param report 提交数据的模板
	 * @param data 子报表数据源
	 * @param parameters 子报表参数集
	 * @throws Exception 数据执行异常
	 */
    public void execute(Report report, TableDataSource data, Map parameters) throws Exception;

    /**
     * ReportWriteAttr passes null when it opens no connection for a submitter of this type.
     */
    public void setConnection(Connection conn);

    public Connection getConnection();
}
