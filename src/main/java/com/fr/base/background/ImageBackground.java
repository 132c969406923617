/*
 * Draws a picture into a shape. The tiled layout goes through BackgroundUtils.fillWithTexture;
 * every other layout clips to the shape and lets GraphHelper.paintImage place the picture in the
 * shape's bounding box. XML carries the layout and the picture in an IM child, while JSON carries
 * only the layout. The image field is transient, so Java serialization drops the picture.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A background of a picture, laid out over the area as the layout says (Style.IMAGE_TILED,
 * IMAGE_CENTER, IMAGE_EXTEND, IMAGE_DEFAULT or IMAGE_ADJUST). In XML: an ImageBackground element
 * with the layout attribute and the picture inside.
 */
public class ImageBackground extends Background {
	private transient Image image;
	private int layout = Style.IMAGE_TILED;

	public ImageBackground() {
	}

	public ImageBackground(Image image) {
		this(image, Style.IMAGE_TILED);
	}

	public ImageBackground(Image image, int layout) {
		this.image = image;
		this.layout = layout;
	}

	public Image getImage() {
		return image;
	}

	public int getLayout() {
		return layout;
	}

	public void paint(Graphics g, Shape shape) {
		if (image == null || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		// The texture already repeats from the shape's top-left corner and only the shape is
		// filled, so no clip or translation is needed.
		if (layout == Style.IMAGE_TILED) {
			BackgroundUtils.fillWithTexture(g2d, shape, image);
			return;
		}
		Rectangle bounds = shape.getBounds();
		Shape oldClip = g2d.getClip();
		// The clip keeps a non-rectangular shape from showing the picture outside it. The
		// translation lets paintImage work from 0,0 with the bounds' width and height. Both are
		// undone afterwards, so later drawing uses the original origin and clip.
		g2d.clip(shape);
		g2d.translate(bounds.x, bounds.y);
		GraphHelper.paintImage(g2d, bounds.width, bounds.height, image, layout, 0, 0, -1, -1);
		g2d.translate(-bounds.x, -bounds.y);
		g2d.setClip(oldClip);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("background", "ImageBackground");
		jo.put("layout", layout);
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "ImageBackground".equals(reader.getTagName())) {
			// A missing layout attribute gives the tiled layout.
			this.layout = reader.getAttrAsInt("layout", Style.IMAGE_TILED);
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
						// The picture comes from the nested IM element. Without one, image keeps
						// its earlier value.
						image = BaseXMLUtils.readImage(reader);
					}
				}
			});
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ImageBackground").attr("layout", layout);
		if (image != null) {
			BaseXMLUtils.writeImage(writer, image);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof ImageBackground && ((ImageBackground) obj).layout == layout
				&& BaseUtils.imageEquals(((ImageBackground) obj).image, image);
	}

	public int hashCode() {
		// Equal objects have equal layouts, so the layout alone is a consistent hash.
		return layout;
	}
}
