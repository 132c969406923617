/*
 * Prints a schedule task's cpr output on a named printer after the task finishes.
 * getFilesToDealWith keeps only the cpr file. doFileAction passes each file to doPrint, which
 * loads it as a page workbook, builds its page set from the workbook's paper settings, and sends
 * it to PrintUtils with printerName. The printer name is persisted through OBJECT_MAPPER to
 * fr_schedule_print and through JSON.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.page.PageRWorkBook;
import com.fr.print.PrintUtils;
import com.fr.report.core.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Types;
import java.util.ArrayList;

public class PrintRWorkbookAction extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    
    public static final String TABLE_NAME = "fr_schedule_print";
    /**
     * The id is the primary key, and printerName is a nullable column.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class, new Table(TABLE_NAME), 
            new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)});
    
    //对应数据库的主键
    private long id = -1;
    
    //打印机名
    private String printerName = null;

    /**
     * 打印机名
     * @return 返回传入的打印机名
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 设置打印机名
     * @param printerName 正确安装并且可以使用的打印机名
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 根据输出文件名得到所有需要打印的文件
     */
    public File[] getFilesToDealWith(File[]files){
        // The result holds at most one file, the cpr, or is empty when no cpr output exists.
        java.util.List fileList = new ArrayList();
		if(getCprFromOutputFile(files)!=null){
			fileList.add(getCprFromOutputFile(files));
		}        
        return (File[])fileList.toArray(new File[fileList.size()]);
    }

    /**
     * 打印一个文件
     * @param file 需要打印的文件
     * @throws Exception
     */
    public void doPrint(File file) throws Exception {
        // Reads the file into a fresh PageRWorkBook, so each call prints from disk, not from a
        // workbook held in memory.
        PageRWorkBook reportWorkBook = new PageRWorkBook();
        reportWorkBook.readStream(new FileInputStream(file));
        PrintUtils.print(reportWorkBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(reportWorkBook)), false, printerName);
    }
    
    /* (non-Javadoc)
     * @see com.fr.schedule.output.OutputFileAction#doFileAction(java.io.File[])
     */
    public void doFileAction(File files[]){
        // The first exception ends the loop and is only logged, not rethrown, so later files are
        // not printed and the caller sees success.
        try{
            for(int i=0; i<files.length; i++){
                doPrint(files[i]);
            }
        }catch(Exception ex){
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
        
    }

    public JSONObject createJSONConfig() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("printerName", getPrinterName());
        return jo;
    }
    
    public static PrintRWorkbookAction analyzeJSON(JSONObject jo){
        try{
            PrintRWorkbookAction printAction = null;
            // With an id, the stored record is loaded and its printer name overwritten; without
            // one, a new unsaved action is made.
            if(jo.has("id")){
                printAction = (PrintRWorkbookAction)ScheduleContext.createDAOSession().load(PrintRWorkbookAction.class, jo.getLong("id"));
            }else{
            	printAction = new PrintRWorkbookAction();
            }
            
            // A missing printerName key throws JSONException, which makes the method return null.
            String printerName = jo.getString("printerName");
            printAction.setPrinterName(printerName);
            
            return printAction;
        }catch(JSONException je){
            FRContext.getLogger().error(je.getMessage(), je);
            return null;
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
