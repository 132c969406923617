/*
 * Collects the output actions that follow a schedule task and keeps a typed reference to each of
 * four action kinds. It is both an ArrayList of the actions and, through OBJECT_MAPPER, a row in
 * fr_schedule_actionlist. That row holds the id of each referenced action rather than the list
 * contents. addFileAction is the method that keeps the list and the typed fields in step.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;

public class FileActionList extends ArrayList {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_actionlist";
    
    /**
     * Each CompatiableIDFCMapper links a field to a BIGINT column (emailId, ftpId, printId,
     * classId) holding that action's id, which the field comment below calls a foreign-key
     * reference.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class, new Table(TABLE_NAME), 
            new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                new CompatiableIDFCMapper(EmailNotification.class, "emailNotification", Types.BIGINT, "emailId", new ColumnSize(255), true),
                new CompatiableIDFCMapper(FTPTransmission.class, "ftpTransmission", Types.BIGINT, "ftpId", new ColumnSize(255), true),
    			new CompatiableIDFCMapper(PrintRWorkbookAction.class, "printRWorkbookAction", Types.BIGINT, "printId", new ColumnSize(255), true),    	
    			new CompatiableIDFCMapper(ClassOutputFileAction.class, "classOutputFileAction", Types.BIGINT, "classId", new ColumnSize(255), true)
            }
    );
    
    /**
     * Primary key of the row; -1 until set.
     */
    private long id = -1;
    /**
     * 输出邮件动作。
     * 注意：这里保存的emailId是作为外键依赖的引用
     */
    private EmailNotification emailNotification = null;

	/** FTP传送动作 */
	private FTPTransmission ftpTransmission = null;
	
	/** 即时调度后的打印动作 */
	private PrintRWorkbookAction printRWorkbookAction = null;
    
    //即时调度后的传送动作
	private ClassOutputFileAction classOutputFileAction = null;

	public FileActionList() {
	}

	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
	 * 获取邮件通知
	 * 
	 * @return 邮件通知对象
	 */
	public EmailNotification getEmailNotification() {
		return emailNotification;
	}
	
	public void setEmailNotification(EmailNotification emailNotification) {
	    this.emailNotification = emailNotification;
	}

	/**
	 * 获取FTP通知
	 * 
	 * @return 
     *            FTP对象
	 */
	public FTPTransmission getFtpTransmission() {
		return ftpTransmission;
	}
	
	public void setFtpTransmission(FTPTransmission ftpTransmission) {
	    this.ftpTransmission = ftpTransmission;
	}
	
	/**
	 * 获取打印动作
	 * 
	 * @return 
     *            PrintRWorkbookAction对象
	 */
	public PrintRWorkbookAction getPrintRWorkbookAction() {
		return printRWorkbookAction;
	}
	
	public void setPrintRWorkbookAction(PrintRWorkbookAction printAction) {
	    this.printRWorkbookAction = printAction;
	}
    //获取传送方式
    public ClassOutputFileAction getClassOutputFileAction() {
        return classOutputFileAction;
    }
    
    public void setClassOutputFileAction(ClassOutputFileAction classOutputFileAction) {
        this.classOutputFileAction = classOutputFileAction;
    }

	/**
	 * Adds the object to the list and also records it in the field for its type. Adding a second
	 * action of the same type replaces the field while the list keeps both. Objects of other types
	 * go into the list only, and the result is whatever ArrayList.add reported.
	 */
	public boolean addFileAction(Object actionObj){
		boolean addFileActionSucc = super.add(actionObj);
		if (actionObj instanceof EmailNotification) {
            emailNotification = (EmailNotification)actionObj;
        } else if (actionObj instanceof FTPTransmission) {
            ftpTransmission = (FTPTransmission)actionObj;
        } else if(actionObj instanceof PrintRWorkbookAction){
            printRWorkbookAction = (PrintRWorkbookAction)actionObj;
        } else if (actionObj instanceof ClassOutputFileAction) {
            classOutputFileAction = (ClassOutputFileAction)actionObj;
        }
		return addFileActionSucc;
	}
}
