/*
 * Contract for a loggable event: a short type code taken from the constants below, a full
 * description, and an extracted summary.
 */
package com.fr.general;

public interface LogDeclare {

    /**
     * Type codes that getDeclareType returns, numbered 0 to 10 with no gaps and each naming one
     * kind of log entry.
     */
    short EXECUTE_DECLARE_TYPE = 0,
            EXPORT_DECLARE_TYPE = 1,
            PRINT_DECLARE_TYPE = 2,
            WEB_WRITE_DECLARE_TYPE = 3,
            RESOURCE_READ_DECLARE_TYPE = 4,
            RESOURCE_WRITE_DECLARE_TYPE = 5,
            OTHER_DECLARE_TYPE = 6,
            SCHEDULE_INFO_TYPE = 7,
            SCHEDULE_ERROR_TYPE = 8,
            SAP_SYN_INFO_TYPE = 9,
            SAP_SYN_ERROR_TYPE=10;


    // 唯一标识的日志类型.
    short getDeclareType();

    // 日志的详细描述.
    String getDeclareContent();

    // 日志提取的信息
    String getDeclareInfo();
}
