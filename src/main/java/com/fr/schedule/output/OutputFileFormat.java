/*
 * Records which converted formats a task writes to its output folder, as bit flags packed into one
 * int. The constructor and setters each set or clear one bit, and the isConvertTo getters test a
 * bit. The int is persisted as the format XML attribute, while JSON stores the three booleans.
 * Equality compares the whole int.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * <p>该类封装的是任务结束后是否在文件存储路径中输出转换的文件，比如任务结束后，是否输出转换成excel的文件。
 * 
 */
public class OutputFileFormat implements XMLable {
    private static final long serialVersionUID = 1L;

    /**
     * 标签，在用xml读取任务信息的时候，用来存放输出格式信息的标签 
     */
    public static final String XML_TAG = "OutputFileFormat";

    /**
     * Excel, PDF and Word use bits 1, 2 and 4, so any combination fits in one int from 0 to 7.
     */
    private static final int CONVERT_TO_EXCEL = 1 << 0;

    private static final int CONVERT_TO_PDF = 1 << 1;

    private static final int CONVERT_TO_WORD = 1 << 2;


    /**
     * Defaults to Excel only (1).
     */
    private int format = CONVERT_TO_EXCEL;

	/** 默认的构造函数 */
	public OutputFileFormat() {
	}
	
	/**
	 * 构造函数1
	 * 
	 * @param isConvertToExcel 是否输出为Excel格式
	 * @param isConvertToPdf   是否输出为Pdf格式
	 * @param isConvertToWord  是否输出为Word格式
	 */
	public OutputFileFormat(boolean isConvertToExcel, boolean isConvertToPdf, boolean isConvertToWord){
		// Each setter starts from the default of 1. For (true, false, true), 1|1 gives 1, then
		// 1&~2 keeps 1, then 1|4 gives 5, meaning Excel plus Word.
		setConvertToExcel(isConvertToExcel);
		setConvertToPdf(isConvertToPdf);
		setConvertToWord(isConvertToWord);
	}
	
	public JSONObject createJSONConfig() throws JSONException{
	    JSONObject jo = new JSONObject();
	    jo.put("isConvertToExcel", isConvertToExcel());
	    jo.put("isConvertToPdf", isConvertToPdf());
	    jo.put("isConvertToWord", isConvertToWord());
	    return jo;
	}
	
	/**
	 * All three keys are required; a missing or non-boolean one makes this log the error and
	 * return null.
	 */
	public static OutputFileFormat analyzeJSON(JSONObject jo){
	    try{
	        boolean isConvertToExcel = jo.getBoolean("isConvertToExcel");
	        boolean isConvertToPdf = jo.getBoolean("isConvertToPdf");
	        boolean isConvertToWord = jo.getBoolean("isConvertToWord");
	        return new OutputFileFormat(isConvertToExcel, isConvertToPdf, isConvertToWord);
	    }catch(JSONException je){
	        FRContext.getLogger().error(je.getMessage(), je);
	        return null;
	    }
	}
	
	/**
	 * 设置存储的方式。
	 * 
	 * @param format
	 *            要存储的方式。
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * 返回存储的方式 。
	 * 
	 * @return int 存储的方式。
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * 返回是否输出为excel文件。
	 * 
	 * @return boolean 是则为true否则为false。
	 */
	public boolean isConvertToExcel() {
		return (getFormat() & CONVERT_TO_EXCEL) != 0;
	}

	/**
	 * 设置是否输出Excel文件。
	 * 
	 * @param isConvertToExcel
	 *            是否输出Excel文件。
	 */
	public void setConvertToExcel(boolean isConvertToExcel) {
		// OR sets only this bit and AND with the complement clears only this bit, leaving the
		// other formats unchanged.
		if (isConvertToExcel) {
			setFormat(getFormat() | CONVERT_TO_EXCEL);
		} else {
			setFormat(getFormat() & (~CONVERT_TO_EXCEL));
		}
	}

	/**
	 * 返回是否输出为pdf文件。
	 * 
	 * @return boolean 是则为true否则为false。
	 */
	public boolean isConvertToPdf() {
		return (getFormat() & CONVERT_TO_PDF) != 0;
	}

	/**
	 * 设置是否输出Pdf文件。
	 * 
	 * @param isConvertToPdf
	 *            是否输出Pdf文件。
	 */
	public void setConvertToPdf(boolean isConvertToPdf) {
		if (isConvertToPdf) {
			setFormat(getFormat() | CONVERT_TO_PDF);
		} else {
			setFormat(getFormat() & (~CONVERT_TO_PDF));
		}
	}

    /**
	 * 返回是否输出为Word文件。
	 * 
	 * @return boolean 是则为true否则为false。
	 */
	public boolean isConvertToWord() {
		return (getFormat() & CONVERT_TO_WORD) != 0;
	}

	/**
	 * 设置是否输出Word文件。
	 * 
	 * @param isConvertToWord
	 *          要输出Word文件。
	 */
	public void setConvertToWord(boolean isConvertToWord) {
		if (isConvertToWord) {
			setFormat(getFormat() | CONVERT_TO_WORD);
		} else {
			setFormat(getFormat() & (~CONVERT_TO_WORD));
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
            // A tag without a format attribute falls back to Excel only, matching the field
            // default.
            setFormat(reader.getAttrAsInt("format", CONVERT_TO_EXCEL));
        }
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("format", getFormat()).end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof OutputFileFormat)) {
			return false;
		}
		// Compares the raw int, so bits outside the three flags set through setFormat also affect
		// equality.
		return ((OutputFileFormat) obj).getFormat() == this.getFormat();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
