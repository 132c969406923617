/*
 * Handles "ah_download", sending attachments from AttachmentSource as a file download without a
 * session. The id parameter holds one attachment ID or several joined by dots. A single ID is sent
 * as its own file, with a content type chosen from the file extension. Several IDs are packed into
 * one zip named total.zip, where a name that repeats an earlier one gets a counter so entry names
 * differ.
 */
package com.fr.web.core.service;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class AttachmentDownLoadAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String attaID = WebUtils.getHTTPRequestParameter(req, "id");
		// The split is on a literal dot. When it gives one element, the whole id string is looked
		// up as it is.
		String[] ids = attaID.split("\\.");
		Attachment attachment;
		if(ids.length == 1) {
			attachment = AttachmentSource.getAttachment(attaID);
			if (attachment == null) {
				return;
			}
			byte[] img = attachment.getBytes();
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "max-age=180");
			String fileName = attachment.getFilename().trim();
			// Browser.resolve encodes the file name in the form that suits the requesting browser.
			res.setHeader("Content-disposition", "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(fileName));
			// Matching is done on the trimmed, lower-cased name. Unmatched extensions fall back to
			// a generic download type and get no extension header.
			String nameLowerCase = fileName.toLowerCase();
			if(nameLowerCase.endsWith(".pdf")){
				res.setContentType("application/pdf");
				res.setHeader("extension", "pdf");
			} else if (nameLowerCase.endsWith(".xls")) {
				res.setContentType("application/x-excel");
				res.setHeader("extension", "xls");
			} else if (nameLowerCase.endsWith(".doc")) {
				res.setContentType("application/msword");
				res.setHeader("extension", "doc");
			} else if (nameLowerCase.endsWith(".svg")) {
				res.setContentType("image/svg+xml");
				res.setHeader("extension", "svg");
			} else if (nameLowerCase.endsWith(".csv")) {
				res.setContentType("application/octet-stream");
				res.setHeader("extension", "csv");
			} else if (nameLowerCase.endsWith(".txt")) {
				res.setContentType("application/octet-stream");
				res.setHeader("extension", "txt");
			} else {
				res.setContentType("application/x-msdownload");
			}
			OutputStream out = res.getOutputStream();
			out.write(img);
			out.flush();
			out.close();
		} else if(ids.length > 1) {
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "max-age=180");
			res.setHeader("Content-disposition", "attachment; filename=" + "total.zip");
			res.setContentType("application/x-msdownload");
			ServletOutputStream out = res.getOutputStream();
			ZipOutputStream outs = new ZipOutputStream(out);
			// Entry names inside the zip are encoded as GBK.
			outs.setEncoding("GBK");
			// isSign is set only inside the inner loop and read only when that loop found a match,
			// so it always reflects the latest earlier attachment with the same name.
			boolean isSign = false;
			for(int i = 0; i < ids.length; i++) {
				// Unknown IDs are skipped, so if none resolve, an empty zip is still sent.
				attachment = AttachmentSource.getAttachment(ids[i]);
				if (attachment == null) {
					continue;
				}
				String fileName = attachment.getFilename();
				int sameNameNumber = 0;
				String sameName = "";
				// Counts the earlier IDs in this request whose attachment has the same file name,
				// looking each one up again from AttachmentSource.
				for (int fromI = 0; fromI < i; fromI++) {
					Attachment earlier = AttachmentSource.getAttachment(ids[fromI]);
					String name = earlier == null ? null : earlier.getFilename();
					if (ComparatorUtils.equals(fileName, name)) {
						sameNameNumber++;
						sameName = name;
						// The name counts as numbered when it has a '(' before a later ')' and
						// Utils.isNumeric accepts the text from the last '(' up to the last ')'.
						isSign = sameName.indexOf('(') != -1 && sameName.indexOf(')') != -1 
								&& sameName.lastIndexOf('(') < sameName.lastIndexOf(')') 
								&& Utils.isNumeric(sameName.substring(sameName.lastIndexOf('('), sameName.lastIndexOf(')')));
					}
				}
				// Without a numbered suffix, the count goes before the last dot: the third "a.pdf"
				// (two earlier matches) becomes "a(2).pdf". When the name is numbered, the count
				// is added to the number in the last parentheses: "a(1).pdf" seen once before
				// becomes "a(2).pdf".
				if (sameNameNumber > 0) {
					if (isSign) {
						 fileName = sameName.substring(0, sameName.lastIndexOf('(') + 1)
							+ (Integer.parseInt(sameName.substring(sameName.lastIndexOf('(') + 1, sameName.lastIndexOf(')')), 10) + sameNameNumber) 
							+ sameName.substring(sameName.lastIndexOf(')'), sameName.length());
					} else {
						fileName = sameName.substring(0, sameName.lastIndexOf('.')) 
							+ "(" + sameNameNumber + ")" + sameName.substring(sameName.lastIndexOf('.'), sameName.length());
					}
				}
				// The new name is written onto the attachment object itself, and the zip entry
				// then takes its name from it.
				attachment.setFilename(fileName);
				if (attachment != null) {
					byte[] zipInfo = attachment.getBytes();
					outs.putNextEntry(new ZipEntry(attachment.getFilename()));
					outs.write(zipInfo);
				}
			}
			outs.flush();
			outs.close();
		}
	}
	
	public String getCMD() {
		return "ah_download";
	}	

}
