/*
 * Output action that emails a scheduled task's generated files as attachments to configured
 * recipients. getFilesToDealWith picks the attachments from the output files, and doFileAction
 * sends them through sendEmail, which uses the shared EmailManager from ConfigManager. The
 * recipient, subject and body fields are persisted through OBJECT_MAPPER, exchanged as JSON by
 * createJSONConfig and analyzeJSON, and read from or written to XML attributes by readXML and
 * writeXML.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;

import javax.mail.MessagingException;

/**
 * 定时任务完成后，将输出文件发邮件给指定用户。
 *
 */
public class EmailNotification extends AbstractOutputFileAction{
	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "EmailNotification";
	public static final String TABLE_NAME = "fr_schedule_email";
    /**
     * Persists id and the five text fields, each as a 255-wide VARCHAR column of
     * fr_schedule_email; the JSON and XML forms use the same field names as keys.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		EmailNotification.class, 
            new Table(TABLE_NAME), 
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true), 
                    new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true), 
                    new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true), 
                    new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true), 
                    new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true), 
                    new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true) 
            }
    );
    
	/**
	 * -1 marks an action not yet given an id; analyzeJSON loads a stored record only when the JSON
	 * carries "id".
	 */
	private long id = -1;
	private String toAddress = null;	//收件地址
	private String ccAddress = null;	//抄送地址
	private String bccAddress = null;	//密送地址
	private String subject;	//主题
	private String bodyContent;	//正文内容
	
	
	/**************CONSTRUCTOR**************/
	public EmailNotification(){
		
	}
	
	/**
	 * Construct an EmailNotification with sendTo, eCC, bcc, emailTitle, emailContent
	 * <p>
	 * @param sendTo	接收邮箱地址
	 * @param eCC		抄送邮箱地址
	 * @param bcc		密送邮箱地址
	 * @param emailTitle	邮件标题
	 * @param emailContent	邮件正文内容
	 */
	public EmailNotification(String sendTo, String eCC, String bcc, String emailTitle, String emailContent){
		this.toAddress = sendTo;
		this.ccAddress = eCC;
		this.bccAddress = bcc;
		this.subject = emailTitle;
		this.bodyContent = emailContent;
	}
	
    /**
     * 生成作业插件的JSON配置
     */
    public JSONObject createJSONConfig() throws JSONException {
        //邮件推送参数
        JSONObject jo = new JSONObject();
        jo.put("id", this.getId());
        jo.put("toAddress", this.getToAddress());
        jo.put("ccAddress", this.getCcAddress());
        jo.put("bccAddress", this.getBccAddress());
        jo.put("subject", this.getSubject());
        // Uses getBodyContent, so a null body is written as "".
        jo.put("bodyContent", this.getBodyContent());
        return jo;
    }

	public static EmailNotification analyzeJSON(JSONObject jo){
		EmailNotification en;
		try {
			if (jo.has("id")) {
				// With an id, the stored record is loaded and all five text fields are replaced
				// from the JSON; without one, a fresh instance with id -1 is filled. A
				// JSONException is logged and null is returned, so callers must handle null.
				en = (EmailNotification) ScheduleContext.createDAOSession().load(emailNotificationClass == null ? (emailNotificationClass = loadClass("com.fr.schedule.output.EmailNotification")): emailNotificationClass, jo.getLong("id"));
			} else {
				en = new EmailNotification();
			}
	        String toAddress = jo.getString("toAddress");
	        String ccAddress = jo.getString("ccAddress");
	        String bccAddress = jo.getString("bccAddress");
	        String subject = jo.getString("subject");
	        String bodyContent = jo.getString("bodyContent");	        
	        en.setToAddress(toAddress);
	        en.setCcAddress(ccAddress);
	        en.setBccAddress(bccAddress);
	        en.setSubject(subject);
	        en.setBodyContent(bodyContent);
	        
	        return en;
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
	        return null;
		}
		
	}
	
	/**
	 * 发送邮件
	 * @param files	邮件附件
	 * @throws EmailException	邮件异常
	 */
	public void sendEmail(File[] files) throws EmailException{
		// A blank or null To address skips sending entirely without error. A MessagingException
		// from the send is wrapped in EmailException.
		if(StringUtils.isNotBlank(getToAddress())){
			try {
				EmailManager emailManager = getEmailManager();
				
				if (emailManager == null){
					throw new EmailException("Email Manager is not Configed!");
				}
				
				// Cc and Bcc are passed as stored and may be null; the body comes through
				// getBodyContent and is never null.
				emailManager.send(getToAddress(), getCcAddress(), getBccAddress(),
						getSubject(), getBodyContent(), files);
			} catch (MessagingException e) {
				throw new EmailException(e);
			}
		}
	}

	@Override
	public File[] getFilesToDealWith(File[] allFiles) {
        ArrayList<File> fs = new ArrayList<File>();
        
        // Attachments are taken in a fixed order of cpr, pdf, Word and Excel, at most one of each,
        // using the helpers inherited from AbstractOutputFileAction. A missing format is skipped,
        // so the result may be empty. Each helper is called twice, once for the check and once to
        // add.
        if (getCprFromOutputFile(allFiles) != null) {
        	fs.add(getCprFromOutputFile(allFiles));
        }      
        if (getPdfFromOutputFile(allFiles) != null) {
        	fs.add(getPdfFromOutputFile(allFiles));
        }        
        if (getWordFromOutputFile(allFiles) != null) {
        	fs.add(getWordFromOutputFile(allFiles));
        }   
        if (getExcelFromOutputFile(allFiles) != null) {
        	fs.add(getExcelFromOutputFile(allFiles));
        }
        
        return fs.toArray(new File[fs.size()]);
	}

	@Override
	public void doFileAction(File[] files) throws Exception {
		try{
			//将邮件发送给接受者
			sendEmail(files);
		}catch(EmailException e){
			// The failure is logged here and rethrown, so the caller still sees it.
			FRContext.getLogger().error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * 获取邮箱管理器
	 * <p>
	 * @return	邮件管理器实例.
	 */
	public static  EmailManager getEmailManager(){
		//配置信息
		EmailManager emailManager = ConfigManager.getInstance().getEmailManager();

		// When no manager is configured, a default one is created and stored back into
		// ConfigManager, so later calls get that same instance and this method does not return
		// null.
		if (emailManager == null){
			emailManager = new EmailManager();
			ConfigManager.getInstance().setEmailManager(emailManager);
		}
		
		return emailManager;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
	public void setToAddress(String address){
		this.toAddress = address;
	}
	
	public String getToAddress(){
		return toAddress;
	}
	
	public void setCcAddress(String address){
		this.ccAddress = address;
	}
	
	public String getCcAddress(){
		return ccAddress;
	}
	
	public void setBccAddress(String address){
		this.bccAddress = address;
	}
	
	public String getBccAddress(){
		return bccAddress;
	}
	
	public void setSubject(String subject){
		this.subject = subject;
	}
	
	public String getSubject(){
		return subject;
	}
	
	public void setBodyContent(String content){
		this.bodyContent = content;
	}
	
	public String getBodyContent(){
		// A null body reads as "", which keeps the JSON output and the sent message from carrying
		// null.
		if(bodyContent == null) {
			return "";
		} else {
			return bodyContent;
		}
	}
	
    public void readXML(XMLableReader reader) {
    	// Only attributes present in the XML overwrite fields; absent ones leave current values
    	// untouched, so reading into a populated object merges rather than resets. The id is never
    	// read from XML.
    	if (reader.isAttr()) {
			String email = reader.getAttrAsString("toAddress", null);
			if (email != null) {
				this.setToAddress(email);
			}
			email = reader.getAttrAsString("ccAddress", null);
			if (email != null) {
				this.setCcAddress(email);
			}
			email = reader.getAttrAsString("bccAddress", null);
			if (email != null) {
				this.setBccAddress(email);
			}
			String subject = reader.getAttrAsString("subject", null);
			if (subject != null) {
				this.setSubject(subject);
			}
			String content = reader.getAttrAsString("bodyContent", null);
			if (content != null) {
				this.setBodyContent(content);
			}
		}
    }
    
	public void writeXML(XMLPrintWriter writer) {
		// Reads fields directly rather than through getters, so a null body is passed as null here
		// rather than "". The id is not written.
		writer.startTAG(XML_TAG)
				.attr("toAddress", this.toAddress)
				.attr("ccAddress", this.ccAddress)
				.attr("bccAddress", this.bccAddress)
				.attr("subject", this.subject)
				.attr("bodyContent", this.bodyContent)
				.end();
	}
	
	public boolean equals(Object object) {
		if (! (object instanceof EmailNotification)) {
			return false;
		}
		
		EmailNotification newEN = (EmailNotification) object;	
		
		// Equality looks only at the three address fields, so two notifications with a different
		// subject or body still compare equal.
		return ComparatorUtils.equals(newEN.getBccAddress(), this.getBccAddress()) &&
			   ComparatorUtils.equals(newEN.getCcAddress(), this.getCcAddress()) &&
			   ComparatorUtils.equals(newEN.getToAddress(), this.getToAddress());
	}
	
	/**
	 * @return 克隆对象
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone gives a shallow copy; every field is either a String or a primitive.
		return (EmailNotification) super.clone();
	}

    
    static Class emailNotificationClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
