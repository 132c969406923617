/*
 * Defines the contract for actions run on a schedule task's generated files. getFilesToDealWith
 * selects the files an action needs, and doFileAction acts on them. EMPTY_ACTION is a shared
 * do-nothing implementation.
 */
package com.fr.schedule.output;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public interface OutputFileAction extends XMLable{
    
    static final String XML_TAG = "OutputFileAction";
    
    /**
     * Every file getter returns null and doFileAction does nothing; clone returns the same
     * instance, so all users share one object.
     */
    static final OutputFileAction EMPTY_ACTION = new OutputFileAction(){
        private static final long serialVersionUID = 4457423545960500801L;
        public Object clone() throws CloneNotSupportedException {
            return this;
        }
        public void readXML(XMLableReader reader) {
        }
        public void writeXML(XMLPrintWriter writer) {
        }
        public File getPdfFromOutputFile(File files[]) {
            return null;
        }
        public File getWordFromOutputFile(File files[]) {
            return null;
        }
        public File getExcelFromOutputFile(File files[]) {
            return null;
        }
        public File getCprFromOutputFile(File files[]) {
            return null;
        }

		// Returns null rather than an empty array, so callers must check before iterating.
		public File[] getFilesToDealWith(File[] files) {
			return null;
		}

		public void doFileAction(File[] files) {
		}
    };
    
    
    public File[] getFilesToDealWith(File[]files);

    /**
     * 定义生成文件后的相关动作.
     * @param files 生成文件
     * @throws Exception
     */
    public  void doFileAction(File []files) throws Exception;
}
