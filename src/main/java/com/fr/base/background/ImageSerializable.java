/*
 * Carries an Image through Java serialization. After the default fields it writes the picture as
 * PNG bytes with their length in front, and on read decodes them back. A null image is written as
 * length 0 and comes back null.
 */
package com.fr.base.background;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries an Image through Java serialization: written as PNG bytes, read back as a BufferedImage.
 */
public class ImageSerializable implements Serializable {
	private transient Image image;

	public ImageSerializable(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] bytes = new byte[0];
		if (image != null) {
			// ImageIO.write takes a RenderedImage, so any Image is first turned into a
			// BufferedImage.
			BufferedImage bi = com.fr.base.GraphHelper.createBufferedImageFromImage(image);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", bout);
			bytes = bout.toByteArray();
		}
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int len = in.readInt();
		// A length of zero or less leaves image null. readFully blocks until every byte of the
		// picture has been read.
		if (len > 0) {
			byte[] bytes = new byte[len];
			in.readFully(bytes);
			image = ImageIO.read(new ByteArrayInputStream(bytes));
		}
	}
}
