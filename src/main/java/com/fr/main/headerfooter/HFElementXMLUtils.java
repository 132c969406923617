/*
 * Saves and restores header and footer elements as XML. writeXML records the element's concrete
 * class name, then child tags chosen by the element's type. readXML instantiates that class
 * reflectively and fills it from the child tags that fit its type, so the two methods must agree
 * on tag names. Tags that are unknown, or that don't match the element's type, are skipped.
 */
package com.fr.main.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 页眉页脚元素的XML: &lt;HFElement className="元素类"&gt;, 里面按类型有字体FRFont,
 * 文本Text, 公式FormulaContent, 日期格式DateFormat, 图片IM.
 */
public class HFElementXMLUtils {

	public static final String XML_TAG = "HFElement";

	private HFElementXMLUtils() {
	}

	public static void writeXML(XMLPrintWriter writer, HFElement element) {
		// A null element writes nothing at all, not even an empty tag.
		if (element == null) {
			return;
		}
		// readXML loads the class by this full name, so after a class is renamed or moved, older
		// XML that uses the former name reads back as null.
		writer.startTAG(XML_TAG).attr("className", element.getClass().getName());
		if (element instanceof TextHFElement) {
			TextHFElement text = (TextHFElement) element;
			BaseXMLUtils.writeFRFont(writer, text.getFRFont());
			// A date element stores its pattern instead of its text, and formats other than
			// SimpleDateFormat are not written.
			if (element instanceof DateHFElement) {
				DateFormat format = ((DateHFElement) element).getFormat();
				if (format instanceof SimpleDateFormat) {
					writer.startTAG("DateFormat").textNode(((SimpleDateFormat) format).toPattern()).end();
				}
			} else if (text.getText() != null) {
				writer.startTAG("Text").textNode(text.getText()).end();
			}
			// This is checked separately from the date branch, so a formula element that is not a
			// date element gets both a Text tag and a FormulaContent tag.
			if (element instanceof FormulaHFElement && ((FormulaHFElement) element).getFormulaContent() != null) {
				writer.startTAG("FormulaContent").textNode(((FormulaHFElement) element).getFormulaContent()).end();
			}
		} else if (element instanceof ImageHFElement) {
			BaseXMLUtils.writeImage(writer, ((ImageHFElement) element).getImage());
		}
		writer.end();
	}

	/**
	 * 类名不认识时返回null
	 */
	public static HFElement readXML(XMLableReader reader) {
		String className = reader.getAttrAsString("className", null);
		if (className == null) {
			return null;
		}
		final HFElement element;
		try {
			// The class needs a public no-argument constructor. Any failure here, including a
			// wrong type at the cast, is logged and yields null.
			element = (HFElement) GeneralUtils.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (!reader.isChildNode()) {
					return;
				}
				String tagName = reader.getTagName();
				if (BaseXMLUtils.isFRFontTagName(tagName) && element instanceof TextHFElement) {
					((TextHFElement) element).setFRFont(BaseXMLUtils.readFRFont(reader));
				} else if ("Text".equals(tagName) && element instanceof TextHFElement) {
					// A Text tag without a value sets an empty string rather than null.
					String text = reader.getElementValue();
					((TextHFElement) element).setText(text == null ? "" : text);
				} else if ("FormulaContent".equals(tagName) && element instanceof FormulaHFElement) {
					((FormulaHFElement) element).setFormulaContent(reader.getElementValue());
				} else if ("DateFormat".equals(tagName) && element instanceof DateHFElement) {
					// A missing pattern leaves the element's existing format unchanged.
					String pattern = reader.getElementValue();
					if (pattern != null) {
						((DateHFElement) element).setFormat(new SimpleDateFormat(pattern));
					}
				} else if ("IM".equals(tagName) && element instanceof ImageHFElement) {
					((ImageHFElement) element).setImage(BaseXMLUtils.readImage(reader));
				}
			}
		});
		return element;
	}
}
