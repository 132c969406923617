/*
 * Turns cell values into display text and numbers, and reads streams, readers and database large
 * objects fully into bytes or text. objectToString is the central converter: numbers go through
 * convertNumberStringToString, which prints a plain decimal through BigDecimal, and Clobs go
 * through clob2String and reader2String. objectToNumber runs the other way, through objectToString
 * and string2Number. resolveOtherValue prepares binary database values for a cell, as images or as
 * registered download attachments. The readers log read errors and return what was read so far.
 */
package com.fr.base;

import com.fr.cache.Attachment;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.data.core.db.handler.ClobDelegate;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import javax.imageio.ImageIO;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Conversions between values and their text, and stream helpers.
 */
public class Utils {
	/**
	 * Accepts an optional sign, then digits with an optional point ("3", "3.", "3.5") or a leading
	 * point (".5"), then an optional exponent. Spaces inside and thousands separators are not
	 * allowed, so "1,000" fails.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	private static final Pattern EMBEDDED_PARAMETER = Pattern.compile("[?&](reportlet|formlet)=", Pattern.CASE_INSENSITIVE);
	private static final int BUFFER_SIZE = 8192;

	private Utils() {
	}

	// ------------------------------------------------------------ text of values

	/**
	 * 值的文本: null为空字符串, 数字去掉无用的小数位(3.0为"3"), 日期为yyyy-MM-dd HH:mm:ss
	 * (java.sql.Date为yyyy-MM-dd, Time为HH:mm:ss), Clob为其内容.
	 */
	public static String objectToString(Object value) {
		// Primitive.NULL is treated like null here, in objectToNumber and in isNull.
		if (value == null || value == Primitive.NULL) {
			return StringUtils.EMPTY;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number) {
			return convertNumberStringToString((Number) value);
		}
		// java.sql.Date and Time are subclasses of Date, so they must be tested before the general
		// Date case, or they would get the full date-time pattern.
		if (value instanceof java.sql.Date) {
			// A new SimpleDateFormat is made on each call because one instance must not be shared
			// between threads. Each uses the default time zone.
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof java.sql.Time) {
			return new SimpleDateFormat("HH:mm:ss").format((Date) value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof Clob) {
			return clob2String((Clob) value);
		}
		// A char array's toString gives an identity string, so its characters are used instead.
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		// Every other type, Boolean included, uses its own toString.
		return value.toString();
	}

	/**
	 * 数字的文本, 不用科学计数法, 整数没有小数位: 5.0为"5", 0.1f为"0.1"
	 */
	public static String convertNumberStringToString(Number number) {
		if (number == null) {
			return StringUtils.EMPTY;
		}
		// Integral types already print with no point and no exponent.
		if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte
				|| number instanceof java.math.BigInteger) {
			return number.toString();
		}
		if (number instanceof Float && !((Float) number).isNaN() && !((Float) number).isInfinite()) {
			// Float的十进制文本, 免得0.1f变成0.10000000149011612
			return plain(new BigDecimal(number.toString()));
		}
		if (number instanceof BigDecimal) {
			return plain((BigDecimal) number);
		}
		// A Float that is NaN or infinite also arrives here. It prints as "NaN" or "Infinity",
		// because BigDecimal cannot hold those values.
		double d = number.doubleValue();
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		// Double.toString gives the shortest decimal that reads back as the same double, so 0.1
		// gives "0.1". plain then removes the exponent, so 1.0E10 gives "10000000000".
		return plain(new BigDecimal(Double.toString(d)));
	}

	/**
	 * @param excelPrecision 为true时按Excel的15位有效数字取舍, 0.1+0.2为"0.3"
	 */
	public static String convertNumberStringToString(Double number, boolean excelPrecision) {
		if (number == null) {
			return StringUtils.EMPTY;
		}
		double d = number.doubleValue();
		if (!excelPrecision || Double.isNaN(d) || Double.isInfinite(d)) {
			return convertNumberStringToString(number);
		}
		// new BigDecimal(d) holds the exact binary value. For 0.1+0.2 that is
		// 0.3000000000000000444..., which rounds to 15 significant digits as 0.300000000000000 and
		// is then stripped to "0.3".
		return plain(new BigDecimal(d).round(new MathContext(15)));
	}

	/**
	 * Zero of any scale gives "0": for -0.0, Double.toString gives "-0.0", whose BigDecimal has
	 * signum 0.
	 */
	private static String plain(BigDecimal bd) {
		if (bd.signum() == 0) {
			return "0";
		}
		// toPlainString keeps the result out of exponent form even after stripping: 1000.0 strips
		// to 1E+3 and prints as "1000".
		return bd.stripTrailingZeros().toPlainString();
	}

	public static String doubleToString(double d) {
		return convertNumberStringToString(new Double(d));
	}

	/**
	 * 文本转为数字: 整数为Integer(超出时Long), 其余为Double; 不是数字时为null
	 */
	public static Number string2Number(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.length() == 0 || !NUMBER.matcher(s).matches()) {
			return null;
		}
		// Text without a point or an exponent is an integer. It is kept as an Integer when it fits
		// and as a Long otherwise: "+5" gives Integer 5 and "3000000000" gives a Long.
		if (s.indexOf('.') == -1 && s.indexOf('e') == -1 && s.indexOf('E') == -1) {
			try {
				long l = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return new Integer((int) l);
				}
				return new Long(l);
			} catch (NumberFormatException e) {
				// 超出long的整数按Double
			}
		}
		// Decimals, exponents and integers beyond the long range all become a Double: "1e3" gives
		// 1000.0, and "99999999999999999999" gives 1.0E20.
		return new Double(Double.parseDouble(s));
	}

	/**
	 * 值转为数字: 数字不变, 布尔为1或0, 日期为毫秒数, 其余按文本转换.
	 *
	 * @param returnNull 转不了时: true为null, false时null值为0, 不是数字的文本抛出NumberFormatException
	 */
	public static Number objectToNumber(Object value, boolean returnNull) {
		// A Number is returned as the same object, with no conversion.
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		}
		if (value instanceof Date) {
			return new Long(((Date) value).getTime());
		}
		// The instanceof tests above are all false for null, so null reaches this branch. With
		// returnNull false it becomes 0.
		if (value == null || value == Primitive.NULL) {
			return returnNull ? null : new Integer(0);
		}
		// Any other value goes through its text, so the String "12" gives Integer 12 and a Clob
		// holding "2.5" gives 2.5. Text that is not a number gives null, or with returnNull false
		// a NumberFormatException carrying that text.
		Number number = string2Number(objectToString(value));
		if (number == null && !returnNull) {
			throw new NumberFormatException(objectToString(value));
		}
		return number;
	}

	/**
	 * @return null, Primitive.NULL或空字符串
	 */
	public static boolean isNull(Object value) {
		// Text made only of whitespace does not count: " " gives false.
		return value == null || value == Primitive.NULL || (value instanceof String && ((String) value).length() == 0);
	}

	/**
	 * @return 非空且只由数字组成
	 */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// There is no sign and no point, so "-1" and "1.5" give false. Character.isDigit also
			// accepts digits from other scripts.
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return 地址是否带着reportlet或formlet参数, 即嵌入的是本服务器的模板
	 */
	public static boolean isEmbeddedParameter(String url) {
		// The name must come right after ? or &, in any case, followed by "=". "view?ReportLet=a"
		// matches, but "view?myreportlet=a" does not.
		return url != null && EMBEDDED_PARAMETER.matcher(url).find();
	}

	// ------------------------------------------------------------ replace

	/**
	 * 把所有的oldStr换为newStr(不是正则表达式)
	 */
	public static String replace(String text, String oldStr, String newStr) {
		// An empty oldStr is returned unchanged because indexOf would find it again at the same
		// position and the loop would never move forward.
		if (text == null || StringUtils.isEmpty(oldStr)) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int index;
		// The search resumes after each replaced match, so matches never overlap and the inserted
		// text is not searched again: replacing "aa" with "a" in "aaaa" gives "aa".
		while ((index = text.indexOf(oldStr, from)) != -1) {
			sb.append(text, from, index).append(newStr);
			from = index + oldStr.length();
		}
		return sb.append(text.substring(from)).toString();
	}

	public static String replaceAllString(String text, String oldStr, String newStr) {
		return replace(text, oldStr, newStr);
	}

	/**
	 * 依次把oldStrs[i]换为newStrs[i]
	 */
	public static String replaceAllString(String text, String[] oldStrs, String[] newStrs) {
		// Each pair works on the result of the earlier pairs, so a later pair also sees text an
		// earlier one inserted. Entries past the end of the shorter array are ignored.
		for (int i = 0; oldStrs != null && i < oldStrs.length && i < newStrs.length; i++) {
			text = replace(text, oldStrs[i], newStrs[i]);
		}
		return text;
	}

	// ------------------------------------------------------------ formulas

	/**
	 * 值是公式时用计算器算出它的结果
	 */
	public static void dealFormulaValue(Object value, Calculator calculator) {
		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			try {
				// The result is stored on the formula itself. If evaluation throws, the error is
				// only logged and setResult is not called.
				formula.setResult(calculator.eval(formula.getContent()));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 值是公式时把它引用的其他块加到list中, 决定块的计算顺序
	 */
	public static void dealBuidExecuteSequence(Object value, List list, Calculator calculator) {
		if (value instanceof Formula) {
			try {
				// Parse or traversal errors are logged and not rethrown.
				calculator.parse(((Formula) value).getContent()).trav4HuntBIL(list);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	// ------------------------------------------------------------ other values

	/**
	 * 单元格显示前处理数据库的大对象: 二进制按图片显示时读成图片(读不出时为原值),
	 * Clob为文本.
	 */
	public static Object resolveOtherValue(Object value, boolean showAsImage) {
		byte[] bytes = null;
		// Clob and ClobDelegate become text whatever showAsImage says. The binary kinds only
		// gather bytes here.
		if (value instanceof Clob) {
			return clob2String((Clob) value);
		} else if (value instanceof ClobDelegate) {
			return value.toString();
		} else if (value instanceof BinaryObject) {
			bytes = ((BinaryObject) value).getBytes();
		} else if (value instanceof BlobDelegate) {
			bytes = ((BlobDelegate) value).getBytes();
		} else if (value instanceof byte[]) {
			bytes = (byte[]) value;
		} else if (value instanceof Blob) {
			try {
				// A Blob's stream is read whole. If the Blob cannot give a stream, the original
				// value is returned.
				bytes = inputStream2Bytes(((Blob) value).getBinaryStream());
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return value;
			}
		}
		// Values that are not binary, and binary values not shown as images, pass through
		// unchanged.
		if (bytes == null || !showAsImage) {
			return value;
		}
		try {
			// ImageIO.read returns null when no installed reader knows the bytes, so bytes that
			// are not an image keep the original value rather than becoming null.
			java.awt.Image image = ImageIO.read(new ByteArrayInputStream(bytes));
			return image == null ? value : image;
		} catch (IOException e) {
			return value;
		}
	}

	/**
	 * @param showAsDownload 二进制作为下载的附件显示
	 * @param fileName       附件的文件名
	 */
	public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload, String fileName) {
		// Showing as an image takes priority over download. Only BinaryObject, BlobDelegate and
		// byte[] become attachments; Blob and Clob go on to the two-argument method.
		if (showAsDownload && !showAsImage) {
			byte[] bytes = null;
			if (value instanceof BinaryObject) {
				bytes = ((BinaryObject) value).getBytes();
			} else if (value instanceof BlobDelegate) {
				bytes = ((BlobDelegate) value).getBytes();
			} else if (value instanceof byte[]) {
				bytes = (byte[]) value;
			}
			if (bytes != null) {
				// A random UUID is the attachment's key in AttachmentSource, and it is also its
				// file name when none is given.
				String id = java.util.UUID.randomUUID().toString();
				Attachment attachment = new Attachment(id, "other", StringUtils.isEmpty(fileName) ? id : fileName, bytes);
				com.fr.cache.AttachmentSource.putAttachment(id, attachment);
				return attachment;
			}
		}
		return resolveOtherValue(value, showAsImage);
	}

	// ------------------------------------------------------------ streams

	/**
	 * 读完输入流并关闭; 读的过程中出错时返回已读到的部分
	 */
	public static byte[] inputStream2Bytes(InputStream in) {
		if (in == null) {
			// A null stream gives an empty array, never null.
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyBinaryTo(in, out);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 已读完
			}
		}
		return out.toByteArray();
	}

	/**
	 * 把输入流的内容复制到输出流, 不关闭两者
	 */
	public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		// Reads in 8192-byte chunks until read returns -1, writing only the len bytes each read
		// filled.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * 把输入流保存为目录下的文件(需要时建立目录), 然后关闭输入流
	 */
	public static void copy(InputStream in, String fileName, File toDir) throws IOException {
		if (in == null) {
			throw new IOException("No input for " + fileName);
		}
		File file = new File(toDir, fileName);
		File parent = file.getParentFile();
		// Directories inside fileName are made too: "img/a.png" under toDir creates toDir/img
		// first.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			copyBinaryTo(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * 读完Reader的文本并关闭; 出错时返回已读到的部分
	 */
	public static String reader2String(Reader reader) {
		if (reader == null) {
			// A null reader gives the empty string, and after a read error the text read so far is
			// returned.
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[BUFFER_SIZE];
		try {
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// 已读完
			}
		}
		return sb.toString();
	}

	public static String reader2String(BufferedReader reader) {
		return reader2String((Reader) reader);
	}

	/**
	 * Clob的文本, 读不出时为空字符串
	 */
	public static String clob2String(Clob clob) {
		if (clob == null) {
			return StringUtils.EMPTY;
		}
		try {
			return reader2String(clob.getCharacterStream());
		} catch (SQLException e) {
			// If the Clob cannot give a reader, the error is logged and the empty string is
			// returned.
			FRContext.getLogger().error(e.getMessage(), e);
			return StringUtils.EMPTY;
		}
	}

	/**
	 * 依次读取类路径下的文件(读作UTF-8), 用分隔符连接它们的内容
	 */
	public static String concatFiles(String[] paths, char separator) {
		StringBuffer sb = new StringBuffer();
		// A null paths array gives "". The separator goes only between contents, so three files a,
		// b and c with ',' give "a,b,c".
		for (int i = 0; paths != null && i < paths.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(BaseUtils.readResourceAsString(paths[i], "UTF-8"));
		}
		return sb.toString();
	}
}
