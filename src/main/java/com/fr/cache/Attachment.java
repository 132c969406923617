package com.fr.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * A file kept for the pages: an uploaded file, an image that a cell shows, a file to download.
 * AttachmentSource keeps them by their id.
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String filename;
	private byte[] bytes;
	private int width;
	private int height;

	/**
	 * @param id       唯一标识
	 * @param type     类型, 如"image"
	 * @param filename 文件名
	 * @param bytes    内容
	 */
	public Attachment(String id, String type, String filename, byte[] bytes) {
		// Width and height 0 mean the image is shown without scaling.
		this(id, type, filename, bytes, 0, 0);
	}

	/**
	 * @param width  图片显示的宽度, 0为不缩放
	 * @param height 图片显示的高度, 0为不缩放
	 */
	public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
		this.id = id;
		this.type = type;
		this.filename = filename;
		this.bytes = bytes;
		this.width = width;
		this.height = height;
	}

	public String getID() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The filename is the only field that can change after construction.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the held array itself, so changes to it change this attachment.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * @return 网页上用的描述: attach_id, attach_type, filename, 以及宽高
	 */
	public JSONObject toConfig() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("attach_id", id);
			jo.put("attach_type", type);
			jo.put("filename", filename);
			// The size is sent only when both values are positive. With width 100 and height 0,
			// neither is sent.
			if (width > 0 && height > 0) {
				jo.put("width", width);
				jo.put("height", height);
			}
		} catch (JSONException e) {
			// 键都不为空, 不会发生
			throw new IllegalStateException(e.getMessage());
		}
		return jo;
	}

	public String toString() {
		return filename;
	}
}
