package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.WebExcelUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the file that a page uploads (multipart/form-data) as an attachment and answers its
 * description, attach_id, attach_type and filename, which the file widgets hand back as the value.
 */
public class AttachmentUploadAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WebExcelUtils.UploadedFile file = WebExcelUtils.readFirstFile(req);
		if (file == null) {
			WebUtils.printAsString(res, Inter.getLocText("Please_Select_File"));
			return;
		}
		Attachment attachment = AttachmentService.getInstance().addAttachment(file.getName(), file.getBytes());
		WebUtils.printAsJSON(res, attachment.toConfig());
	}

	public String getCMD() {
		return "ah_upload";
	}
}
