package com.fr.base;

import com.fr.data.SubmitJob;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading and writing the values of templates and settings: any object in an "O" element, and
 * the parameters, styles, fonts, backgrounds, formats, images and bytes.
 */
public class BaseXMLUtils extends StableXMLUtils {

	/**
	 * Reads the value of an object element by its type; the started modules put theirs here.
	 */
	public static ObjectTokenizer Object_Tokenizer = new BaseObjectTokenizer();

	/**
	 * Finds how a value is written in an object element; the started modules put theirs here.
	 */
	public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();

	private BaseXMLUtils() {
	}

	/**
	 * The text of the element, "" when it has none.
	 */
	public static String elementValue(XMLableReader reader) {
		String value = reader.getElementValue();
		return value == null ? "" : value;
	}

	/**
	 * Writes the value as an "O" element: its type in "t" (none for text), its class where the
	 * type needs one, and its content.
	 */
	public static void writeObject(XMLPrintWriter writer, Object value) {
		// The finder chooses the writer from the value's type. Its type() must match what the
		// tokenizer expects in "t", or the value reads back as another kind.
		ObjectXMLWriter objectWriter = Object_XML_Writer_Finder.as(value);
		writer.startTAG("O");
		if (objectWriter.type() != null) {
			writer.attr("t", objectWriter.type());
		}
		if (objectWriter.className() != null) {
			writer.attr("class", objectWriter.className());
		}
		objectWriter.writeXML(writer);
		writer.end();
	}

	public static Object readObject(XMLableReader reader) {
		return readObject(reader, false);
	}

	/**
	 * Reads the value of the object element the reader stands on.
	 *
	 * @param formula whether a text beginning with "=" is read as a formula
	 */
	public static Object readObject(XMLableReader reader, boolean formula) {
		// An absent "t" attribute reaches the tokenizer as null, which is how text values are
		// written.
		return Object_Tokenizer.tokenizerObject(reader, formula, reader.getAttrAsString("t", null), null);
	}

	/**
	 * Reads the Parameter element the reader stands on.
	 */
	public static Parameter readParameter(XMLableReader reader) {
		Parameter parameter = new Parameter();
		reader.readXMLObject(parameter);
		return parameter;
	}

	/**
	 * Reads the Parameter children of the Parameters element the reader stands on.
	 */
	public static Parameter[] readParameters(XMLableReader reader) {
		final List list = new ArrayList();
		// The callback runs for the element's attributes and for each child. Only Parameter
		// children are kept, and anything else is skipped.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
					list.add(readParameter(reader));
				}
			}
		});
		// With no Parameter children the result is an empty array, not null.
		return (Parameter[]) list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Writes a Background element naming the class of the background, which fills it; nothing
	 * for null.
	 */
	public static void writeBackground(XMLPrintWriter writer, Background background) {
		if (background == null) {
			return;
		}
		// The class name goes in the start tag, so the reader can make the object before the
		// background reads its own content.
		writer.startTAG("Background").attr("class", background.getClass().getName());
		background.writeXML(writer);
		writer.end();
	}

	/**
	 * Reads the Background element the reader stands on; null when it names no class that
	 * can be made.
	 */
	public static Background readBackground(XMLableReader reader) {
		return (Background) GeneralXMLTools.readXMLable(reader);
	}

	public static boolean isFRFontTagName(String tagName) {
		// Both tag names are read, but writeFRFont writes only "FRFont".
		return "FRFont".equals(tagName) || "Font".equals(tagName);
	}

	public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
		if (font == null) {
			return;
		}
		// The float size is widened to double, so a fractional size such as 10.5 survives.
		writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
				.attr("size", (double) font.getSize2D());
		// Without a foreground the attribute is left out, and readFRFont takes the default font's
		// foreground.
		if (font.getForeground() != null) {
			writer.attr("foreground", font.getForeground().getRGB());
		}
		writer.attr("underline", font.getUnderline());
		// The four flags are written only when true, and readFRFont reads an absent one as false.
		if (font.isStrikethrough()) {
			writer.attr("isStrikethrough", true);
		}
		if (font.isShadow()) {
			writer.attr("isShadow", true);
		}
		if (font.isSuperscript()) {
			writer.attr("isSuperscript", true);
		}
		if (font.isSubscript()) {
			writer.attr("isSubscript", true);
		}
		writer.end();
	}

	/**
	 * Reads the font element the reader stands on; absent attributes take the default font's.
	 */
	public static FRFont readFRFont(XMLableReader reader) {
		FRFont def = FRFont.getInstance();
		return FRFont.getInstance(reader.getAttrAsString("name", def.getName()),
				reader.getAttrAsInt("style", def.getStyle()),
				reader.getAttrAsFloat("size", def.getSize2D()),
				reader.getAttrAsColor("foreground", def.getForeground()),
				reader.getAttrAsInt("underline", def.getUnderline()),
				reader.getAttrAsBoolean("isStrikethrough", false),
				reader.getAttrAsBoolean("isShadow", false),
				reader.getAttrAsBoolean("isSuperscript", false),
				reader.getAttrAsBoolean("isSubscript", false));
	}

	/**
	 * Writes a Format element: the class of the format and, for number and date formats, its
	 * pattern.
	 */
	public static void writeFormat(XMLPrintWriter writer, Format format) {
		if (format == null) {
			return;
		}
		// Formats other than DecimalFormat and SimpleDateFormat keep only their class. readFormat
		// makes them again through their no-argument constructor.
		writer.startTAG("Format").attr("class", format.getClass().getName());
		if (format instanceof DecimalFormat) {
			writer.attr("pattern", ((DecimalFormat) format).toPattern());
		} else if (format instanceof SimpleDateFormat) {
			writer.attr("pattern", ((SimpleDateFormat) format).toPattern());
		}
		writer.end();
	}

	/**
	 * Reads the Format element the reader stands on; null when its class cannot be made.
	 */
	public static Format readFormat(XMLableReader reader) {
		String className = reader.getAttrAsString("class", null);
		String pattern = reader.getAttrAsString("pattern", null);
		if (className == null) {
			return null;
		}
		// TextFormat comes from getInstance(), so no new object is made for it.
		if (TextFormat.class.getName().equals(className)) {
			return TextFormat.getInstance();
		}
		try {
			// The class needs an accessible no-argument constructor. Any failure, including a
			// class that is not a Format, is logged and gives null.
			Format format = (Format) GeneralUtils.classForName(className).newInstance();
			// A pattern is applied only to these two kinds, and without one the format keeps its
			// constructor's pattern.
			if (pattern != null && format instanceof DecimalFormat) {
				((DecimalFormat) format).applyPattern(pattern);
			} else if (pattern != null && format instanceof SimpleDateFormat) {
				((SimpleDateFormat) format).applyPattern(pattern);
			}
			return format;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Writes a Style element with the style's alignment, text and spacing settings, its border
	 * and its font, background and format.
	 */
	public static void writeStyle(XMLPrintWriter writer, Style style) {
		if (style == null) {
			return;
		}
		// Attributes belong to the start tag, so they are all written before any child element.
		writer.startTAG("Style")
				.attr("horizontal_alignment", style.getHorizontalAlignment())
				.attr("vertical_alignment", style.getVerticalAlignment())
				.attr("textStyle", style.getTextStyle())
				.attr("verticalText", style.getVerticalText())
				.attr("textDirection", style.getTextDirection())
				.attr("rotation", style.getRotation())
				.attr("imageLayout", style.getImageLayout())
				.attr("paddingLeft", style.getPaddingLeft())
				.attr("paddingRight", style.getPaddingRight())
				.attr("lineSpacing", style.getLineSpacing())
				.attr("spacingBefore", style.getSpacingBefore())
				.attr("spacingAfter", style.getSpacingAfter());
		// Each of these three writes nothing for null, and readFullStyle then keeps the default
		// style's value.
		writeFRFont(writer, style.getFRFont());
		writeBackground(writer, style.getBackground());
		writeFormat(writer, style.getFormat());
		// Border is always written with all four sides, even when they match the default.
		writer.startTAG("Border");
		writeBorder(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
		writeBorder(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
		writeBorder(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
		writeBorder(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
		// The first end closes Border, and the second closes Style.
		writer.end();
		writer.end();
	}

	private static void writeBorder(XMLPrintWriter writer, String tag, int line, Color color) {
		// Without a color the attribute is left out, and readBorder keeps the style's current
		// color for that side.
		writer.startTAG(tag).attr("style", line);
		if (color != null) {
			writer.attr("color", color.getRGB());
		}
		writer.end();
	}

	/**
	 * Reads the Style element the reader stands on; what it does not hold keeps the default
	 * style's.
	 */
	public static Style readFullStyle(XMLableReader reader) {
		// Every derive call gives the style to keep. The one-element array lets the callback
		// replace it, since it cannot assign a local variable.
		final Style[] holder = new Style[]{Style.getInstance()};
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				Style style = holder[0];
				if (reader.isAttr()) {
					// An absent attribute passes the current value on, so that setting is
					// unchanged.
					style = style.deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", style.getHorizontalAlignment()))
							.deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", style.getVerticalAlignment()))
							.deriveTextStyle(reader.getAttrAsInt("textStyle", style.getTextStyle()))
							.deriveVerticalText(reader.getAttrAsInt("verticalText", style.getVerticalText()))
							.deriveTextDirection(reader.getAttrAsInt("textDirection", style.getTextDirection()))
							.deriveRotation(reader.getAttrAsInt("rotation", style.getRotation()))
							.deriveImageLayout(reader.getAttrAsInt("imageLayout", style.getImageLayout()))
							.derivePadding(reader.getAttrAsInt("paddingLeft", style.getPaddingLeft()),
									reader.getAttrAsInt("paddingRight", style.getPaddingRight()))
							.deriveLineSpacing(reader.getAttrAsInt("lineSpacing", style.getLineSpacing()))
							.deriveSpacingBefore(reader.getAttrAsInt("spacingBefore", style.getSpacingBefore()))
							.deriveSpacingAfter(reader.getAttrAsInt("spacingAfter", style.getSpacingAfter()));
				} else if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if (isFRFontTagName(tagName)) {
						// When several font children appear, the last one read wins.
						style = style.deriveFRFont(readFRFont(reader));
					} else if ("Background".equals(tagName)) {
						style = style.deriveBackground(readBackground(reader));
					} else if ("Format".equals(tagName)) {
						style = style.deriveFormat(readFormat(reader));
					} else if ("Border".equals(tagName)) {
						style = readBorder(reader, style);
					}
				}
				holder[0] = style;
			}
		});
		return holder[0];
	}

	private static Style readBorder(XMLableReader reader, Style style) {
		final Style[] holder = new Style[]{style};
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				// The Border element's own attributes are ignored, and only its side children
				// count.
				if (!reader.isChildNode()) {
					return;
				}
				Style s = holder[0];
				String tagName = reader.getTagName();
				if ("Top".equals(tagName)) {
					// A missing style or color keeps the side's current value.
					s = s.deriveBorderTop(reader.getAttrAsInt("style", s.getBorderTop()), reader.getAttrAsColor("color", s.getBorderTopColor()));
				} else if ("Bottom".equals(tagName)) {
					s = s.deriveBorderBottom(reader.getAttrAsInt("style", s.getBorderBottom()), reader.getAttrAsColor("color", s.getBorderBottomColor()));
				} else if ("Left".equals(tagName)) {
					s = s.deriveBorderLeft(reader.getAttrAsInt("style", s.getBorderLeft()), reader.getAttrAsColor("color", s.getBorderLeftColor()));
				} else if ("Right".equals(tagName)) {
					s = s.deriveBorderRight(reader.getAttrAsInt("style", s.getBorderRight()), reader.getAttrAsColor("color", s.getBorderRightColor()));
				}
				holder[0] = s;
			}
		});
		return holder[0];
	}

	/**
	 * Writes the bytes, Base64 encoded, as the text of the current element.
	 */
	public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
		// Null writes no text, and readByteArray then gives an empty array. Null and empty both
		// come back empty.
		if (bytes != null) {
			writer.textNode(Base64.encode(bytes));
		}
	}

	/**
	 * The bytes written by writeByteArray in the element the reader stands on; none when it
	 * has no text.
	 */
	public static byte[] readByteArray(XMLableReader reader) {
		String text = reader.getElementValue();
		return text == null ? new byte[0] : Base64.decode(text);
	}

	/**
	 * The image as PNG, Base64 encoded, in ASCII bytes; null for null.
	 */
	public static byte[] imageEncode(Image image) {
		String text = Base64.encode(image, "png");
		// Base64 text is ASCII, so the platform charset of getBytes does not change the bytes.
		return text == null ? null : text.getBytes();
	}

	/**
	 * The image of bytes made by imageEncode; null when they hold no image.
	 */
	public static Image imageDecode(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// ImageIO.read gives null when no reader knows the data. Decoding and reading errors
			// are logged and also give null.
			return ImageIO.read(new ByteArrayInputStream(Base64.decode(new String(data))));
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The image of the older form: the width, the height and the Base64 encoded ARGB values of
	 * its pixels row by row, four bytes to a pixel.
	 */
	public static Image deprecatedDecodeImage(int width, int height, byte[] data) {
		byte[] pixels = Base64.decode(new String(data));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// The loop stops at whichever ends first, the pixel count or the whole four-byte groups.
		// Width 2 and height 2 need 16 bytes, and 10 bytes set only pixels 0 and 1. The rest stay
		// transparent.
		for (int i = 0; i < width * height && i * 4 + 3 < pixels.length; i++) {
			// Each byte is masked with 0xFF, so its sign is not extended into the higher bytes.
			// The first byte is alpha.
			int argb = ((pixels[i * 4] & 0xFF) << 24) | ((pixels[i * 4 + 1] & 0xFF) << 16)
					| ((pixels[i * 4 + 2] & 0xFF) << 8) | (pixels[i * 4 + 3] & 0xFF);
			// Pixel i is at column i % width and row i / width. Pixel 5 of a width-3 image is at x
			// 2, y 1.
			image.setRGB(i % width, i / width, argb);
		}
		return image;
	}

	/**
	 * Writes an IM element holding the image; nothing for null.
	 */
	public static void writeImage(XMLPrintWriter writer, Image image) {
		byte[] data = imageEncode(image);
		if (data != null) {
			writer.startTAG("IM").textNode(new String(data)).end();
		}
	}

	/**
	 * Reads the IM element the reader stands on.
	 */
	public static Image readImage(XMLableReader reader) {
		String text = reader.getElementValue();
		// An IM element without text gives null.
		return text == null ? null : imageDecode(text.getBytes());
	}

	/**
	 * Reads an Image element of the older form: width and height attributes and the pixels as
	 * deprecatedDecodeImage takes them.
	 */
	public static Image deprecatedReadImage(XMLableReader reader) {
		int width = reader.getAttrAsInt("width", 0);
		int height = reader.getAttrAsInt("height", 0);
		String text = reader.getElementValue();
		// Width and height default to 0, so a missing one gives null.
		if (text == null || width <= 0 || height <= 0) {
			return null;
		}
		return deprecatedDecodeImage(width, height, text.getBytes());
	}

	/**
	 * Writes a ColumnRow element with the column and row of the cell.
	 */
	public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
		writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
	}

	/**
	 * Reads the DMLConfig element the reader stands on, of the class it names.
	 */
	public static DMLConfig readDMLConfig(XMLableReader reader) {
		// A named class of another kind makes the cast throw ClassCastException.
		return (DMLConfig) GeneralXMLTools.readXMLable(reader);
	}

	/**
	 * Reads the SubmitJob element the reader stands on, of the class it names.
	 */
	public static SubmitJob readSubmitJob(XMLableReader reader) {
		return (SubmitJob) GeneralXMLTools.readXMLable(reader);
	}

	/**
	 * Reads a whole file with the file reader and closes the stream; when the file does not
	 * read, the file reader's errorHandler gives the result.
	 */
	public static Object readXMLFile(InputStream in, XMLFileReader fileReader) {
		try {
			XMLableReader reader = XMLableReader.createXMLableReader(in);
			// When no reader can be made, the errorHandler's value is the result.
			return reader == null ? fileReader.errorHandler() : fileReader.readFileContent(reader);
		} catch (Exception e) {
			// Failures inside readFileContent are logged here too, and the errorHandler gives the
			// result.
			FRLogger.getLogger().error(e.getMessage(), e);
			return fileReader.errorHandler();
		} finally {
			try {
				// The stream is closed on every path. A failure to close is ignored, since the
				// result is already decided.
				in.close();
			} catch (Exception e) {
				// nothing more to do with the stream
			}
		}
	}

	/**
	 * Writes the object as a whole XML file in UTF-8 and closes the stream.
	 */
	public static void writeXMLFile(OutputStream out, XMLWriter xmlWriter) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		xmlWriter.writeXML(writer);
		// Closing the writer flushes the text and closes the stream.
		writer.close();
	}
}
