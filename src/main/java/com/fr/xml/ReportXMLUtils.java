package com.fr.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.BaseObjectXMLWriterFinder;
import com.fr.base.ConfigManager;
import com.fr.base.parameter.ParameterUI;
import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.List;

/**
 * Reading the parts of report templates, and the object readers and writers that the report
 * engine puts in BaseXMLUtils when it starts.
 */
public class ReportXMLUtils {

	private ReportXMLUtils() {
	}

	/**
	 * Reads the FloatElement children of the FloatElementList element the reader stands on into
	 * the list, in file order.
	 */
	public static void readFloatElementList(XMLableReader reader, final List list, ElementCase elementCase) {
		// Only FloatElement children are read. Any other child is skipped.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && FloatElement.XML_TAG.equals(reader.getTagName())) {
					FloatElement element = new FloatElement();
					reader.readXMLObject(element);
					list.add(element);
				}
			}
		});
	}

	/**
	 * Reads the Highlight element the reader stands on, of the class it names.
	 */
	public static Highlight readHighlight(XMLableReader reader) {
		// The element names the class to create. The cast throws if that class is not a Highlight.
		return (Highlight) GeneralXMLTools.readXMLable(reader);
	}

	public static HighlightAction readHighlightAction(XMLableReader reader) {
		return (HighlightAction) GeneralXMLTools.readXMLable(reader);
	}

	public static ParameterUI readParameterUI(XMLableReader reader) {
		return (ParameterUI) GeneralXMLTools.readXMLable(reader);
	}

	public static Present readPresent(XMLableReader reader) {
		return (Present) GeneralXMLTools.readXMLable(reader);
	}

	/**
	 * Reads the report's values besides the base ones: a ReportWebAttr (the server's web
	 * settings, handed over to the ConfigManager that the holder carries).
	 */
	public static class ReportObjectTokenizer extends BaseObjectTokenizer {

		/**
		 * Reads a ReportWebAttr and returns it. The global attribute is set only when the holder
		 * carries a ConfigManager; with a null holder, or any other value, the attribute is just
		 * returned.
		 */
		public Object tokenizerObject(XMLableReader reader, boolean formula, String tagName, ThreadLocal holder) {
			if ("ReportWebAttr".equals(tagName)) {
				ReportWebAttr attr = new ReportWebAttr();
				reader.readXMLObject(attr);
				Object owner = holder == null ? null : holder.get();
				if (owner instanceof ConfigManager) {
					((ConfigManager) owner).putGlobalAttribute(ReportWebAttr.class, attr);
				}
				return attr;
			}
			// Every other tag is read by the base tokenizer.
			return super.tokenizerObject(reader, formula, tagName, holder);
		}
	}

	/**
	 * Writes the report's values besides the base ones: any other object that writes itself
	 * goes as an "XMLable" of its class, which the base tokenizer reads back.
	 */
	public static class ReportObjectXMLWriterFinder extends BaseObjectXMLWriterFinder {

		public ObjectXMLWriter as(Object ob) {
			ObjectXMLWriter writer = super.as(ob);
			// Only the base finder's string fallback is replaced. Objects that the base finder
			// already has a writer for keep that writer, even when they are XMLable.
			if (writer instanceof BaseObjectXMLWriterFinder.ElseAsString && ob instanceof XMLable) {
				return new XMLABLE((XMLable) ob);
			}
			return writer;
		}
	}

	private static class XMLABLE extends XML {
		XMLABLE(XMLable xml) {
			this.xml = xml;
		}

		public String type() {
			// This type name is what the base tokenizer reads back as an XMLable.
			return "XMLable";
		}

		public String className() {
			// Stores the runtime class name, so reading it back needs that class to be loadable.
			return this.xml.getClass().getName();
		}
	}
}
