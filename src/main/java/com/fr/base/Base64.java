package com.fr.base;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 encoding of bytes and images (RFC 2045 alphabet, no line breaks).
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * 编码
	 *
	 * @param bytes 字节
	 * @return base64字符串, null进null出
	 */
	public static String encode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// The basic encoder adds no line breaks and pads the text with "=" to a multiple of four
		// characters.
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * 把图片按格式(如"png")编码成base64字符串
	 *
	 * @param image  图片
	 * @param format 图片格式
	 * @return base64字符串
	 */
	public static String encode(Image image, String format) {
		if (image == null) {
			return null;
		}
		// ImageIO writes only rendered images, so any other Image is drawn into a BufferedImage
		// first.
		BufferedImage bi = image instanceof BufferedImage ? (BufferedImage) image : GraphHelper.createBufferedImageFromImage(image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// When no writer knows the format, ImageIO returns false without throwing, and the
			// result is an empty string.
			ImageIO.write(bi, format, out);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
		return encode(out.toByteArray());
	}

	/**
	 * 解码
	 *
	 * @param str base64字符串, 允许含有空白
	 * @return 字节
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		// The MIME decoder skips characters outside the alphabet, so wrapped text decodes too.
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
