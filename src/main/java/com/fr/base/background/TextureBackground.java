/*
 * A background that tiles one image over the shape it paints. It reads and writes that image as an
 * IM child of a TextureBackground element, while its JSON carries only the type name.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;

/**
 * A background of a small picture repeated over the area. In XML: a TextureBackground element with
 * the picture inside.
 */
public class TextureBackground extends Background {
	/**
	 * Transient, so default Java serialization leaves it out and the picture survives only through
	 * XML. Null when none was given or read.
	 */
	private transient Image texture;

	public TextureBackground() {
	}

	public TextureBackground(Image texture) {
		this.texture = texture;
	}

	public Image getImage() {
		return texture;
	}

	public void paint(Graphics g, Shape shape) {
		// The cast means the Graphics passed in must be a Graphics2D, otherwise a
		// ClassCastException is thrown.
		BackgroundUtils.fillWithTexture((Graphics2D) g, shape, texture);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("background", "TextureBackground");
		return jo;
	}

	public void readXML(XMLableReader reader) {
		// Acts only when positioned on the TextureBackground element itself. Of its children only
		// IM sets the image, and any others are skipped.
		if (reader.isChildNode() && "TextureBackground".equals(reader.getTagName())) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
						texture = BaseXMLUtils.readImage(reader);
					}
				}
			});
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TextureBackground");
		// A null texture writes an empty element, and reading that back leaves the texture unset.
		if (texture != null) {
			BaseXMLUtils.writeImage(writer, texture);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof TextureBackground && BaseUtils.imageEquals(((TextureBackground) obj).texture, texture);
	}

	public int hashCode() {
		// Constant, which stays consistent with equals whatever imageEquals compares.
		return 7;
	}
}
