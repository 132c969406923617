package com.fr.web;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Writes backgrounds and images into the HTML of a page: colours as CSS, anything else as an
 * image that the repository keeps for the browser to fetch.
 */
public class BaseHTMLWriterUtils {

	private BaseHTMLWriterUtils() {
	}

	/**
	 * Sets the background of the tag: a colour as CSS, any other background painted at the size
	 * and set as the tag's background image. checkVml is kept for callers: pages are written for
	 * browsers that show PNG images, so no VML is written.
	 */
	public static void writeBackground(Tag tag, Background background, Dimension size, boolean checkVml, Repository repo) {
		if (background == null || tag == null) {
			return;
		}
		if (background instanceof ColorBackground) {
			Color color = ((ColorBackground) background).getColor();
			if (color != null) {
				tag.css("background-color", toCSSColor(color));
			}
			return;
		}
		// Any other background is painted into an image of this size, which needs a width and
		// height of at least 1; without a usable size nothing is written.
		if (size == null || size.width <= 0 || size.height <= 0) {
			return;
		}
		// The repository keeps the painted image and gives back the URL by which the browser
		// fetches it.
		tag.css("background", "url(" + repo.checkoutObject(paint(background, size), "image") + ") no-repeat");
	}

	/**
	 * The background as its JSON, with the URL of its image for the backgrounds that have one.
	 */
	public static JSONObject jsonBackground(Background background, Repository repo) {
		if (background == null) {
			return null;
		}
		try {
			JSONObject jo = background.toJSONObject();
			// Only an image background that has an image gets a "url"; every other background is
			// its plain JSON.
			if (background instanceof ImageBackground && ((ImageBackground) background).getImage() != null) {
				jo.put("url", repo.checkoutObject(((ImageBackground) background).getImage(), "image"));
			}
			return jo;
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repo) {
		return createImageTag4RepoWithoutCheckVml(image, size, repo);
	}

	/**
	 * An img tag of the given size, whose source is the image as the repository keeps it.
	 */
	public static Tag createImageTag4RepoWithoutCheckVml(Image image, Dimension size, Repository repo) {
		Tag img = new Tag("img").attr("src", repo.checkoutObject(image, "image"));
		if (size != null) {
			img.attr("width", String.valueOf(size.width)).attr("height", String.valueOf(size.height));
		}
		return img;
	}

	/**
	 * A transparent image of the given size, to keep the room of a cell.
	 */
	public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repo) {
		// size must not be null. A zero side becomes 1 because a BufferedImage needs sides of at
		// least 1, while the tag keeps the size as given.
		return createImageTag4RepoWithoutCheckVml(
				new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB), size, repo);
	}

	/**
	 * The size must be positive on both sides. The graphics are disposed once the background is
	 * painted.
	 */
	private static Image paint(Background background, Dimension size) {
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		background.paint(g2d, new Rectangle2D.Double(0, 0, size.width, size.height));
		g2d.dispose();
		return image;
	}

	private static String toCSSColor(Color color) {
		// The mask drops the alpha, so transparency is lost. Color(0, 0, 255) gives "ff", which
		// the loop pads to "#0000ff".
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
		while (hex.length() < 6) {
			hex = "0" + hex;
		}
		return "#" + hex;
	}
}
