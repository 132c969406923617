/*
 * Serves "ah_image", returning an attachment's bytes for display without a session. The bytes come
 * from AttachmentSource by the id parameter. With format=base64 they are sent as Base64 text;
 * otherwise they are sent as image/png, optionally redrawn by changeImageLayout to the width and
 * height stored on the attachment. An unknown ID gives an empty body, and write or close errors
 * are swallowed.
 */
package com.fr.web.core.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentImageAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String attaID = WebUtils.getHTTPRequestParameter(req, "id");
		
		// With no id parameter, nothing is written at all.
		if(attaID != null) {
			byte[] img = null;
			Attachment attachment = AttachmentSource.getAttachment(attaID);
			if (attachment != null) {
				img = attachment.getBytes();
			}
			
			if(img == null){
				img = new byte[0];
			}
			
			if("base64".equals(WebUtils.getHTTPRequestParameter(req, "format"))){
				// Base64 text is ASCII, so ISO-8859-1 maps each character to one byte. No content
				// type is set on this path.
				img = Base64.encode(img).getBytes("ISO-8859-1");
			} else {
				// The PNG type is set even when the stored bytes, or a redrawn image written in
				// its own type, are another format.
				res.setContentType("image/png");
				if (isAdjust(req, attachment)) {
					img = changeImageLayout(img, attachment);
				}
			}
						
			OutputStream out = res.getOutputStream();
			try {
				out.write(img);
			} catch (Exception e) {
			}
			
			try {
				out.flush();
				out.close();
			} catch (Exception e) {
			}
		}
	}	
	
	/**
	 * Redrawing is on unless isAdjust is exactly "false", and only when the attachment has a
	 * nonzero width and height. A null attachment (unknown ID) is never redrawn.
	 */
	private boolean isAdjust(HttpServletRequest req, Attachment attachment) {
		if (attachment == null) {
			return false;
		}
		String isAdjust = WebUtils.getHTTPRequestParameter(req, "isAdjust");
		boolean isIntegerLayout = !ComparatorUtils.equals(isAdjust, "false")
				&& attachment.getWidth() != 0 && attachment.getHeight() != 0;
		return isIntegerLayout;
	}
	
	public String getCMD() {
		return "ah_image";
	}

	/**
	 * 给界面上的图片缩放用的，非gif图片按附件的宽高重新绘制。
	 * @param org 数据库取到的图片 byte数组。
	 * @return 缩放后的。
	 */
	private byte[] changeImageLayout(byte[] org, Attachment attachment) {
		// Starts from the original bytes, so a gif or any failure returns them unchanged; a
		// failure is logged by its message.
		byte[] par = org;
		try {
			String filename = attachment.getFilename();
			// The type is the text after the last dot, so "photo.JPG" gives "JPG". It is compared
			// with gif ignoring case and is also the format name given to ImageIO.write. If
			// ImageIO has no writer for that name, nothing is written and the result is an empty
			// array.
			String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			if (!"gif".equalsIgnoreCase(type)) {
				BufferedImage orgBi = ImageIO.read(new ByteArrayInputStream(org, 0, org.length));
				// The target size is the one stored on the attachment, not the size of the decoded
				// image.
				int width = attachment.getWidth();
				int height =  attachment.getHeight();
				BufferedImage bi = GraphHelper.createBufferedImage(width, height, 4);
		        Graphics2D g2d = bi.createGraphics();
		        g2d.setPaint(Color.WHITE);
		        GraphHelper.paintImage(g2d, width, height, orgBi, 4, -1, 0, -1, -1);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(bi, type, out);
                par= out.toByteArray();
			}
        } catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
        }
        return par;
	}
	
}
