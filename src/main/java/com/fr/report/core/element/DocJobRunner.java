package com.fr.report.core.element;

/**
 * 任务运行接口
 * 
 */
public interface DocJobRunner {
  /**
   * 以指定参数运行任务
   * @param objs 参数
   * @throws Exception
   */
  void doJob(Object objs[]) throws Exception;
}
