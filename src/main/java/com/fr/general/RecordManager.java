package com.fr.general;

/**
 * 日志记录相关内容
 *
 */
public interface RecordManager {

	/**
	 * 记录报表执行的相关信息
	 * 
	 * @param userID
	 *            用户ID
	 * @param type
	 *            预览类型
	 * @param reportName
	 *            报表名称
	 * @param duaration
	 *            执行时间
	 * 
	 * @throws Exception
	 *             异常
	 */

	public void recordExecuteInfo(String userID, DeclareRecordType type, String reportName, long duaration) throws Exception;

	/**
	 * 记录非报表执行的相关信息
	 * 
	 * @param userID
	 *            用户ID
	 * @param type
	 *            预览类型
	 * @param resource
	 *            资源
	 * 
	 * @throws Exception
	 *             异常
	 */
	public void recordAccessNoExecuteInfo(String userID, DeclareRecordType type, String resource) throws Exception;

	/**
	 * 记录导出的相关信息
	 * 
	 * @param userId
	 *            用户名
	 * @param reportName
	 *            报表名
	 * @param type
	 *            类型
	 * @param duaration
	 *            持续时间
	 * @throws Exception
	 *             异常
	 */
	public void recordExportInfo(String userId, String reportName, DeclareRecordType type, long duaration) throws Exception;

	/**
	 * 记录打印的相关信息
	 * 
	 * @param userId
	 *            用户名
	 * @param reportName
	 *            报表名
	 * @param type
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void recordPrintInfo(String userId, String reportName, DeclareRecordType type) throws Exception;

	/**
	 * 记录err的相关信息（异常捕捉！）
	 * 
	 * @param userId
	 *            用户名
	 * @param errtype
	 *            预览类型
	 * @param reportName
	 *            报表名
	 * @param taskid
	 *            标识码
	 * @param occurTime
	 *            错误发生时间
	 * @throws Exception
	 *             异常
	 */
	public void recordErrorInfo(String userId, short errtype, String reportName, String taskid, String occurTime)
			throws Exception;

	/**
	 * 记录schedule相关信息
	 * 
	 * @param name
	 *            调度名
	 * @param type
	 *            预览类型
	 * @param reportName
	 *            报表名
	 * @param taskid
	 *            标识码
	 * @param occurTime
	 *            调度生成时间
	 * @param exceptionMessage
	 *            调度信息 如果为调试 则是报表参数
	 * @throws Exception
	 *             异常
	 */
	public void recordScheduleInfo(String name, short type, String reportName, String taskid, String occurTime,
			String exceptionMessage) throws Exception;

	/**
	 * 记录日志是否OK
	 * 
	 * @return 是否OK
	 */
	public boolean isOK();
}
