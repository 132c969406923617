/*
 * Picks an ObjectXMLWriter for a value by its runtime type. Each writer gives the tag through
 * type() and the body through writeXML, and the tags are the ones BaseObjectTokenizer dispatches
 * on when reading back. Simple values are written as toString text, dates as epoch milliseconds
 * and images through BaseXMLUtils. Formulas, parameters and arrays go through the XML base class.
 * A value of no listed type falls to ElseAsString.
 */
package com.fr.base;

import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.js.WidgetName;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Base的Object转换器
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {
	public BaseObjectXMLWriterFinder() {
	}

	public ObjectXMLWriter as(Object ob) {
		// null and Primitive.NULL share one writer, so both read back as Primitive.NULL.
		if (ob == null || ob == Primitive.NULL) {
			return new NULL();
		}
		// The first matching instanceof test wins, so reordering branches can change the tag a
		// value is written under.
		if (ob instanceof Boolean) {
			return new BOOLEAN((Boolean)ob);
		} else if (ob instanceof Integer) {
			return new INTEGER((Integer)ob);
		} else if (ob instanceof Long) {
			return new LONG((Long)ob);
		} else if (ob instanceof Double) {
			return new DOUBLE((Double)ob);
		} else if (ob instanceof Float) {
			return new FLOAT((Float)ob);
		} else if (ob instanceof BigInteger) {
			return new BIGI((BigInteger)ob);
		} else if (ob instanceof BigDecimal) {
			return new BIGD((BigDecimal)ob);
		} else if(ob instanceof Date) {
			return new DATE((Date) ob);
		} else if (ob instanceof Image) {
			return new IMAGE((Image)ob);
		} else if (ob instanceof FArray) {
			return new FARRAYXML((FArray)ob);
		} else if (ob instanceof ResultFormula) {
			return new RESULTFORMULA((ResultFormula) ob);
		} else if (ob instanceof Formula) {
			return new FORMULA((Formula) ob);
		} else if (ob instanceof Parameter) {
			return new PARA((Parameter) ob);
		}else if (ob instanceof WidgetName) {
			return new WIDGETNAME((WidgetName) ob);
		}
		return new ElseAsString(ob);
	}
	
	private static class NULL extends ObjectXMLWriter {
		public String type () {
			return "NULL";
		}
	}
	
	/**
	 * Writes the held value as a text node, and subclasses only set ob and name a tag: a Double
	 * 1.5 is written as "1.5" under D and read back with Double.valueOf.
	 */
	public static abstract class ToString extends ObjectXMLWriter {
		protected Object ob;
		public void writeXML(XMLPrintWriter writer) {
			writer.textNode(ob.toString());
		}
	}
	
	private static class BOOLEAN extends ToString {
		BOOLEAN(Boolean ob) {
			this.ob = ob;
		}
		public String type () {
			return "B";
		}
	}
	
	private static class INTEGER extends ToString {
		INTEGER(Integer ob) {
			this.ob = ob;
		}
		public String type () {
			return "I";
		}
	}
	
	private static class LONG extends ToString {
		LONG(Long ob) {
			this.ob = ob;
		}
		public String type () {
			return "L";
		}
	}
	
	private static class DOUBLE extends ToString {
		DOUBLE(Double ob) {
			this.ob = ob;
		}
		public String type () {
			return "D";
		}
	}
	
	private static class FLOAT extends ToString {
		FLOAT(Float ob) {
			this.ob = ob;
		}
		public String type () {
			return "F";
		}
	}
	
	private static class BIGI extends ToString {
		BIGI(BigInteger ob) {
			this.ob = ob;
		}
		public String type () {
			return "BigInteger";
		}
	}
	
	private static class BIGD extends ToString {
		BIGD(BigDecimal ob) {
			this.ob = ob;
		}
		public String type () {
			return "BigDecimal";
		}
	}
	
	private static class PARA extends XML {
		PARA(Parameter xml) {
			super.xml = xml;
		}
		
		public String type () {
			return "Parameter";
		}
	}
	
	private static class RESULTFORMULA extends XML {
		RESULTFORMULA(ResultFormula xml) {
			super.xml = xml;
		}
		
		public String type () {
			return "RFormula";
		}
		
		/**
		 * A class whose name ends in .ResultFormula is written as the short name RFormula, which
		 * the tokenizer maps back to com.fr.base.ResultFormula. Any other subclass keeps its full
		 * name so reflection can instantiate it.
		 */
		public String className() {
			String clazz = xml.getClass().getName();
			if (clazz.endsWith(".ResultFormula")) {
				clazz = "RFormula";
			}
			return clazz;
		}
	}
	
	private static class FORMULA extends XML {
		FORMULA(Formula xml) {
			super.xml = xml;
		}
		
		public String type () {
			return "Formula";
		}
		
		/**
		 * Same shortening as RFormula: com.fr.base.Formula is written as Formula, while a subclass
		 * with another simple name keeps its full name.
		 */
		public String className() {
			String clazz = xml.getClass().getName();
			if (clazz.endsWith(".Formula")) {
				clazz = "Formula";
			}
			return clazz;
		}
	}
	
	private static class WIDGETNAME extends XML {
		public WIDGETNAME(WidgetName xml) {
			super.xml = xml;
		}
		
		public String type() {
			return "WidgetName";
		}
		
		public String className() {
			String clazz = xml.getClass().getName();
			if (clazz.endsWith(".WidgetName")) {
				clazz = "WidgetName";
			}
			return clazz;
		}
	}
	
	private static class FARRAYXML extends XML {
		public FARRAYXML(FArray xml){
			super.xml = xml;
		}
		
		public String type () {
			return "FARRAY";
		}
	}
	
	private static class IMAGE extends ObjectXMLWriter {
		IMAGE(Image im) {
			this.im = im;
		}
		
		private Image im;
		
		public String type () {
			return "Image";
		}
		
		public void writeXML(XMLPrintWriter writer) {
			BaseXMLUtils.writeImage(writer, im);
		}
	}
	
	private static class DATE extends ObjectXMLWriter {
		DATE(Date d) {
			this.d = d;
		}

		private Date d;

		public String type () {
			return "Date";
		}

		public void writeXML(XMLPrintWriter writer) {
			// Stored as milliseconds since the epoch from Date.getTime, not as formatted text.
			writer.textNode(String.valueOf(d.getTime()));
		}
	}
		
	/**
	 * Fallback for any other value: converts it with Utils.objectToString and escapes it with
	 * StableUtils.writeSpecialString. It gives no type() of its own.
	 */
	public static class ElseAsString extends ObjectXMLWriter {
		private Object ob;
		
		public ElseAsString(Object ob) {
			this.ob = ob;
		}
		
		public void writeXML(XMLPrintWriter writer) {
			writer.textNode(StableUtils.writeSpecialString(Utils.objectToString(ob)));
		}
	}
}
