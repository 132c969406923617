/*
 * Offers static helpers. Two of them draw a value with a cell Style into a transparent ARGB image,
 * optionally over the style's background first. The other two get or set a cell's dictionary.
 * getDictionary and setDictionary check the same places in the same order: a dictionary present
 * first, then a widget that holds a dictionary. As a result, a value set is read back from the
 * same place.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.base.present.DictPresent;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.report.cell.TemplateCellElement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 单元格的工具: 把值按样式画成图片, 取和设置单元格的数据字典.
 */
public class CellUtils {

	private CellUtils() {
	}

	/**
	 * 按样式把值画成width*height的透明图片, 不画背景.
	 */
	public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
		return paint(value, resolution, style, width, height, false);
	}

	/**
	 * 先画样式的背景, 再画值.
	 */
	public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
		return paint(value, resolution, style, width, height, true);
	}

	private static Image paint(Object value, int resolution, Style style, int width, int height, boolean withBackground) {
		// BufferedImage rejects zero or negative sizes, so each side is clamped to at least 1
		// pixel, while painting still uses the given size. For example, a width of 0 gives a
		// 1-pixel-wide image with nothing painted.
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		try {
			if (withBackground) {
				// The background is painted before the content so that the value is drawn on top
				// of it.
				Style.paintBackground(g2d, style, new Rectangle(0, 0, width, height), null);
			}
			Style.paintContent(g2d, value, style, width, height, resolution);
		} finally {
			// Disposing in finally releases the graphics even when painting throws.
			g2d.dispose();
		}
		return image;
	}

	/**
	 * 形态是数据字典时取它的字典, 否则取控件的字典; 都没有时为null.
	 */
	public static Dictionary getDictionary(TemplateCellElement ce) {
		Present present = ce.getPresent();
		if (present instanceof DictPresent) {
			return ((DictPresent) present).getDictionary();
		}
		Widget widget = ce.getWidget();
		if (widget instanceof DictionaryContainer) {
			return ((DictionaryContainer) widget).getDictionary();
		}
		return null;
	}

	/**
	 * 放回getDictionary取字典的地方.
	 */
	public static void setDictionary(TemplateCellElement ce, Dictionary dictionary) {
		Present present = ce.getPresent();
		if (present instanceof DictPresent) {
			((DictPresent) present).setDictionary(dictionary);
			// The present takes precedence, and returning here stops a widget from also getting
			// the dictionary. When neither holds a dictionary, nothing is set.
			return;
		}
		Widget widget = ce.getWidget();
		if (widget instanceof DictionaryContainer) {
			((DictionaryContainer) widget).setDictionary(dictionary);
		}
	}
}
