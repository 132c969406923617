/*
 * Holds the mail settings as strings and uses them for two jobs: building JavaMail sessions and
 * listing contacts. Both send overloads go through doSend. doSend checks the host and the
 * recipients, builds a multipart HTML message with any file attachments and hands it to Transport.
 * createSession turns mailHost and user into SMTP properties and an authenticator. Contacts come
 * from a named table data, whose name and address columns are matched without regard to case.
 */
package com.fr.base;

import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The mail settings of the server and the sending of mail through JavaMail.
 *
 * The SMTP server is the mailHost setting ("host" or "host:port"); with a user set, the server is
 * signed in to with the user and password. The contacts are the rows of a table data: a column of
 * names and a column of addresses.
 *
 * In XML: an EmailManager element whose attributes are the settings.
 */
public class EmailManager implements XMLable {
	public static final String XML_TAG = "EmailManager";
	/**
	 * Charset for the subject, the HTML body and the attachment file names.
	 */
	private static final String ENCODING = "UTF-8";

	/**
	 * Every setting starts as an empty string rather than null, and readXML sets any absent
	 * attribute back to empty.
	 */
	private String mailHost = StringUtils.EMPTY;
	private String user = StringUtils.EMPTY;
	private String password = StringUtils.EMPTY;
	private String fromEmailAddress = StringUtils.EMPTY;
	private String contactsTableDataName = StringUtils.EMPTY;
	private String contactsNameCol = StringUtils.EMPTY;
	private String contactsAddressCol = StringUtils.EMPTY;

	public EmailManager() {
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	public String getContactsTableDataName() {
		return contactsTableDataName;
	}

	public void setContactsTableDataName(String contactsTableDataName) {
		this.contactsTableDataName = contactsTableDataName;
	}

	public String getContactsNameCol() {
		return contactsNameCol;
	}

	public void setContactsNameCol(String contactsNameCol) {
		this.contactsNameCol = contactsNameCol;
	}

	public String getContactsAddressCol() {
		return contactsAddressCol;
	}

	public void setContactsAddressCol(String contactsAddressCol) {
		this.contactsAddressCol = contactsAddressCol;
	}

	// ------------------------------------------------------------ contacts

	/**
	 * @return 联系人的名字到邮箱地址, 按表格数据中的顺序; 没有设置或读不出时为空
	 */
	public Map getContactsMap() {
		// A LinkedHashMap keeps the table's row order; a repeated name keeps its first position
		// but takes the address from its last row.
		Map map = new LinkedHashMap();
		if (StringUtils.isBlank(contactsTableDataName)) {
			return map;
		}
		// Declared outside the try so the finally can release the model whenever it was created,
		// including on the early return for missing columns.
		DataModel model = null;
		try {
			TableData tableData = DatasourceManager.getInstance().getTableData(contactsTableDataName);
			if (tableData == null) {
				return map;
			}
			model = tableData.createDataModel(Calculator.createCalculator());
			int nameIndex = columnIndex(model, contactsNameCol);
			int addressIndex = columnIndex(model, contactsAddressCol);
			if (nameIndex < 0 || addressIndex < 0) {
				return map;
			}
			for (int row = 0, count = model.getRowCount(); row < count; row++) {
				String name = Utils.objectToString(model.getValueAt(row, nameIndex));
				String address = Utils.objectToString(model.getValueAt(row, addressIndex));
				// A row with an empty name is skipped; a row with an empty address is still kept.
				if (StringUtils.isNotEmpty(name)) {
					map.put(name, address);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the rows read so far are returned, so the caller gets a
			// partial map instead of an exception.
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			if (model != null) {
				try {
					model.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return map;
	}

	private static int columnIndex(DataModel model, String columnName) throws Exception {
		for (int i = 0, count = model.getColumnCount(); i < count; i++) {
			// Matching ignores case, and a null column name never matches, which gives -1.
			if (columnName != null && columnName.equalsIgnoreCase(model.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return 联系人的JSON: [{"name":名字,"address":地址},...]
	 */
	public String getContactsFromTD() throws Exception {
		// Builds one JSON object per contact in the map's order; with no contacts the result is
		// the text [].
		JSONArray array = new JSONArray();
		Map contacts = getContactsMap();
		for (java.util.Iterator it = contacts.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			JSONObject jo = new JSONObject();
			jo.put("name", entry.getKey());
			jo.put("address", entry.getValue());
			array.put(jo);
		}
		return array.toString();
	}

	// ------------------------------------------------------------ sending

	/**
	 * 以设置的发件人发送邮件
	 *
	 * @param to          收件人, 多个以逗号分开
	 * @param cc          抄送, 可为空
	 * @param bcc         密送, 可为空
	 * @param subject     主题
	 * @param bodyContent 正文(HTML)
	 * @param attachments 附件, 可为null
	 */
	public void send(String to, String cc, String bcc, String subject, String bodyContent, File[] attachments) throws MessagingException {
		doSend(to, cc, bcc, fromEmailAddress, subject, bodyContent, attachments);
	}

	/**
	 * 发送邮件
	 *
	 * @param from       发件人, 为空时用设置的发件人
	 * @param attachment 附件, 可为null
	 */
	public void send(String to, String cc, String bcc, String from, String subject, String bodyContent, File attachment) throws MessagingException {
		// A null attachment becomes a null array, which doSend treats as no attachments.
		doSend(to, cc, bcc, from, subject, bodyContent, attachment == null ? null : new File[]{attachment});
	}

	private void doSend(String to, String cc, String bcc, String from, String subject, String bodyContent, File[] attachments) throws MessagingException {
		// Both checks run before a session is made, so a missing host or recipient fails with a
		// MessagingException without reaching the network.
		if (StringUtils.isBlank(mailHost)) {
			throw new MessagingException("No mail host is set.");
		}
		if (StringUtils.isBlank(to)) {
			throw new MessagingException("No recipient.");
		}
		Session session = createSession();
		MimeMessage message = new MimeMessage(session);
		// A blank from falls back to fromEmailAddress; a malformed address makes InternetAddress
		// throw an AddressException, which is a MessagingException.
		message.setFrom(new InternetAddress(StringUtils.isBlank(from) ? fromEmailAddress : from));
		// InternetAddress.parse splits the comma-separated list into one address per entry.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		if (StringUtils.isNotBlank(cc)) {
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		if (StringUtils.isNotBlank(bcc)) {
			message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
		}
		message.setSubject(subject == null ? StringUtils.EMPTY : subject, ENCODING);
		message.setSentDate(new Date());

		// The HTML body is always the first part, and each non-null attachment follows as a part
		// of its own.
		Multipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(bodyContent == null ? StringUtils.EMPTY : bodyContent, "text/html;charset=" + ENCODING);
		multipart.addBodyPart(body);
		for (int i = 0; attachments != null && i < attachments.length; i++) {
			if (attachments[i] == null) {
				continue;
			}
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new FileDataSource(attachments[i])));
			try {
				// File names are MIME encoded in UTF-8 so non-ASCII names survive in the header;
				// if that encoding is unsupported, the raw name is used.
				part.setFileName(MimeUtility.encodeText(attachments[i].getName(), ENCODING, null));
			} catch (UnsupportedEncodingException e) {
				part.setFileName(attachments[i].getName());
			}
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
		// Updates the message headers to match the multipart content that was just set.
		message.saveChanges();
		// Connects with the session's SMTP properties and authenticator, sends to all TO, CC and
		// BCC recipients, and closes the connection.
		Transport.send(message);
	}

	/**
	 * @return 按mailHost("host"或"host:port")和用户建立的会话
	 */
	Session createSession() {
		Properties props = new Properties();
		// The last colon splits off the port, so "host:465" gives host "host" and port "465". With
		// no colon, or a colon at position 0, the whole text is the host and JavaMail's default
		// port applies.
		String host = mailHost.trim();
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.port", host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		props.put("mail.smtp.host", host);
		props.put("mail.transport.protocol", "smtp");
		// Authentication is turned on only when a user is set. The user and password are captured
		// when the session is created, so later setter calls do not change an existing session.
		if (StringUtils.isNotEmpty(user)) {
			props.put("mail.smtp.auth", "true");
			final String u = user;
			final String p = password;
			return Session.getInstance(props, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(u, p);
				}
			});
		}
		return Session.getInstance(props);
	}

	// ------------------------------------------------------------ xml

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Each attribute missing from the element resets its setting to empty, so reading
			// replaces all seven settings rather than merging them.
			this.mailHost = reader.getAttrAsString("mailHost", StringUtils.EMPTY);
			this.user = reader.getAttrAsString("user", StringUtils.EMPTY);
			this.password = reader.getAttrAsString("password", StringUtils.EMPTY);
			this.fromEmailAddress = reader.getAttrAsString("fromEmailAddress", StringUtils.EMPTY);
			this.contactsTableDataName = reader.getAttrAsString("contactsTableDataName", StringUtils.EMPTY);
			this.contactsNameCol = reader.getAttrAsString("contactsNameCol", StringUtils.EMPTY);
			this.contactsAddressCol = reader.getAttrAsString("contactsAddressCol", StringUtils.EMPTY);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes all seven settings as attributes of one element with no children, which matches
		// what readXML reads.
		writer.startTAG(XML_TAG)
				.attr("mailHost", mailHost)
				.attr("user", user)
				.attr("password", password)
				.attr("fromEmailAddress", fromEmailAddress)
				.attr("contactsTableDataName", contactsTableDataName)
				.attr("contactsNameCol", contactsNameCol)
				.attr("contactsAddressCol", contactsAddressCol)
				.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Makes a shallow copy; every field is an immutable String, so the copy shares no mutable
		// state.
		return super.clone();
	}
}
