/*
 * Turns an email action into page script and, on the server, sends the mail. actionJS serializes
 * the whole object as XML into a script built from a GBK template, so the page can carry the mail
 * settings. readXML and writeXML keep that XML in one EmailJS element. sentMail renders the
 * subject, body and each address list as templates against a Calculator, swaps entries that are
 * not addresses for contacts, and hands the result to the EmailManager.
 */
package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

public class EmailJavaScript extends AbstractJavaScript {
	private String mailTo;//对方邮箱
	private String cc;//抄送
	private String bcc;//密件
	private String title;
	private String mailText;//邮件内容

	public EmailJavaScript() {
		super();
	}

	/**
	 * With no recipient, no script is produced at all. Otherwise the template text is followed by
	 * this object serialized as quoted XML, then the page's session ID, then the optional paraMap,
	 * then a closing "})" that the template's opening must match.
	 */
	protected String actionJS(Repository rt) {
		if(StringUtils.isBlank(this.mailTo)){
			return null;
		}
		StringBuffer sb = new StringBuffer(TemplateUtils.readTemplate2String("/com/fr/js/EmailJavaScript.tpl", "GBK"));
		sb.append(JSONObject.quote(GeneralXMLTools.writeXMLableAsString(this)));
		sb.append(",sessionID:").append(JSONObject.quote(rt == null ? null : rt.getSessionID()));
		if (!this.paraMap.isEmpty()) {
			sb.append(",").append("paraMap:").append(new JSONObject(this.paraMap).toString());
		}
		sb.append("})");

		return sb.toString();
	}
	
	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getCC() {
		return cc;
	}

	public void setCC(String cc) {
		this.cc = cc;
	}

	public String getBCC() {
		return bcc;
	}

	public void setBCC(String bcc) {
		this.bcc = bcc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMainText() {
		return mailText;
	}

	public void setMainText(String mailText) {
		this.mailText = mailText;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if (reader.getTagName().equals("EmailJS")) {
				mailTo = reader.getAttrAsString("mailTo", null);
				cc = reader.getAttrAsString("cc", null);
				bcc = reader.getAttrAsString("bcc", null);
				title = reader.getAttrAsString("title", null);
				// The body is stored under the attribute "mainText", which matches writeXML;
				// renaming either side breaks round-tripping of saved actions.
				mailText = reader.getAttrAsString("mainText", null);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("EmailJS").attr("mailTo", mailTo).attr("cc", cc).attr("bcc", bcc).attr("title", title).attr("mainText", mailText).end();
	}
	
	public void sentMail(Calculator c) throws MessagingException{
		// Without a recipient nothing is sent and no namespace is pushed on c.
		if(StringUtils.isBlank(this.mailTo)){
			return;
		}
		EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
		Map contactsMap = emailManager.getContactsMap();
		
		Map pmap = new HashMap();
		// "mailbr" gives the subject and body templates a CRLF line break; the namespace stays
		// pushed on c after this method returns.
		pmap.put("mailbr", "\r\n");
		c.pushNameSpace(ParameterMapNameSpace.create(pmap));
		
		emailManager.send(getMailAddress(mailTo, contactsMap, c), getMailAddress(cc, contactsMap, c), 
				getMailAddress(bcc, contactsMap, c), emailManager.getFromEmailAddress(), TemplateUtils.renderTpl(c,title), TemplateUtils.renderTpl(c,	mailText), null);
	}
	
	private String getMailAddress(String mails, Map contactsMap, Calculator c){
		if(mails == null){
			return null;	
		}
		
		String[] mailArr = TemplateUtils.renderTpl(c,mails).split(",");
		for(int i =0; i<mailArr.length; i++){
			if (!isMailValid(mailArr[i])) {// 不是合法的邮箱地址
				String temp = (String) contactsMap.get(mailArr[i]);
				if (StringUtils.isNotEmpty(temp)) {
					mailArr[i] = temp;
				}
			}
		}
		return StringUtils.join(",", mailArr);
	}
	
	// 对邮箱进行合法性校验
	private boolean isMailValid(String mailStr) {
		return StringUtils.isNotEmpty(mailStr) && (Pattern.matches("\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}", mailStr)
				|| Pattern.matches("\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}\\.{1}\\w{0,}", mailStr));
	}

}
