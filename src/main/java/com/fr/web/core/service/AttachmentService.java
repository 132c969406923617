package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_attach
 * Keeps the attachments that the pages show (images of cells and charts, files to download) or
 * upload, and gives them back by their id.
 */
public class AttachmentService extends NoSessionIDService {

	private static AttachmentService instance = null;

	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new AttachmentImageAction(),
			new AttachmentDownLoadAction(),
			new AttachmentUploadAction()
	};

	private static long count = 0;

	private AttachmentService() {
	}

	public static AttachmentService getInstance() {
		if (instance == null) {
			instance = new AttachmentService();
		}
		return instance;
	}

	public String actionOP() {
		return "fr_attach";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

	/**
	 * Keeps the image as a png attachment, shown at its own size.
	 */
	public Attachment addAttachment(Image image) {
		return addAttachment(image, 0, 0);
	}

	/**
	 * Keeps the image as a png attachment, shown at the width and height (0 for its own size).
	 */
	public Attachment addAttachment(Image image, int width, int height) {
		String id = createID();
		Attachment attachment = new Attachment(id, "image", id + ".png", toPNGBytes(image), width, height);
		AttachmentSource.putAttachment(id, attachment);
		return attachment;
	}

	/**
	 * Keeps the bytes of a file that a page uploaded as an attachment of the file's name.
	 */
	public Attachment addAttachment(String filename, byte[] bytes) {
		String id = createID();
		Attachment attachment = new Attachment(id, "other", filename, bytes);
		AttachmentSource.putAttachment(id, attachment);
		return attachment;
	}

	private static synchronized String createID() {
		count++;
		return Long.toHexString(System.currentTimeMillis()) + "_" + count;
	}

	private static byte[] toPNGBytes(Image image) {
		if (image == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(BaseUtils.toBufferedImage(image), "png", out);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return out.toByteArray();
	}
}
