/*
 * Gathers static helpers that load images and text from the classpath or the file system, split
 * and draw cell text with a Style, convert between images, arrays, JSON and cell names, list MAC
 * addresses from operating-system commands, and look up HTTP request values. Text drawing starts
 * in drawStringStyleInRotation, which sets the font and colour through getStyleFont and picks an
 * alignment. It then hands off either to drawRotationText, which splits lines with getLineTextList
 * and places each one with calculateTextY and calculateTextX, or to drawHorizontalText for rotated
 * text. Every resource read goes through readResource, which loads the class it uses as a
 * classpath anchor into utilsClass on first use. The imageMap field keeps decoded images between
 * calls to readImageWithCache.
 */
package com.fr.base;

import com.fr.base.parameter.ParameterUI;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.web.core.service.SessionDealWith;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class BaseUtils {

	/**
	 * Private constructor, because the class only offers static helpers.
	 */
	private BaseUtils () {}

	/**
	 * Default charset used by the one-argument readResourceAsString, so build.txt and any other
	 * resource read that way are decoded as GBK.
	 */
	public static final String RESOURCE_ENCODER = "GBK";
	
	/**
	 * 缓存图片
	 */
	private static Map imageMap = new HashMap();
	
	/**	从classpath下读入图像文件，有缓冲
	 *  @param imagePath  image路径
	 *  @return 图片
	 */
	public static BufferedImage readImageWithCache(String imagePath) {
	    // Delegates with needCache true. A later call with the same path string gets the stored
	    // image back, but a stored null is not a BufferedImage, so a failed read is tried again
	    // next time.
	    return readImage(imagePath, true);
	}

	/**
	 * Opens the image either as an http: URL or through readResource, decodes it with ImageIO and,
	 * when needCache is set, records the result under the exact path string.
	 */
	private static BufferedImage readImage(String imagePath, boolean needCache) {
	    Object obj = null;
	    if(needCache){
	        // The cache is consulted only when caching was requested, so uncached reads never see
	        // older results.
	        obj = imageMap.get(imagePath);
	    }

		if(obj instanceof BufferedImage) {
			return (BufferedImage)obj;
		}

		InputStream in = null;
		// Only paths starting with http: in any letter case are opened as URLs. Every other path,
		// https: included, goes to readResource.
		if(StringUtils.isNotEmpty(imagePath) && imagePath.toLowerCase().startsWith("http:")) {
			try {
				in = new URL(imagePath).openStream();
			} catch (FileNotFoundException e) {
				in = readFromChinesePath(imagePath);
			} catch (IOException ex) {
				// On other I/O errors the stream stays null, and the method returns null just
				// below without touching the cache.
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		} else {
			//map中没缓存，则读取文件
			in = readResource(imagePath);
		}
		
		// Returning here, before the cache write, leaves imageMap unchanged for sources that could
		// not be opened.
		if (in == null) return null;
        BufferedImage image = null;
		try {
			// ImageIO.read returns null when no reader recognises the data, and that null is what
			// gets cached.
			image = readImage(in);
			in.close();
		} catch (IOException e1) {
			FRContext.getLogger().error(e1.getMessage(), e1);
		}
        if(needCache){
            imageMap.put(imagePath, image);
        }
		return image;
		
	}
	
	/**
	 * Retries a URL whose file was not found: each character that StringUtils.isChineseCharacter
	 * accepts is replaced by its UTF-8 %XX escapes, and every other character, slashes included,
	 * is copied as is.
	 */
	private static InputStream readFromChinesePath(String imagePath) {
		InputStream in = null;
		try {
			StringBuffer buffer = new StringBuffer();
			for(int i = 0, len = imagePath.length(); i < len; i++) {
				char ch = imagePath.charAt(i);
				if(StringUtils.isChineseCharacter(ch)) {
					buffer.append(URLEncoder.encode(String.valueOf(ch), "utf-8"));
				} else {
					buffer.append(ch);
				}
			}
			in = new URL(buffer.toString()).openStream();
		} catch (Exception ex) {
			// Any failure, including a malformed URL, is logged and gives null.
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
		return in;
	}

	/**	从classpath下读入图像文件
	 *  @param imagePath  image路径
	 *  @return BufferedImage  图片
	 */
	public static BufferedImage readImage(String imagePath) {
	    // Reads afresh on every call and neither consults nor fills imageMap.
	    return readImage(imagePath, false);
	}

	/**	从classpath下读入图标文件
	 *  @param iconPath 图标路径
	 *  @return Icon  图标
	 */
	 public static javax.swing.Icon readIcon(String iconPath) {
        // Goes through the cache, so repeated icons for one path share a single decoded image.
        return new ImageIcon(readImageWithCache(iconPath));
    }

	/**	从classpath下读取图像文件
	 *  @param in  图片输入流
	 *  @return BufferedImage  图片
	 */
	public static BufferedImage readImage(InputStream in) throws java.io.IOException {
		// ImageIO.read(InputStream) does not close the stream, so the caller keeps ownership of
		// it.
		return ImageIO.read(in);
	}

	/**	图象写到指定输出流
	 *  @param im image
	 *  @param format 文件格式
	 *  @param out 输出流
	 */
	public static void writeImage(Image im, String format, OutputStream out) {
		GraphHelper.waitForImage(im);

		try {
			// GIF is written by the freehep encoder straight from the Image. Every other format
			// name goes to ImageIO after conversion with toBufferedImage.
			if("gif".equalsIgnoreCase(format)) {
				new org.freehep.graphicsio.gif.GIFEncoder(im, out).encode();
			} else {
				ImageIO.write(toBufferedImage(im), format, out);
			}
		} catch(java.io.IOException e) {
		}
	}

	/**	从行列对里提取单元格名
	 * 
	 *  @param crpair 行列对里 ColumnRow
	 *  @return 单元格名
	 */
	public static String convertColumnRowToCellString(ColumnRow crpair) {
		// A null pair gives the empty string rather than null.
		return crpair == null ? "" : crpair.toString();
	}

	/**	从单元格名提取行列对里
	 * 
	 *  @param cell 单元格名
	 *  @return ColumnRow 行列对里
	 */
	public static ColumnRow convertCellStringToColumnRow(String cell){
		return ColumnRow.valueOf(cell);
	}

	/**	从classpath下读入build.txt
	 *  @return build.txt 的内容
	 */
	public static String readBuildNO() {
	    
	    // build.txt is looked up on the classpath first and then as a file relative to the working
	    // directory, and decoded as GBK. A missing file gives an empty string.
	    return readResourceAsString("build.txt");
	}
	
	public static String readResourceAsString(String path) {
	    return readResourceAsString(path, RESOURCE_ENCODER);
	}

	/**
	 * Reads line by line and joins the lines with '\n' and no trailing newline, so \r\n and \r
	 * endings come out as '\n'. If the resource is missing or a read fails, whatever was read so
	 * far is returned, possibly an empty string.
	 */
	public static String readResourceAsString(String path, String encoding) {
		StringBuffer sb = new StringBuffer();
		InputStream in = BaseUtils.readResource(path);
		if (in != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));//$NON-NLS-1$
				String line;
				while ((line = reader.readLine()) != null) {
					// The separator depends on sb.length(), so leading empty lines add nothing:
					// the text "\nA" comes back as "A".
					if(sb.length() > 0)
						sb.append('\n');
					sb.append(line);
				}
			} catch (UnsupportedEncodingException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} finally {
				// The stream is closed here in every case, even after a decoding or read error.
				try {
					in.close();
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Class whose getResourceAsStream anchors classpath lookups. readResource loads it on first
	 * use.
	 */
	private static Class utilsClass;
	/**	从classpath下读入输入流
	 *  @param path 文件路径
	 *  @return InputStream 输入流
	 */
	public static InputStream readResource(String path) {
	    // A null or empty path returns null before any lookup.
	    if (path==null || path.length()<=0) return null;
	    
	    InputStream streamer = null;

        // Class.getResourceAsStream resolves a name without a leading '/' against the anchor
        // class's package. Adding '/' makes every lookup start at the classpath root, so
        // "build.txt" is searched as "/build.txt".
        if (path.startsWith("/")) {
            // If the anchor class is missing, loadClass throws NoClassDefFoundError rather than
            // returning null.
            streamer = (utilsClass == null ?  utilsClass = loadClass("com.fr.base.Utils") : utilsClass).getResourceAsStream(path);
        } else{
            streamer = (utilsClass == null ?  utilsClass = loadClass("com.fr.base.Utils") : utilsClass).getResourceAsStream( "/" + path);
        }

        if(streamer != null) {
            return streamer;
        } else{
            //在resource中找不到，则到文件系统中查找
            try{
                // 若文件不存在，则直接返回即可
                if((new File(path)).exists()){
                    return new FileInputStream(path);
                }

                //文件系统也没找到，则直接返回null
                return null;
            }catch(SecurityException ex){
                // A security manager that denies the exists() check makes the lookup give null.
                return null;
            }catch (IOException e) {
                // FileInputStream can still throw FileNotFoundException if the file cannot be
                // opened after exists() succeeds. It is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
	}
	
	/**
	 * Crops the rectangle (x, y, width, height) out of the image through a CropImageFilter. A
	 * throwaway JFrame supplies Component.createImage, so this throws HeadlessException when no
	 * display is available.
	 */
	public static ImageIcon createIcon(Image image, int x, int y, int width, int height) {
		JFrame frame = new JFrame();
		Image cropedImage = frame.createImage(
				new FilteredImageSource(image.getSource(),
				                        new CropImageFilter( x, y, width, height )));

		return new ImageIcon(cropedImage);
	}

	/**	long数组toString
	 *  @param l 长整型数组
	 *  @param split 分隔符
	 *  @return String toString
	 */
	public static String toLongArrayString(long[] l, char split) {
		// A null array gives ""; {1, 2, 3} with ',' gives "1,2,3".
		StringBuffer sb = new StringBuffer();
		if(l != null) {
			for(int i = 0; i < l.length; i++) {
				if(i != 0) {
					sb.append(split);
				}
				sb.append(l[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Reverses toLongArrayString: it splits on flag, trims each piece and parses it, so " 1, 2"
	 * with ',' gives {1, 2}. A piece that is not a long makes Long.valueOf throw
	 * NumberFormatException. A null string gives an empty array.
	 */
	public static long[] toLongArrayFromStr(String str, char flag) {
		List longList = new ArrayList();
		if(str == null) {
			return new long[0];
		}
		
		String arr[] = StableUtils.splitString(str, String.valueOf(flag));
		for(int i = 0; i < arr.length; i++) {
			longList.add( Long.valueOf( arr[i].trim() ));
		}
		// Unboxes the collected Longs into a primitive array of the same size.
		long[] long_arr = new long[longList.size()];
		for(int i = 0; i < long_arr.length; i++) {
			long_arr[i] = ((Long)longList.get(i)).longValue();
		}
		return long_arr;
	}

	/**	获得设置的字体
	 * 
	 *  @param s 样式
	 *  @param dpi 分辨率dpi
	 *  @return Font 字体
	 */
	public static Font getStyleFont(Graphics2D g2d, Style s, int dpi) {

		// Works out the cell font for dpi, installs it and the font colour on g2d, and returns the
		// font. The caller in this class saves and restores g2d's font and paint around the call.
		FRFont ff = s.getFRFont();
		
		Locale locale = FRContext.getLocale();
		
		if(ComparatorUtils.equals(Locale.ENGLISH, locale)) {
			FRFont.getInstance("Dialog", ff.getStyle(), ff.getSize());
		}
		
		Font font = ff.applyResolutionNP(dpi);
		
		//PdfGraphics2D 中的 SimSun 字体改用宋体
		if(((g2d.toString().indexOf("PdfGraphics2D")) != -1) && (ComparatorUtils.equals("SimSun", ff.getName()))){
			font = FRFont.getInstance("宋体", font.getStyle(), font.getSize(), ff.getForeground(), ff.getUnderline());
		}
		// Font and paint are set only when they differ from what g2d already holds.
		if (!ComparatorUtils.equals(font, g2d.getFont())) {
			g2d.setFont(font);
		}
		Color fc = ff.getForeground();
		if (!ComparatorUtils.equals(fc, g2d.getPaint())) {
			g2d.setPaint(fc);
		}

		return font;
	}

	/**
	 * 根据返回的样式，获取单元格水平对齐方式
	 * @param style
	 * @return 水平对齐方式
	 */
	public static int getAlignment4Horizontal(Style style){
		// With no value, the style's own alignment is returned unchanged, including -1.
		return getAlignment4Horizontal(style, null);
	}

	/**
	 * 根据注入的值，获取单元格水平对齐方式
	 * @param style
	 * @param value
	 * @return 水平对齐方式
	 */
	public static int getAlignment4Horizontal(Style style, Object value){
		// Any alignment other than -1 wins outright. With -1, the value decides: numbers and text
		// that Utils.string2Number can parse go RIGHT, other text goes LEFT, and anything else
		// keeps -1. For example, "12.5" gives RIGHT and "abc" gives LEFT.
		int h = style.getHorizontalAlignment();
		if (value == null || h != -1){
			return h;
		}
		
		if (value instanceof String) {
			//能转为数字的文本与数字一样右对齐
			if (Utils.string2Number((String)value) != null){
				return SwingConstants.RIGHT;
			}else {
				return SwingConstants.LEFT;
			}
		} else if (value instanceof Number) {
			return SwingConstants.RIGHT;
		}
	
		return h;
	}

	/**	显示一个由 String 和其 style 组成的图像
	 *  @param g2d 画笔g2d
	 *  @param x 可绘制的宽度
	 *  @param y 可绘制的高度
	 *  @param txt 文本string
	 *  @param style 样式
	 *  @param dpi 分辨率dpi
	 */
	public static void drawStringStyleInRotation(Graphics2D g2d, int x, int y, String txt, Style style, int dpi) {
		// Blank text draws nothing and leaves g2d untouched.
		if (StringUtils.isBlank(txt)) {
			return;
		}

		// Font and paint are saved because getStyleFont changes both. They are restored after
		// drawing.
		Paint oldPaint = g2d.getPaint();
		Font oldFont = g2d.getFont();
		if(style == null) {
    		style =  Style.DEFAULT_STYLE;
		}
		Font font = getStyleFont(g2d, style, dpi);
		int alignment = getAlignment4Horizontal(style, txt);
		// Unrotated text, and any text whose vertical-text setting is not HORIZONTALTEXT, goes
		// line by line through drawRotationText. Only rotated horizontal text goes to
		// drawHorizontalText.
		if(style.getRotation() == 0 || style.getVerticalText() != Style.HORIZONTALTEXT) {
			 // x and y are passed on as the available width and height.
			 drawRotationText(g2d, txt, style, font, x, y, alignment, dpi);
		} else {			  
		     drawHorizontalText(g2d, txt, font, style, x, y, alignment);
		} 
		g2d.setFont(oldFont);
		g2d.setPaint(oldPaint);
	}

	/**
	 * Draws the whole string as one rotated run. By default its centre is the middle of the
	 * onlyWidth by onlyHeight box. When the rotated bounds fit, LEFT/RIGHT and TOP/BOTTOM move
	 * that centre towards the matching edge.
	 */
	private static void drawHorizontalText(Graphics2D g2d, String text, Font font, Style style, double onlyWidth, double onlyHeight, int alignment){
		AffineTransform at = new AffineTransform();
		at.rotate(-Math.toRadians(style.getRotation()));
		double x1 = onlyWidth / 2,y1 =  onlyHeight / 2;
		// The bounds are measured with the same negated angle used for drawing, so the fit checks
		// use the rotated extent.
		Dimension2D textBounds = GraphHelper.stringDimensionWithRotation(text, font, -(style.getRotation()), g2d.getFontRenderContext());
		if(textBounds.getWidth() < onlyWidth) {
			if(alignment == SwingConstants.LEFT) {
			  // Centring at half the rotated width puts the text flush with the left edge: bounds
			  // 40 wide in a 100-wide box give x1 = 20.
			  x1 =  textBounds.getWidth()/ 2 ;
			}  else if(alignment == SwingConstants.RIGHT) {
			  // Width 100, text 40, left padding 2 and rotation 0 give 100 - 20 - 2 * cos 0 = 78.
			  x1 = onlyWidth -  textBounds.getWidth() / 2 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation()));
			} 
		} 
		if (textBounds.getHeight() < onlyHeight){
		     if(style.getVerticalAlignment() == SwingConstants.TOP) {
		          y1 = textBounds.getHeight()/2;
		     } else if(style.getVerticalAlignment()  == SwingConstants.BOTTOM) {
                  // The offset uses the sine of the rotation, so at rotation 0 no padding applies:
                  // height 30 and text 10 give 30 - 5 - 0 = 25.
                  y1 = onlyHeight - textBounds.getHeight()/2 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
             }
		}
		GraphHelper.drawRotatedString(g2d, text, x1, y1, -(style.getRotation())); 	
	}

	/**	按行绘制一个由 String 和其 style 组成的文本
	 *  @param g2d 画笔g2d
	 *  @param txt 文本string
	 *  @param style 样式
	 *  @param font 字体
	 *  @param width 宽度
	 *  @param height 高度
	 *  @param alignment 水平对齐方式
	 *  @param dpi 分辨率dpi
	 */
	private static void drawRotationText(Graphics2D g2d, String txt, Style style, Font font, int width, int height, int alignment, int dpi) {
		// The metrics come from g2d's current font, which getStyleFont has just set in the only
		// calling path.
		FontMetrics fm = g2d.getFontMetrics();
		// Height goes in as wrapWidth and width as columnWidth. Vertical text therefore wraps
		// within the cell height, and horizontal text within its width.
		List list = getLineTextList(txt, style, font, height, width);
		// A width of zero or less, or no lines at all, means nothing is drawn.
		if (width <= 0 || list.size() == 0) {
			return;
		}
		int ascent = fm.getAscent();
		int lineHeight = fm.getHeight();

		int leftY = calculateTextY(style, height, lineHeight, ascent, list, dpi);

		for(int i = 0; i < list.size(); i++) {
			String text = (String)list.get(i);
			// tH holds the line's pixel width. A line overflows when that width exceeds the width
			// left after both paddings.
			int tH = fm.stringWidth(text);
			boolean isOverFlow = false;
			if (tH > (width - style.getPaddingLeft() - style.getPaddingRight())){
				isOverFlow = true;
			}
			int leftX = calculateTextX(style, font, text, width, tH, alignment);
			// With alignment 6, wrapped text, or single-line text that fits, is drawn with
			// drawString2 and the width. Single-line text that overflows goes through
			// drawTextWihenDistributeAlign. Every other case is a plain drawString at leftX.
			if(isAutomaticLine(style, alignment, isOverFlow)) {
				GraphHelper.drawString2(g2d, text, leftX, leftY, width);
			} else if(isDistributeAlign(style, alignment, isOverFlow)) {
				drawTextWihenDistributeAlign(g2d, text, fm, width, leftX, leftY);
			} else {
				GraphHelper.drawString(g2d, text, leftX, leftY);
			}
			// Each next baseline sits lineHeight plus the style's line spacing below the previous
			// one.
			leftY += lineHeight + style.getLineSpacing();
		}
	}
	
	/**
	 * Works out the first baseline. The block height is lineHeight per line plus spacing before,
	 * spacing after and one line spacing per line, each passed through PT.pt2pix at dpi. TOP
	 * starts at 0. For example, 2 lines of 15 with no spacing in a CENTER cell of height 50 give
	 * wholeHeight 30 and a start of 10 + ascent.
	 */
	public static int calculateTextY(Style style, int height, int lineHeight, int ascent, List list, int dpi) {
		int leftY = 0;
		int wholeHeight = lineHeight * list.size();
		double spaceBefore = PT.pt2pix(style.getSpacingBefore(), dpi);
		double spaceAfter = PT.pt2pix(style.getSpacingAfter(), dpi);
		double lineSpace =  PT.pt2pix(style.getLineSpacing(), dpi);
		wholeHeight = (int) (wholeHeight + (spaceBefore + spaceAfter + lineSpace * list.size()));
		if(style.getVerticalAlignment() != SwingConstants.TOP){
			if (style.getVerticalAlignment() == SwingConstants.CENTER) {
			    if(height > wholeHeight) {
			        leftY += (height - wholeHeight) / 2;
			    }
			} else if (style.getVerticalAlignment() == SwingConstants.BOTTOM) {
				// Unlike CENTER, BOTTOM has no fit check, so a block taller than height gets a
				// negative offset.
				leftY += height - wholeHeight;
			} 
		}
		// Adding ascent turns leftY into a baseline. Spacing before and one line spacing are also
		// added above the first line.
		leftY = (int) (leftY + ascent + (spaceBefore + lineSpace));
		return leftY;
	}
	
	/**
	 * The default start is the left padding. Alignment 0 centres the line in the full width,
	 * ignoring padding: width 100 and a 40-pixel line give 30. Alignment 4 ends the line at width
	 * minus right padding: 100 - 2 - 40 = 58.
	 */
	public static int calculateTextX(Style style, Font font, String text, int width, int tH, int alignment) {
		int leftX = style.getPaddingLeft();
		if (alignment == 0) {
			leftX = (width - tH) / 2;
		} else if (alignment == 4) {
			leftX = width - style.getPaddingRight() - tH;
			// When FRCoreContext.TMAP.get() is Boolean.TRUE and the font is Tahoma, the start
			// moves left by a third of the character count, so 9 characters shift it by 3 pixels.
			if(Boolean.TRUE == FRCoreContext.TMAP.get() && ComparatorUtils.equals(font.getFontName(), "Tahoma")) {
			    leftX = leftX -text.length()/3;
			}
		}
		return leftX;
	}
	
	/**
	 * True only for alignment 6 when the text wraps, or when it is single-line and does not
	 * overflow.
	 */
	private static boolean isAutomaticLine(Style style, int alignment, boolean isOverFlow) {
		return (alignment == 6 && (style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT )) || (alignment == 6 && (style.getTextStyle() == Style.TEXTSTYLE_SINGLELINE)
				&& isOverFlow == false);
	}
	
	/**
	 * Covers the remaining alignment-6 case: single-line text that overflows.
	 */
	private static boolean isDistributeAlign(Style style, int alignment, boolean isOverFlow){
		return (alignment == 6 && (style.getTextStyle() == Style.TEXTSTYLE_SINGLELINE)
				&& isOverFlow == true);
	}
	
	/**
	 * Grows a prefix one character at a time. At the first prefix wider than width, it draws that
	 * prefix minus its last character and stops. With 10-pixel characters, width 30 and "ABCD",
	 * the prefix reaches 40 at index 3 and "ABC" is drawn.
	 */
	private static void drawTextWihenDistributeAlign(Graphics2D g2d, String text, FontMetrics fm, int width, int leftX, int leftY) {
		   String drawbuffer;
		   StringBuffer textBuffer = new StringBuffer();
		   for ( int i = 0; i < text.length(); i++ ){
			   textBuffer.append(text.charAt(i));
			   int textLength = fm.stringWidth (new String (textBuffer));
			   if ( textLength > width ) {
				   // ch has room for i + 1 characters, but only the first i are copied and used,
				   // so the 0 written at the end is never part of the drawn string.
				   char ch[] = new char[i + 1];
			       	  textBuffer.getChars(0, i,ch,0);
			       	  ch[i] = 0;
			       	  drawbuffer = new String(ch, 0, i);
			       	  GraphHelper.drawString( g2d, drawbuffer, leftX, leftY);
			       	  break;
			   }
		   }
	}

	/**
	 * Undoes two escapes: backslash followed by n becomes a newline, and a doubled backslash
	 * becomes one. Any other backslash, including a trailing one, is kept. A null text gives "".
	 */
	public static String textToString(String text){
		if (text == null){
			return "";
		}

		int len = text.length();
		StringBuffer buf = new StringBuffer(len);
		for (int i = 0; i < len; i++){
			char ch = text.charAt(i);
			if (ch == '\\' && i + 1 < len){
				char next = text.charAt(i + 1);
				if (next == 'n'){
					ch = '\n';
					i++;
				}else if (next == '\\'){
					i++;
				}
			}
			buf.append(ch);
		}

		return buf.toString();
	}

	/**	获得行list
	 * 
	 *  @param line 文本
	 *  @param style 样式
	 *  @param font 字体
	 *  @param width 宽度
	 *  @return 行list
	 */
	public static List getLineTextList(String line, Style style, Font font, double width) {
		// Splits text into display lines. Rotated text stays a single line, non-wrapping styles
		// split only on escaped backslash-n, and wrapping styles are broken to fit width by
		// lineTextListAutoChangeLine.
		List lineList = new ArrayList();

		// A null or empty text gives an empty list, before the style is even examined.
		if(line == null || line.length() <= 0) {
			return lineList;
		}

		if(style == null) {
			style = Style.DEFAULT_STYLE;
		}

		if (style.getRotation() != 0){
			lineList.add(line);
			return lineList;
		}
		
		// Without a font, the style's own FRFont is used for measuring.
		if(font == null) {
			font = style.getFRFont();
		}
		
		FontMetrics fontMetrics = GraphHelper.getFontMetrics(font);
		int textStyle = style.getTextStyle();
		
		
		if(textStyle != Style.TEXTSTYLE_WRAPTEXT) {
			return lineTextListNotChangeLine(lineList, line);
		}

		//自动换行的情况代码见下
		lineTextListAutoChangeLine(lineList, line, fontMetrics, style, width);
		
		return lineList;
	}
	
	/**
	 * 不发生换行的情况进行处理
	 */
  private static List lineTextListNotChangeLine(List lineList, String line) {
		// Splits only on the two-character sequence backslash-n; real newline characters and lone
		// backslashes are copied through. A trailing empty segment is dropped, so escaped "a\n"
		// gives ["a"] while escaped "\na" gives ["", "a"].
		StringBuffer sb = new StringBuffer();
		char ch;
		for (int i = 0; i < line.length(); i++) {
			ch = line.charAt(i);
			if (ch == '\\') {
				if (i + 1 < line.length() && line.charAt(i + 1) == 'n') {
					i++;
					lineList.add(sb.toString());
					sb.delete(0, sb.length());
				} else {
					sb.append(ch);
				}
			} else {
				sb.append(ch);
			}
		}
		if(sb.length() > 0){
			lineList.add(sb.toString());
			sb.delete(0, sb.length());
		}
		return lineList;
	}
  
	/**
	 * 自动换行的情况下处理
	 */
	private static void lineTextListAutoChangeLine(List lineList, String line, FontMetrics fontMetrics, Style style, double width) {
		//自适应宽度减去pading和border
		width = width - style.getPaddingLeft() - (style.getPaddingRight() == 2 ? 0 : style.getPaddingRight()) - style.getBorderLeftWidth();
		// The usable width leaves out left padding, right padding and left border width, where a
		// right padding of exactly 2 counts as 0. Width 100, paddings 2 and 2, and border 1 give
		// 97.
		StringBuffer word = new StringBuffer();
		StringBuffer lineBuffer = new StringBuffer();
		int lineWidth = 0, wordWidth = 0;
		// maxWidth is a two-slot accumulator shared with the helpers, which update it in place.
		// Slot 0 is the pixel width of the pending word, and slot 1 is that of the pending line.
		int[] maxWidth = new int[2];
		maxWidth[0] = wordWidth;
		maxWidth[1] = lineWidth;
		lineTextListDealWithText(line, lineList, width, maxWidth, lineBuffer, word, fontMetrics);
		// Flushes what remains after the scan: the line and the word become two lines if together
		// they overflow, otherwise one. So at least one entry, possibly empty, is always added.
		if (maxWidth[1] + maxWidth[0] > width && lineBuffer.length() > 0) {
			lineList.add(lineBuffer.toString());
			lineList.add(word.toString());
		} else {
			lineBuffer.append(word);
			lineList.add(lineBuffer.toString());
		}
	}
	
	/**
	 * 自动换行的时候需要考虑字母数字之间不换断
	 * 存在自动换行的需要进行处理
	 */
	private static void lineTextListDealWithText(String line, List lineList, double width, int[] maxWidth, StringBuffer lineBuffer, StringBuffer word, FontMetrics fontMetrics) {
		//存在需要自动换行的字符串，如果需要，将自动换行内容插入到lineBuffer。
		for (int i = 0; i < line.length(); i++) {
			// Runs of ASCII letters and digits stay together as one word: a character that
			// continues such a run is added to the pending word instead of starting a new one.
			if (i != 0 && isNumOrLetter(line.charAt(i)) == true && (isNumOrLetter(line.charAt(i-1)) == true) ) {
				dealWithTextNumOrLetter(line, i, lineList, width, maxWidth, lineBuffer, word, fontMetrics);
			} else if (line.charAt(i) == '\n') {
				dealWithTextChangeLineSymbol(line, i, lineList, width, maxWidth, lineBuffer, word, fontMetrics);
			} else if (line.charAt(i) == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
				i++;
				dealWidthTextManualChangeLine(line, i, lineList, width, maxWidth, lineBuffer, word, fontMetrics);
			} else {
				//双斜杠只保留一个
				if (line.charAt(i) == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '\\') {
					i++;
				}
				// Any other character ends the pending word. The word joins the line, after the
				// line has been emitted if line plus word would overflow, and the character starts
				// a new word. Three 10-pixel symbols with width 25 give two lines: the first two
				// symbols, then the third.
				if (maxWidth[1] + maxWidth[0] > width && lineBuffer.length() > 0) {
					lineList.add(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
					maxWidth[1] = 0;
				}
				lineBuffer.append(word);
				maxWidth[1] += maxWidth[0];
				word.delete(0, word.length());
				maxWidth[0] = 0;
				word.append(line.charAt(i));
				maxWidth[0] = fontMetrics.charWidth(line.charAt(i));
			}
		}
	}
	
	/**
	 * With width 25 and 10-pixel letters, "abcd" gives the word "ab" (20 pixels). Adding 'c' would
	 * make 30, so "ab" is emitted and "cd" builds up after it. A long alphanumeric run is thus cut
	 * into width-sized pieces.
	 */
	private static void dealWithTextNumOrLetter(String line, int i, List lineList, double width, int[] maxWidth, StringBuffer lineBuffer, StringBuffer word, FontMetrics fontMetrics) {
		if (maxWidth[0] + fontMetrics.charWidth(line.charAt(i)) > width) { // 单词超宽时先输出当前行，再让单词自成一行
			if (maxWidth[1] > 0) {
				lineList.add(lineBuffer.toString());
				lineBuffer.delete(0, lineBuffer.length());
				maxWidth[1] = 0;
			}
			lineList.add(word.toString());
			word.delete(0, word.length());
			maxWidth[0] = 0;
		}
		word.append(line.charAt(i));
		maxWidth[0] += fontMetrics.charWidth(line.charAt(i));
	}
	
	/**
	 * A real newline ends both word and line, and the newline itself stays at the end of the
	 * emitted text. If line plus word overflow, they are emitted as two entries. All buffers and
	 * widths are then reset.
	 */
	private static void dealWithTextChangeLineSymbol(String line, int i, List lineList, double width, int[] maxWidth, StringBuffer lineBuffer, StringBuffer word, FontMetrics fontMetrics) {
		word.append('\n');
		if (maxWidth[1] + maxWidth[0] > width && lineBuffer.length() > 0) {
			lineList.add(lineBuffer.toString());
			lineList.add(word.toString());
		} else {
			lineBuffer.append(word);
			lineList.add(lineBuffer.toString());
		}
		lineBuffer.delete(0, lineBuffer.length());
		maxWidth[1] = 0;
		word.delete(0, word.length());
		maxWidth[0] = 0;
	}
	
	/**
	 * Same handling as a real newline for the escaped backslash-n form. The caller has already
	 * skipped the n, and a real '\n' is appended in its place.
	 */
	private static void dealWidthTextManualChangeLine(String line, int i, List lineList, double width, int[] maxWidth, StringBuffer lineBuffer, StringBuffer word, FontMetrics fontMetrics) {
		word.append('\n');
		if (maxWidth[1] + maxWidth[0] > width && lineBuffer.length() > 0) {
			lineList.add(lineBuffer.toString());
			lineList.add(word.toString());
		} else {
			lineBuffer.append(word);
			lineList.add(lineBuffer.toString());
		}
		lineBuffer.delete(0, lineBuffer.length());
		maxWidth[1] = 0;
		word.delete(0, word.length());
		maxWidth[0] = 0;
	}
	
	/**
	 * txt是否是数字和字母
	 */
	public static boolean isNumOrLetter(char ch){
		return isNum(ch) || isLetter(ch);
	}

	/**
	 * 是否是数字
	 */
	public static boolean isNum(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		} 
		return false;
	}
	
	/**
	 * Letter bounds compared by isLetter. ascCodea is also the lower bound for hex digits in
	 * parseShort.
	 */
	public static int ascCodeA = (int) 'A';
	public static int ascCodeZ = (int) 'Z';
	public static int ascCodea = (int) 'a';
	public static int ascCodez = (int) 'z';
	/**
	 * txt是否是字母
	 */
	public static boolean isLetter(char ch) {
		if ((ch >= ascCodeA && ch <= ascCodeZ) || (ch >= ascCodea && ch <= ascCodez)) {
			return true;
		}
		return false;
	}
	/**
	 * Digit bounds used by parseShort.
	 */
	public static int ascCode0 = (int) '0';
	public static int ascCode9 = (int) '9';

	/**	获得行list
	 *  @param line 文本
	 *  @param fs style
	 *  @param ff 字体
	 *  @param wrapWidth 竖排换行宽度
	 *  @param columnWidth 列宽
	 *  @return 行list
	 */
	public static List getLineTextList(String line, Style fs, Font ff, double wrapWidth, double columnWidth){
		// Only styles marked VERTICALTEXT take this path. Every other case, a null style included,
		// falls back to the four-argument overload with columnWidth.
		if(fs == null || fs.getVerticalText() != Style.VERTICALTEXT) {
			return getLineTextList(line, fs, ff, columnWidth);
		}

		if(ff == null) {
			ff = fs.getFRFont();
		}

		List lineList = new ArrayList();
		if(line == null || line.length() <= 0) {
			return lineList;
		}

		if (fs.getRotation() != 0){
			lineList.add(line);
			return lineList;
		}
		// Vertical text is first split into columns of stacked characters and then transposed into
		// rows by verticalToHorizontal. maxWidth[0] ends up as the tallest column in characters,
		// which sets the number of rows.
		List verticalLineList = new ArrayList();
		int lineWidth = 0;
		FontMetrics fontMetrics = GraphHelper.getFontMetrics(ff);
		int fontHeight = fontMetrics.getHeight();
		int textStyle = fs.getTextStyle();

		int[] maxWidth = new int[2];
		maxWidth[0] = lineWidth;

		if(textStyle == Style.TEXTSTYLE_WRAPTEXT) {
			lineTextListWrapText(verticalLineList, line, wrapWidth, maxWidth, fontHeight);
		} else {
			lineTextListNotWrapText(verticalLineList, line, maxWidth);
		}
		verticalToHorizontal(verticalLineList, lineList, fontMetrics, maxWidth, fs);
		return lineList;
	}
	
	/**
	 * 换行情况下处理
	 */
	private static void lineTextListWrapText(List verticalLineList, String line, double wrapWidth, int[] maxWidth, int fontHeight) {
		// Each character takes fontHeight pixels of wrapWidth. When a character pushes lineWidth
		// past wrapWidth, the column closes before it and that character starts the next. With
		// fontHeight 12 and wrapWidth 30, the third character reaches 36, so each column holds two
		// characters.
		double wwidth = wrapWidth;
		char ch;
		//遇到回车换行的情况，直接新建一行处理。
		//是否尚未出现非空格字符，此后的空格被跳过。
		boolean firstPos = true;
		int lineWidth = 0;
		int charCount = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			ch = line.charAt(i);
			// Leading spaces before the first non-space character are kept.
			if (ch == ' ' && firstPos == false) {
				continue;
			} else if (ch == '\n') {
				verticalLineList.add(sb.toString());
				sb.delete(0, sb.length());
				lineWidth = 0;
				charCount = 0;
				continue;
			} else if (ch != ' '){
				firstPos = false;
			}

			// The escaped form closes the column like a newline and skips its n.
			if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n'){
				i++;
				verticalLineList.add(sb.toString());
				sb.delete(0, sb.length());
				lineWidth = 0;
				charCount++;
				maxWidth[0] = Math.max(maxWidth[0], charCount);
				charCount = 0;
				continue;
			}
			sb.append(ch);
			lineWidth += fontHeight;
			charCount++;
			maxWidth[0] = Math.max(maxWidth[0], charCount);
			if (lineWidth > wwidth) {
				verticalLineList.add(sb.substring(0, sb.length() - 1));
				// Only the last character is kept, so the new column opens with height fontHeight
				// and count 1.
				sb.delete(0, sb.length() - 1);
				lineWidth = fontHeight;
				maxWidth[0] = Math.max(maxWidth[0], charCount - 1);
				charCount = 1;
			}
		}

		// The final column is always added, even when empty.
		verticalLineList.add(sb.toString());
	}
	
	/**
	 * 不换行情况下处理
	 */
	private static void lineTextListNotWrapText(List verticalLineList, String line, int[] maxWidth) {
		// Without wrapping, the whole text becomes one column. Real newlines and escaped
		// backslash-n are dropped, and maxWidth[0] counts the characters kept.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char ch;
			if (i < line.length()) {
				ch = line.charAt(i);
				if (ch == '\n') {
					continue;
				}
				
				if (ch == '\\'){
					if (i + 1 < line.length() && line.charAt(i + 1) == 'n'){
						//跳过转义的换行符
						i++;
					} else {
						sb.append(ch);
						maxWidth[0]++;
					}
				} else {
					sb.append(ch);
					maxWidth[0]++;
				}
			}
		}
		verticalLineList.add(sb.toString());
		sb.delete(0, sb.length());
	}
	
	/**
	 * 将竖排的各列转换为横向的行
	 */
	private static void verticalToHorizontal(List verticalLineList, List lineList, FontMetrics fontMetrics, int[] maxWidth, Style fs) {
		// Row i takes the i-th character of each column, and a column shorter than i + 1
		// contributes two spaces. Text direction 1 reads columns left to right; any other value
		// reads them right to left. If no character width matches, columns ["ab", "c"] with
		// direction 1 give rows "ac" and "b  ".
		for (int i = 0; i < maxWidth[0]; i++) {
			StringBuffer sb = new StringBuffer();
			char ch;
			if (fs.getTextDirection() == 1) {
				for (int j = 0; j < verticalLineList.size(); j++) {
					if (((String)verticalLineList.get(j)).length() > i) {
						ch = ((String)verticalLineList.get(j)).charAt(i);
						sb.append(ch);
						// A character whose charWidth equals oneCharacterLen gets one trailing
						// space.
						if (fontMetrics.charWidth(ch) == oneCharacterLen) {
							sb.append(' ');
						}
					} else {
						sb.append(' ');
						sb.append(' ');
					}
				}
			} else {
				for (int j = verticalLineList.size() - 1; j >= 0; j--) {
					if (((String)verticalLineList.get(j)).length() > i) {
						ch = ((String)verticalLineList.get(j)).charAt(i);
						sb.append(ch);
						if (fontMetrics.charWidth(ch) == oneCharacterLen) {
							sb.append(' ');
						}
					} else {
						sb.append(' ');
						sb.append(' ');
					}
				}
			}
			lineList.add(sb.toString());
		}
	}
	/**
	 * Pixel width that verticalToHorizontal compares against each character.
	 */
	private static int oneCharacterLen = 6;

	/**	获得buffered Image
	 *  @param image 图片
	 *  @return BufferedImage 图片
	 */
	public static BufferedImage toBufferedImage(Image image) {
		// A BufferedImage is returned as is, not copied. Any other image is first loaded fully
		// through ImageIcon, which waits for it, and then drawn onto a new image.
		if(image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		image = new ImageIcon(image).getImage();

		boolean hasAlpha = hasAlpha(image);
		BufferedImage bimage = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		try {
			// Determine if the image has transparent pixels
			int transparency = Transparency.OPAQUE;
			// Any alpha becomes BITMASK, so in the screen-compatible image each pixel is either
			// fully opaque or fully transparent.
			if(hasAlpha) {
				transparency = Transparency.BITMASK;
			}

			// Create a BufferedImage with a transfer of the specified type and appropriate transparency
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
		} catch(HeadlessException e) {
			//no screen
			FRContext.getLogger().error(e.getMessage());
		}

		// In headless mode getDefaultScreenDevice throws, and this falls back to TYPE_INT_RGB or
		// TYPE_INT_ARGB through GraphHelper.
		if(bimage == null) {
			// Create a buffered image using the default color model
			int type = BufferedImage.TYPE_INT_RGB;
			if(hasAlpha) {
				type = BufferedImage.TYPE_INT_ARGB;
			}
			bimage = GraphHelper.createBufferedImage(image.getWidth(null), image.getHeight(null), type);
		}

		// Copy image to buffered image
		Graphics g = bimage.createGraphics();

		// Paint the image onto the buffered image
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return bimage;
	}

	private static boolean hasAlpha(Image image) {
		if(image instanceof BufferedImage) {
			return ((BufferedImage) image).getColorModel().hasAlpha();
		}

		// If buffered image is not available, pixel grabber may be used
		PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
		try {
			pg.grabPixels();
		} catch(InterruptedException e) {
			FRContext.getLogger().error(e.getMessage());
		}

		return pg.getColorModel().hasAlpha();
	}

	/**
	 * 根据边框样式，获取边框像素宽度
	 * @param style
	 * @return 边框像素宽度
	 */
	public static int getBorderWidth(int style){
		// Maps a border style code to pixels: 0 gives 0; 1, 3, 4, 7 and 14 give 1; 5 gives 3; any
		// other code, negative ones included, gives 2.
		switch (style) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 5:
			return 3;
		case 3:
		case 4:
		case 7:
		case 14:
			return 1;
		default:
			return 2;
		}
	}

	/**	克隆一个对象
	 * 
	 *  @param o 对象
	 *  @return 克隆过的对象对象
	 */
	public static Object cloneObject(Object o) throws CloneNotSupportedException {
		// FCloneable objects clone themselves. Other Cloneable objects have their clone method
		// found and invoked reflectively, and any failure there is logged and the original object
		// returned. Non-cloneable objects and null come back unchanged.
		if(o instanceof FCloneable) {
			return ((FCloneable) o).clone();
		} else if(o instanceof Cloneable) {
			Method clone = StableUtils.getDeclaredMethod(o.getClass(), "clone", new Class[] {});
			clone.setAccessible(true);
			try {
				return clone.invoke(o);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return o;
			}
		} else {
			return o;
		}
	}
	
	public static final String[] getMacAddresses() throws java.io.IOException 
	{
	    // Runs a command chosen for the system and scans each output line with parseMacAddress.
	    // Each distinct address is kept once, in output order, skipping any whose parseShort value
	    // equals macMax. An unrecognised system, or a Solaris host whose name cannot be read,
	    // gives an empty array.
	    List macs = new ArrayList();
	    BufferedReader bi = null;
	    Process proc = null;
	    
	    // Windows, AIX and Solaris/SunOS are chosen by os.name. Other systems are probed for
	    // lanscan and then ifconfig, in that order.
	    String osName = System.getProperty("os.name", "");
	    if (osName.startsWith("Windows")) {
	        proc = Runtime.getRuntime().exec(new String[] { "ipconfig", "/all"  },  null);
	    } else if (osName.startsWith("AIX")) {
	        proc = Runtime.getRuntime().exec(new String[] { "netstat", "-v" }, null);
	    } else if (osName.startsWith("Solaris") || osName.startsWith("SunOS")) {
	        String hostName = getFirstLineOfCommand(new String[] { "uname", "-n" });
	        if (hostName != null) {
	            proc = Runtime.getRuntime().exec(new String[] { "/usr/sbin/arp", hostName }, null);
	        }
	    } else if ((new File("/usr/sbin/lanscan")).exists()) {
	        proc = Runtime.getRuntime().exec(new String[] { "/usr/sbin/lanscan" }, null);
	    } else if ((new File("/sbin/ifconfig")).exists()) {
	        proc = Runtime.getRuntime().exec(new String[] { "/sbin/ifconfig", "-a" }, null);
	    }

	    if (proc != null) {
	        InputStream main = proc.getInputStream();
	        bi = new BufferedReader(new InputStreamReader(main), 128);
	        String line = null;
	        
	        while ((line = bi.readLine()) != null) { 
	            String address = parseMacAddress(line);
	            // Duplicates are compared as exact strings, so one address printed in different
	            // letter cases counts twice.
	            if (address != null && parseShort(address) != macMax && !macs.contains(address)) {
	                macs.add(address);
	            }
	        }
	    }
	    
	    String[] rets = new String[macs.size()];
	    return (String[])macs.toArray(rets);
	}
	
	/**
	 * 是否包含mac-address
	 * @param macAddress
	 * @return 是否包含mac-address
	 * @throws IOException
	 */
	public static boolean isMacAddressMatch(String macAddress) throws IOException {
		// Blank input matches anything. Otherwise the input is a comma-separated list, dashes
		// become colons, and both sides are upper-cased, so "aa-bb-cc-dd-ee-ff" matches a listed
		// AA:BB:CC:DD:EE:FF.
		if (StringUtils.isBlank(macAddress)) {
			return true;
		}

		macAddress = macAddress.replaceAll("-", ":");

		String[] macAddresses = BaseUtils.getMacAddresses();
		for (int i = 0; i < macAddresses.length; i++) {
			macAddresses[i] = macAddresses[i].toUpperCase();
		}
		
		String[] allowedMacs = macAddress.split(",");
		for(int i = 0; i < allowedMacs.length; i++) {
			if (ArrayUtils.contains(macAddresses, allowedMacs[i].toUpperCase())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 获得Mac地址
	 * @return Mac地址
	 * @throws IOException
	 */
	public static String getMacAddress() throws java.io.IOException {
	    // Takes the first address found. With none, indexing the empty array throws
	    // ArrayIndexOutOfBoundsException.
	    String[] macAddresses = getMacAddresses();
	    return macAddresses[0];
	}
	
	public static List getVisitInforFromSession() throws JSONException{
	    return SessionDealWith.getVisitInforFromSession();
	}
	
	/**
	 * 取得当前环境支持的打印机
	 * @return 支持的打印机
	 */
	public static String[] getSystemPrinterNameArray() {
		 // Lists the names of the print services that accept auto-sensed input-stream documents
		 // with no extra attributes. If there are none, the array is empty.
		 List printNameList = new ArrayList();
		 PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, new HashPrintRequestAttributeSet());
	     for (int i = 0; i < services.length; i++) {
	    	 printNameList.add(services[i].getName());
		 }
	     String[] locAddrs = new String[printNameList.size()];
		 return (String[])printNameList.toArray(locAddrs);
	}

	 /**
	  * 'a' (97) minus 'W' (87) is 10, so subtracting ascCodeW maps 'a' to 'f' onto 10 to 15 in
	  * parseShort, and ascCodef is the upper bound.
	  */
	 public static int ascCodeW =(int)'W';
	 public static int ascCodef = (int)'f';
	
	 /**
	  * Reads at most hexStep hex digits from the lower-cased text, skipping every other character,
	  * and packs them into a short. "00:1A:2B" reads 0, 0, 1, a and gives 0x001A; "00:FF:..."
	  * gives 0x00FF, which equals macMax.
	  */
	 private static short parseShort(String number) throws NullPointerException {
	     short rval = 0;
	     byte count = 0;
	     String current = number.toLowerCase();
	     
	     for (int i = 0; i < current.length(); i++) {
	         char ch = current.charAt(i);
	    	 
	    	 if (count >= hexStep) break;
	         if (ch >= ascCode0 && ch <= ascCode9) {
	             count++;
	             // Each digit shifts the value left by four bits, and masking with 0xFFFF keeps it
	             // within 16 bits before the cast.
	             rval = (short)(((rval << hexStep) & 0xFFFF) | (ch - ascCode0));
	         } else if (ch >= ascCodea && ch <= ascCodef) {
	             count++;
	             rval = (short)(((rval << hexStep) & 0xFFFF) | (ch - ascCodeW));
	         }
	     }
	     
	     return rval;
	 }
	
	 /**
	  * Returns the command's first output line, or null when it prints nothing. The finally block
	  * closes the reader and the process's other pipes and destroys the process whether or not
	  * reading succeeded.
	  */
	 private static String getFirstLineOfCommand(String[] commands) throws IOException {
	     Process pro = null;
	     BufferedReader bf = null;
	     
	     try {
	         pro = Runtime.getRuntime().exec(commands);
	         bf = new BufferedReader(new InputStreamReader(pro.getInputStream()), 128);
	         return bf.readLine();
	     } finally {
	         if (pro != null) {
	        	 if (bf != null) {
	        		 try {
	        			 bf.close();
	        		 } catch (IOException e) {}
	        	 }
	        	 try {
	        		 pro.getErrorStream().close();
	        	 } catch (IOException e) {}
	        	 try {
	        		 pro.getOutputStream().close();
	        	 } catch (IOException e) {}
	        	 pro.destroy();
	         }
	     }
	 }

	 /**
	  * Value from parseShort that makes getMacAddresses skip an address.
	  */
	 private static short macMax = (short)0xFF;
	 /**
	  * Both the number of digits parseShort reads and the bits shifted per digit.
	  */
	 private static int hexStep = 4;
	 /**
	  * Number of colons parseMacAddress must count, which means six groups.
	  */
	 private static int macPara = 5;

 	 private static String parseMacAddress(String line) {
        // A line containing ETHER and a 0x token returns that token up to the next space, provided
        // at least one character follows the 0x.
        int index = line.indexOf("0x");
        if (index != -1 && line.indexOf("ETHER") != -1) {
            int lindex = line.indexOf(' ', index);
            if (lindex > index + 2) {
                return line.substring(index, lindex);
            }
        }

		int count = 0;
		// Dashes become colons so that dash-separated listings parse the same way.
		if(line.indexOf('-') > -1) {
			line = line.replace('-', ':');
		}

		// Works backwards from the last colon. A colon in the last position makes index exceed
		// length - 2, and the line is rejected.
		index = line.lastIndexOf(':');
		if (index > line.length() - 2) {
			return null;
		}
		// The result ends two characters after the last colon, clipped to the line length.
		int l = Math.min(line.length(), index + 3);
		count++;
		int l2 = index;

		// Walks to earlier colons, counting only those two or three characters before the last
		// counted one. "ether 00:1a:2b:3c:4d:5e" counts five colons and returns from two
		// characters before the first: "00:1a:2b:3c:4d:5e".
		while (count != macPara && index != -1 && index > 1) {
			index--;
			index = line.lastIndexOf(':', index);
			if (l2 - index == 3 || l2 - index == 2) {
				count++;
				l2 = index;
			}
		}

		if (count == macPara && index > 1) {
			return line.substring(index - 2, l).trim();
		}

		return null;
	}

	/**
	 * 将map转化成json Object
	 * @param map 待装换的map
	 * @return json Object
	 * @throws JSONException
	 */
	public static JSONObject map2JSON(Map map) throws JSONException {
		// Copies each entry, turning FArray values into JSONArrays of their elements with ja.put.
		// Keys are cast to String, so any other key type throws ClassCastException.
		JSONObject jo = new JSONObject();
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = map.get(key);
			if (value instanceof FArray) {
				JSONArray ja = new JSONArray();
				FArray farray = (FArray) value;
				for (int i = 0; i < farray.length(); i++) {
					ja.put(farray.elementAt(i));
				}
				value = ja;
			}
			jo.put((String) key, value);
		}
		return jo;
	}

	public static String jsonEncode(Object obj) throws JSONException{
		return JSONObject.valueToString(obj);
	}

	public static Object jsonDecode(String text) throws JSONException{
		// Wrapping the text in brackets lets any JSON value, including a bare number or string,
		// parse as the first array element. Empty text gives null, and "1, 2" returns only 1.
		JSONArray array = new JSONArray("[" + text + "]");
		Object ret = null;
		if (array.length() != 0) {
			ret = array.get(0);
		}
		return ret;
	}

    public static FArray JSONArrayToFArray(JSONArray value) {
        // Converts recursively: nested JSONArrays become nested FArrays through simpleAdd, and
        // other elements go through add. An element whose get throws is skipped, and null input
        // gives null.
        if (value == null) {
            return null;
        }
        FArray array = new FArray();
        for (int i = 0;i<value.length();i++) {
            try {
                if(value.get(i) instanceof JSONArray){
                    array.simpleAdd(JSONArrayToFArray((JSONArray)value.get(i)));
                }else{
                    array.add(value.get(i));
                }
            } catch (JSONException ignore) {
                ;
            }
        }
        return array;
    }	
 
    /**
     * 比较两张图片是否一样
     * @param img1
     * @param img2
     * @return 是否相同
     */
	public static boolean imageEquals(Image img1, Image img2){
		// Identical references, or two nulls, are equal. Otherwise both images are encoded with
		// BaseXMLUtils.imageEncode and the byte arrays compared, so equality depends on encoded
		// content.
		if (img1 == img2) {
			return true;
		}
		if (img1 == null || img2 == null) {
			return img1 == null && img2 == null;
		}
		byte[] b1 = BaseXMLUtils.imageEncode(img1);
		byte[] b2 = BaseXMLUtils.imageEncode(img2);
		if (b1.length != b2.length) {
			return false;
		}
		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}

    /**
     * 获得数据模块
     * @param tableDataName 数据表名
     * @return 数据模块
     */
	public static DataModel getDataModelFromTableDataName(Calculator cal, String tableDataName){
	    // Prefers the shared model. Only when that gives null is the named table data looked up
	    // and a new model created, and an unknown name gives null.
	    DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(cal, tableDataName);
	    if (dm == null) {
	        TableData td = DataUtils.getTableData(cal, tableDataName);
	        dm = td == null ? null : td.createDataModel(cal);
	    }
	    return dm;
	}

	/**
	 * 创建 Servlet URL
	 */
	public static String createServletURL(HttpServletRequest req) {
		// Joins the context path, a '/' and the configured servlet mapping. The root context,
		// whose path is empty, gives a result starting with '/'.
		StringBuffer sb = new StringBuffer();
		sb.append(req.getContextPath());
		sb.append('/').append(ConfigManager.getInstance().getServletMapping());

		return sb.toString();
	}

	/**
	 * 获得请求的参数
	 * @param req 请求
	 * @param name 参数名
	 * @return 参数值
	 */
	public static String getHTTPRequestParameter(HttpServletRequest req, String name){
		return getHTTPRequestEncodeParameter(req, name, true);
	}

	/**
	 * 获得请求的参数
	 * @param req 请求
	 * @param name 参数名
	 * @param decodeURL urlEncoder
	 * @return 参数值
	 */
	public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String name, boolean decodeURL){
		// Searches in this order and stops at the first non-null: request parameter, request
		// attribute, the JSON map in __parameters__, session attribute, then parameter, attribute
		// and session again under the CJK-encoded name.
		Object ret = req.getParameter(name);
		
		if(ret == null) {
			ret = req.getAttribute(name);
		}
		
		if(ret == null) {
			String parameters = req.getParameter("__parameters__");
			// This test is false only when the parameter is absent.
			if(parameters instanceof String) {
				try {
					// Malformed JSON is ignored and the search moves on.
					Map map = GeneralUtils.jsonString2Map(CodeUtils.decodeText(parameters));
					ret = map.get(name);
				} catch (JSONException e) {
				}
			}
		}
	
		if(ret == null) {
			//从session中获得
			HttpSession session = req.getSession(false);
			if(session != null) {
				ret = session.getAttribute(name);
			}
		}

		
		if(ret == null) {
			//用 CJK 编码后的参数名再查找一次
			name = CodeUtils.cjkEncode(name);
			ret = req.getParameter(name);
			if (ret == null) {
				ret = req.getAttribute(name);
				//从session中获得
				if (ret == null) {
					HttpSession session = req.getSession(false);
					if (session != null) {
						ret = session.getAttribute(name);
					}
				}
			}
		}

		// With decodeURL set the value goes through checkURLDecode, where a value found nowhere
		// stays null. Otherwise Utils.objectToString turns it into text.
		if(decodeURL) {
			ret = checkURLDecode(ret);
		} else {
			ret = Utils.objectToString(ret);
		}

		return (String)ret;
	}

	private static String checkURLDecode(Object val) {
		if(val == null) {
			return null;
		}
		// Applies CodeUtils.decodeText and then UTF-8 URL decoding, so "a%20b" gives "a b". A
		// malformed escape such as "100%" makes URLDecoder throw IllegalArgumentException, and the
		// decodeText result is returned instead.
		String text = CodeUtils.decodeText(String.valueOf(val));
		try{
			return URLDecoder.decode(text, "UTF-8");
		}catch (UnsupportedEncodingException ue) {
			return null;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
	
	public static String writeJSLinkContent(NameJavaScriptGroup njg, Repository repo) throws JSONException{
		// Builds one JSON object per hyperlink, always holding its name. When the link has a
		// script, data holds the generated script with newlines removed, or "" if that is null.
		JSONArray array=new JSONArray();
		for(int i=0;i<njg.size();i++){
			JSONObject jo = new JSONObject();
			if(njg.getNameHyperlink(i)!=null&&njg.getNameHyperlink(i).getJavaScript()!=null){
				String str=njg.getNameHyperlink(i).getJavaScript().createJS(repo);
				jo.put("data", str==null?"":str.replaceAll("\n", ""));
			}
			jo.put("name",njg.getNameHyperlink(i).getName());
			array.put(jo);
		}
		return array.toString();
	}
	
	/**
	 * Fully qualified name that createFormParameterUI loads and instantiates.
	 */
	public static String FormParameterUIPath="com.fr.main.parameter.UI.FormParameterUI";
	
	public static boolean hasFormClass(){
	    try {
	        // Reports whether com.fr.form.main.Form can be loaded. Class.forName also runs its
	        // static initialisers.
	        Class.forName("com.fr.form.main.Form");
	        return true;
	    } catch (ClassNotFoundException e) {
	        return false;
	    }
	}
	
	public static ParameterUI createFormParameterUI() throws Exception{
	    // Returns null when the Form class is absent or instantiation fails, and the failure is
	    // logged. If the UI class itself is missing, ClassNotFoundException is rethrown with only
	    // the message. newInstance needs an accessible no-argument constructor.
	    ParameterUI pui = null;
	    if(hasFormClass()){
	        try{
	            Class uiClass = Class.forName(BaseUtils.FormParameterUIPath);
	            try {
	                pui = (ParameterUI) uiClass.newInstance();
	            } catch (InstantiationException e) {
	                FRContext.getLogger().error(e.getMessage());
	            } catch (IllegalAccessException e) {
	                FRContext.getLogger().error(e.getMessage());
	            }
	         }catch (ClassNotFoundException e) {
	             throw new ClassNotFoundException(e.getMessage());
	         }
	    }
	    return pui;
	}

	
	//load Class by ClassLoader
	static Class loadClass(String name) {
		// Turns a missing class into NoClassDefFoundError with the original exception as its
		// cause, so readResource fails with an Error rather than a checked exception.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException x) {
			NoClassDefFoundError exc = new NoClassDefFoundError();
			throw (NoClassDefFoundError)exc.initCause(x);
		}
	}
}
