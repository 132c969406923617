/*
 * Holds eight boolean switches that choose which kinds of report activity get logged, plus one
 * shared instance for the process. registerLogConfig replaces the shared instance, and
 * getLogConfig returns it, creating an all-false default when none has been registered. writeXML
 * writes the switches as attributes of one element, with an attribute only for each switch that is
 * true. readXML reads them back with false as the default, so writing and then reading restores
 * the same values.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class LogConfig implements XMLable {
    /**
     * Shared instance; null until registerLogConfig sets it or getLogConfig first builds a
     * default.
     */
    private static LogConfig config = null;

    /**
     * Tag name that writeXML opens the element with.
     */
    public static String XML_TAG = "LOGCNG";


	/**
	 * 登记LogConfig.
	 *
	 * @param config 配置信息.
	 */
    public static void registerLogConfig(LogConfig config) {
        // Replaces the shared instance outright; passing null makes the next getLogConfig call
        // build a fresh all-false default.
        LogConfig.config = config;
    }

	/**
	 * 取得LogConfig.
	 *
	 * @return 配置信息.
	 */
    public static LogConfig getLogConfig() {
        // Lazy default: when nothing was registered, a new all-false config is created and kept.
        // Later calls return that same object until registerLogConfig replaces it.
        if (config == null) {
            config = new LogConfig();
        }
        return config;
    }

    private boolean recordExe4page;
    private boolean recordExe4view;
    private boolean recordExe4edit;
    private boolean recordExe4form;
    private boolean recordExe4write;
    private boolean recordExp;
    private boolean recordPrt;
    private boolean recordErr;


    /**
     * Every switch starts false, so nothing is marked for recording until a setter or readXML
     * turns it on.
     */
    public LogConfig() {
    	this.recordExe4page = false;
    	this.recordExe4view = false;
    	this.recordExe4edit = false;
    	this.recordExe4form = false;
    	this.recordExe4write = false;
    	this.recordExp = false;
    	this.recordPrt = false;
    	this.recordErr = false;
    }

	/**
	 * 是否记录执行普通报表
	 *
	 * @return 是否记录执行普通报表
	 */
    public boolean isRecordExe4page() {
        return recordExe4page;
    }

	/**
	 * 记录执行普通报表
	 *
	 * @param recordExe4page 执行普通报表
	 */
    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

	/**
	 * 是否记录只读报表
	 *
	 * @return 是否记录只读报表
	 */
    public boolean isRecordExe4view() {
        return recordExe4view;
    }

	/**
	 * 记录只读报表
	 *
	 * @param recordExe4view 只读报表
	 */
    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

	/**
	 * 判断是否记录可编辑报表
	 *
	 * @return 是否记录可编辑报表
	 */
    public boolean isRecordExe4edit() {
        return recordExe4edit;
    }

	/**
	 * 记录可编辑报表
	 *
	 * @param recordExe4edit 可编辑报表
	 */
    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

	/**
	 * 是否记录表单
	 *
	 * @return 是否记录表单
	 */
    public boolean isRecordExe4form() {
        return recordExe4form;
    }

	/**
	 * 记录表单
	 *
	 * @param recordExe4form 表单
	 */
    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

	/**
	 * 是否提交数据
	 *
	 * @return 是否提交数据
	 */
    public boolean isRecordExe4write() {
        return recordExe4write;
    }

	/**
	 * 提交数据
	 *
	 * @param recordExe4write 是否提交数据
	 */
    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

	/**
	 * 是否导出
	 *
	 * @return 是否导出
	 */
    public boolean isRecordExp() {
        return recordExp;
    }

	/**
	 * 导出
	 *
	 * @param recordExp 是否导出
	 */
    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

	/**
	 * 是否打印
	 *
	 * @return 是否打印
	 */
    public boolean isRecordPrt() {
        return recordPrt;
    }

	/**
	 * 打印
	 *
	 * @param recordPrt 是否打印
	 */
    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }


	/**
	 * 是否记录错误
	 *
	 * @return 是否记录错误
	 */
    public boolean isRecordErr() {
        return recordErr;
    }

	/**
	 * 设置是否记录错误
	 *
	 * @param recordErr 是否记录错误
	 */
    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

	 public void readXML(XMLableReader reader) {

		// Fields change only when the reader is on attributes; otherwise all eight keep their
		// previous values. When it is, all eight are overwritten, and each missing attribute
		// becomes false to mirror writeXML leaving out false switches. For example, an element
		// carrying only exp="true" leaves recordExp true and the other seven false.
		if (reader.isAttr()){
			this.recordExe4page = reader.getAttrAsBoolean("exe4page",false);
			this.recordExe4view = reader.getAttrAsBoolean("exe4view",false);
			this.recordExe4edit = reader.getAttrAsBoolean("exe4edit",false);
			this.recordExe4form = reader.getAttrAsBoolean("exe4form",false);
			this.recordExe4write = reader.getAttrAsBoolean("exe4write",false);
			this.recordExp = reader.getAttrAsBoolean("exp",false);
			this.recordPrt = reader.getAttrAsBoolean("prt",false);
			this.recordErr = reader.getAttrAsBoolean("err",false);
		}

	 }

	/**
	 * An all-false config writes an empty element. end() closes the element that startTAG opened,
	 * so the two calls must stay paired.
	 */
	public void writeXML(XMLPrintWriter Writer) {

		Writer.startTAG(XML_TAG);

		 if(this.recordExe4page){
			 Writer.attr("exe4page", true);
		 }
		 if(this.recordExe4view){
			 Writer.attr("exe4view", true);
		 }
		 if(this.recordExe4edit){
			 Writer.attr("exe4edit", true);
		 }
		 if(this.recordExe4form){
			 Writer.attr("exe4form", true);
		 }
		 if(this.recordExe4write){
			 Writer.attr("exe4write", true);
		 }
		 if(this.recordExp){
			 Writer.attr("exp", true);
		 }
		 if(this.recordPrt){
			 Writer.attr("prt", true);
		 }
		 if(this.recordErr){
			 Writer.attr("err", true);
		 }
		 Writer.end();

	 }

    /**
     * clone一份代码
     * @return 配置类对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies field by field through Object.clone; since every field is a boolean, later
        // changes to the copy do not reach the original.
        return super.clone();
    }
}
