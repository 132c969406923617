package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * 在完成编辑之后执行提交操作
 */
public interface SubmitJob extends XMLable{
	/**
	 * Tag name used for the XML form of a submit job.
	 */
	public static final String XML_TAG = "SubmitJob";

	/**
	 * 用户在完成编辑之后执行自定义的提交操作
	 * 
	 * @param cal 计算器
	 * @throws Exception 执行自定义的提交操作时抛出的异常
	 */
	public void doJob(Calculator cal) throws Exception;
}
