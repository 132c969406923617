/*
 * Keeps the toolbar icons by name, in insertion order. The built-in icons are made once when the
 * class loads and are shared by every manager, and each manager starts with them in the order of
 * BUILT_IN. The settings add or replace icons through readXML, and writeXML writes back only those
 * that are not one of the built-in instances. getIcon hands out copies, so the stored icons can't
 * be changed through it.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The icons of the toolbar buttons, by name: the built-in ones, and those added in the settings.
 * A built-in icon's picture is /com/fr/base/images/toolbar/NAME.png on the class path; where
 * there is none, the icon is a blank 16x16 picture.
 */
public class IconManager implements XMLable {
	public static final String XML_TAG = "IconManager";
	private static final String IMAGE_PATH = "/com/fr/base/images/toolbar/";
	private static final int ICON_SIZE = 16;

	/**
	 * Built when the class loads; a missing or unreadable picture gives a blank icon instead of an
	 * error.
	 */
	public static final Icon EXCEL = builtIn("excel");
	public static final Icon WORD = builtIn("word");
	public static final Icon PDF = builtIn("pdf");
	public static final Icon HTML = builtIn("html");
	/**
	 * A field named Image hides java.awt.Image inside this class, which is why builtIn names the
	 * AWT type in full.
	 */
	public static final Icon Image = builtIn("image");
	public static final Icon PRINT = builtIn("print");
	public static final Icon PDFPRINT = builtIn("pdfprint");
	public static final Icon FLASHPRINT = builtIn("flashprint");
	public static final Icon APPLETPRINT = builtIn("appletprint");
	public static final Icon EXPORT = builtIn("export");
	public static final Icon SUBMIT = builtIn("submit");
	public static final Icon VERIFY = builtIn("verify");
	public static final Icon APPENDCOLUMN = builtIn("appendcolumn");
	public static final Icon DELETECOLUMN = builtIn("deletecolumn");
	public static final Icon DELETEROW = builtIn("deleterow");

	private static final Icon[] BUILT_IN = {EXCEL, WORD, PDF, HTML, Image, PRINT, PDFPRINT, FLASHPRINT,
			APPLETPRINT, EXPORT, SUBMIT, VERIFY, APPENDCOLUMN, DELETECOLUMN, DELETEROW};

	private Map iconMap = new LinkedHashMap();

	public IconManager() {
		for (int i = 0; i < BUILT_IN.length; i++) {
			iconMap.put(BUILT_IN[i].getName(), BUILT_IN[i]);
		}
	}

	private static Icon builtIn(String name) {
		java.awt.Image image = null;
		try {
			image = BaseUtils.readImage(IMAGE_PATH + name + ".png");
		} catch (Throwable e) {
			image = null;
		}
		if (image == null) {
			image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
		}
		return new Icon(name, image);
	}

	/**
	 * @return 这个名字的图标的副本, 没有时为null
	 */
	public Icon getIcon(String name) throws CloneNotSupportedException {
		Icon icon = (Icon) iconMap.get(name);
		return icon == null ? null : (Icon) icon.clone();
	}

	/**
	 * 加入图标, 同名的被替换
	 */
	public void addIcon(Icon icon) {
		if (icon != null && icon.getName() != null) {
			iconMap.put(icon.getName(), icon);
		}
	}

	public void removeIcon(String name) {
		iconMap.remove(name);
	}

	public List getIconNames() {
		return new ArrayList(iconMap.keySet());
	}

	/**
	 * This compares identity, not equality: an icon read from the settings under a built-in name
	 * replaces that entry and is written back, even if its picture is the same.
	 */
	private static boolean isBuiltIn(Icon icon) {
		for (int i = 0; i < BUILT_IN.length; i++) {
			if (BUILT_IN[i] == icon) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取设置中加入的图标(Icon元素)
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && Icon.XML_TAG.equals(reader.getTagName())) {
			Icon icon = new Icon();
			reader.readXMLObject(icon);
			// An icon read without a name is dropped by addIcon.
			addIcon(icon);
		}
	}

	/**
	 * 写出内置以外的图标
	 */
	public void writeXML(XMLPrintWriter writer) {
		Iterator it = iconMap.values().iterator();
		while (it.hasNext()) {
			Icon icon = (Icon) it.next();
			if (!isBuiltIn(icon)) {
				icon.writeXML(writer);
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		IconManager cloned = (IconManager) super.clone();
		// The copy gets its own map, so adding or removing there leaves this manager alone, but
		// the Icon objects in both maps are the same ones.
		cloned.iconMap = new LinkedHashMap(iconMap);
		return cloned;
	}
}
