/*
 * Turns one XML element into a Java value, choosing the conversion by the element's tag name.
 * Primitives, big numbers and dates are parsed from the element text, arrays and page objects use
 * nested readers, and formula, widget-name and generic XMLable elements are built by reflection.
 * Each branch reads through the shared reader and returns at once, and a tag that matches no
 * branch gives null. The tag names pair with the type() strings of BaseObjectXMLWriterFinder, so a
 * value written there reads back here.
 */
package com.fr.base;

import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.PageCalObj;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Base的Object转换器.
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

	public Object tokenizerObject(XMLableReader reader, boolean formula, String tagName, ThreadLocal holder) {
		// Both null and Primitive.NULL are written under this tag, so a plain null comes back as
		// Primitive.NULL.
		if ("NULL".equals(tagName)) {
			return Primitive.NULL;
		} else if (StringUtils.isBlank(tagName) || "S".equals(tagName) || "String".equals(tagName)) {
			// A blank tag is also read as a string; if reading fails the error is logged and the
			// empty string is returned.
			String s = "";

			try {
				s = StableUtils.readSpecailString(BaseXMLUtils.elementValue(reader));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}

			// A leading '=' turns the text into a Formula only when the caller asks for formulas,
			// and text made only of '=' signs stays a string: "=A1+1" becomes a Formula, while
			// "==" is returned as it is.
			if (formula && s != null && s.startsWith("=")) {
        		if (!s.matches("^[\\=]+$")) {
        			return new Formula(s);
        		}
			}

			return s;
		} else if ("D".equals(tagName) || "Double".equals(tagName)) {
			// Unlike the integer, long and float branches below, a bad number here is logged and
			// read as 0.0 instead of throwing.
			Double d = Double.valueOf(0.0);
			try {
				d = Double.valueOf(BaseXMLUtils.elementValue(reader));
			} catch (NumberFormatException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			return d;
		} else if ("B".equals(tagName) || "Boolean".equals(tagName)) {
			return Boolean.valueOf(BaseXMLUtils.elementValue(reader));
		} else if ("I".equals(tagName) || "Inteter".equals(tagName)) {
			return Integer.valueOf(BaseXMLUtils.elementValue(reader));
		} else if ("L".equals(tagName) || "Long".equals(tagName)) {
			return Long.valueOf(BaseXMLUtils.elementValue(reader));
		} else if ("F".equals(tagName) || "Float".equals(tagName)) {
			return Float.valueOf(BaseXMLUtils.elementValue(reader));
		} else if ("BigInteger".equals(tagName)) {
			return new BigInteger(BaseXMLUtils.elementValue(reader));
		} else if ("BigDecimal".equals(tagName)) {
			return new BigDecimal(BaseXMLUtils.elementValue(reader));
		} else if ("Date".equals(tagName)) {
			return DateUtils.object2Date(BaseXMLUtils.elementValue(reader), true);
		} else if ("FARRAY".equals(tagName)) {
			return reader.readXMLObject(new FArray());
		} else if ("RFormula".equals(tagName)) {
			Object ret = null;
			// The class attribute lets a subclass be stored; a missing attribute, or the short
			// name the writer finder emits, maps back to the default class.
			String className = reader.getAttrAsString("class",  null);
			if (className == null || "RFormula".equals(className)) {
				className = "com.fr.base.ResultFormula";
			}
			// Errors are logged. ret stays null if instantiation failed, but holds the partly read
			// object if reading failed.
			try {
				ret = (XMLable)GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject((XMLable)ret);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return ret;
		} else if ("Formula".equals(tagName)) {
			Object ret = null;
			String className = reader.getAttrAsString("class",  null);
			if (className == null || "Formula".equals(className)) {
				className = "com.fr.base.Formula";
			}
			try {
				ret = (XMLable)GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject((XMLable)ret);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return ret;
		} else if ("WidgetName".equals(tagName)) {
			Object ret = null;
			String className = reader.getAttrAsString("class",  null);
			if (className == null || "WidgetName".equals(className)) {
				className = "com.fr.stable.js.WidgetName";
			}
			try {
				ret = (XMLable)GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject((XMLable)ret);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return ret;
		} else if ("Image".equals(tagName)) {
			// The value lives in a child element: an IM child is read with readImage and an Image
			// child with deprecatedReadImage; with neither, nothing is set.
			XMLObject obj = new XMLObject(null){
				@Override
				public void readXML(XMLableReader tmpReader) {
					if (tmpReader.isChildNode()) {
						if(tmpReader.getTagName().equals("IM")){
							this.obj = BaseXMLUtils.readImage(tmpReader);
						} else if ("Image".equals(tmpReader.getTagName())) {
							this.obj = BaseXMLUtils.deprecatedReadImage(tmpReader);
						}
					}
				}
			};
			reader.readXMLObject(obj);
			return obj.getObject();
		} else if ("Parameter".equals(tagName)) {
			return BaseXMLUtils.readParameter(reader);
		} else if ("Attachment".equals(tagName)) {
			return AttachmentSource.getAttachment(BaseXMLUtils.elementValue(reader));
		} else if ("Attachments".equals(tagName)) {
			// Ids are comma-separated and looked up in order, so "a,b" gives a two-element FArray.
			String[] idArray = BaseXMLUtils.elementValue(reader).split(",");
			FArray array = new FArray();
			for(int i = 0; i < idArray.length; i++) {
				array.add(AttachmentSource.getAttachment(idArray[i]));
			}
			return array;
		} else if ("Encrypt".equals(tagName)) {
			return new Decrypt(BaseXMLUtils.elementValue(reader), "655");
		} else if ("PCOBJ".equals(tagName)) {
			// Only a nested PCOBJ child is read, into a fresh PageCalObj.
			XMLObject obj = new XMLObject(null){
				@Override
				public void readXML(XMLableReader tmpReader) {
					if (tmpReader.isChildNode()) {
						if(tmpReader.getTagName().equals("PCOBJ")){
							this.obj = tmpReader.readXMLObject(new PageCalObj(null));
						}
					}
				}
			};
			reader.readXMLObject(obj);
			return obj.getObject();
		} else if ("XMLable".equals(tagName)) {
			XMLable value = null;
			String className = null;
			// Null is returned when there is no class attribute, when the class does not implement
			// XMLable, or when instantiation fails, which is logged.
			if ((className = reader.getAttrAsString("class", null)) != null) {
				try {
					Class clazz = GeneralUtils.classForName(className);
					if (XMLable.class.isAssignableFrom(clazz)) {
						value = (XMLable) clazz.newInstance();
						reader.readXMLObject(value);
					}
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return value;
		}

		return null;
	}
}
