/*
 * Builds, paints, saves and flattens a page header or footer. It is made of three element lists
 * (left, centre and right) kept by ReportHFBase, plus an optional background. Every add* method
 * ends in addHFElement, which picks a list and an insert position. paint calls toPaintableList,
 * which lays out each list line by line with its own horizontal offset, then draws the background
 * and the paintables inside a clipped, translated copy of the graphics. getHFContent instead
 * flattens the lists into one iText Paragraph, and readXML and writeXML round-trip the lists, the
 * background and the printBackground flag.
 */
package com.fr.main.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.report.core.ReportHFBase;
import com.fr.report.core.element.PageCellElement;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.lowagie.text.Paragraph;

import javax.swing.SwingConstants;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这个h,f代表着整个纸张的报表整页的h,f.包括背景，内容等。
 *
 */
public class ReportHF extends ReportHFBase {

	/**
	 * Paragraph text used when any region holds an image; iteratorList returns exactly this string
	 * for such a region, and checkIsImageInside tests for it by equality.
	 */
	public static final String IMAGE_HEADER_FOOTER = String.valueOf(Integer.MIN_VALUE);//标记内部是图片
	
	/**
	 * Placeholder that iteratorList appends for each PageNumberHFElement, so the text from
	 * getHFContent carries this marker rather than a number.
	 */
	public static final String PAGENUM_HEADER_FOOTER = "PAGENUM_HEADER_FOOTER"; //页码

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Null means paint draws no background.
	 */
	private Background background = null;//背景
	/**
	 * Only consulted when paint is called with printing true; on screen the background is drawn
	 * whatever this holds. writeXML writes it only when false and readXML defaults it to true, so
	 * the flag survives a round trip.
	 */
	private boolean printBackground=true;//是否打印背景

	public Background getBackground() {
		return this.background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public boolean isPrintBackground() {
		return printBackground;
	}

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	/**
	 * 向左显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addLeftText(String cont,FRFont font) {

		// A position of -1 makes addHFElement append at the end; every add* overload without an
		// index delegates this way.
		this.addLeftText(-1,cont,font);
	}

	/**
	 * 向左显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addLeftText(int index, String cont, FRFont font) {

		this.addHFElement(SwingConstants.LEFT,index,new TextHFElement(cont,font));
	}

	/**
	 * 向中心显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addCenterText(String cont,FRFont font) {

		this.addCenterText(-1,cont,font);
	}

	/**
	 * 向中心显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addCenterText(int index, String cont, FRFont font) {

		this.addHFElement(SwingConstants.CENTER,index,new TextHFElement(cont,font));
	}

	/**
	 * 向右显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addRightText(String cont,FRFont font) {

		this.addRightText(-1,cont,font);
	}

	/**
	 * 向右显示的区域追加文本.
	 * @param cont 文本内容
	 * @param font 字体
	 */
	public void addRightText(int index, String cont, FRFont font) {

		this.addHFElement(SwingConstants.RIGHT,index,new TextHFElement(cont,font));
	}

	/**
	 * 向左显示的区域追加页号.
	 * @param font 字体
	 */
	public void addLeftPageNumber(FRFont font) {

		this.addLeftPageNumber(-1,font);
	}

	/**
	 * 向左显示的区域追加页号.
	 * @param font 字体
	 */
	public void addLeftPageNumber(int index, FRFont font) {

		this.addHFElement(SwingConstants.LEFT,index,new PageNumberHFElement(font));
	}

	/**
	 * 向中心显示的区域追加页号.
	 * @param font 字体
	 */
	public void addCenterPageNumber(FRFont font) {

		this.addCenterPageNumber(-1,font);
	}

	/**
	 * 向中心显示的区域追加页号.
	 * @param font 字体
	 */
	public void addCenterPageNumber(int index, FRFont font) {

		this.addHFElement(SwingConstants.CENTER,index,new PageNumberHFElement(font));
	}

	/**
	 * 向右显示的区域追加页号.
	 * @param font 字体
	 */
	public void addRightPageNumber(FRFont font) {

		this.addRightPageNumber(-1,font);
	}

	/**
	 * 向右显示的区域追加页号.
	 * @param font 字体
	 */
	public void addRightPageNumber(int index, FRFont font) {

		this.addHFElement(SwingConstants.RIGHT,index,new PageNumberHFElement(font));
	}

	/**
	 * 向左显示的区域追加总页数.
	 * @param font 字体
	 */
	public void addLeftNumberOfPage(FRFont font) {

		this.addLeftNumberOfPage(-1,font);
	}

	/**
	 * 向左显示的区域追加总页数.
	 * @param font 字体
	 */
	public void addLeftNumberOfPage(int index, FRFont font) {

		this.addHFElement(SwingConstants.LEFT,index,new NumberOfPageHFElement(font));
	}

	/**
	 * 向中心显示的区域追加总页数.
	 * @param font 字体
	 */
	public void addCenterNumberOfPage(FRFont font) {

		this.addCenterNumberOfPage(-1,font);
	}

	/**
	 * 向中心显示的区域追加总页数.
	 * @param font 字体
	 */
	public void addCenterNumberOfPage(int index, FRFont font) {

		this.addHFElement(SwingConstants.CENTER,index,new NumberOfPageHFElement(font));
	}

	/**
	 * 向右显示的区域添加总页数.
	 * @param font 字体
	 */
	public void addRightNumberOfPage(FRFont font) {

		this.addRightNumberOfPage(-1,font);
	}

	/**
	 * 向右显示的区域添加总页数.
	 * @param font 字体
	 */
	public void addRightNumberOfPage(int index, FRFont font) {

		this.addHFElement(SwingConstants.RIGHT,index,new NumberOfPageHFElement(font));
	}

	/**
	 * 向左显示的区域追加一个换行.
	 */
	public void addLeftNewLine() {

		this.addLeftNewLine(-1);
	}

	/**
	 * 向左显示的区域追加一个换行.
	 */
	public void addLeftNewLine(int index) {

		// A newline draws nothing; in layout it ends the current line of its region and, on an
		// otherwise empty line, adds its own height.
		this.addHFElement(SwingConstants.LEFT,index,new NewLineHFElement());
	}

	/**
	 * 向中心显示的区域追加一个换行.
	 */
	public void addCenterNewLine() {

		this.addCenterNewLine(-1);

	}

	/**
	 * 向中心显示的区域追加一个换行.
	 */
	public void addCenterNewLine(int index) {

		this.addHFElement(SwingConstants.CENTER,index,new NewLineHFElement());
	}

	/**
	 * 向右显示的区域追加一个换行.
	 */
	public void addRightNewLine() {

		this.addRightNewLine(-1);
	}

	/**
	 * 向右显示的区域追加一个换行.
	 */
	public void addRightNewLine(int index) {

		this.addHFElement(SwingConstants.RIGHT,index,new NewLineHFElement());
	}

	/**
	 * 向左显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addLeftImage(Image img) {

		this.addLeftImage(-1,img);
	}

	/**
	 * 向左显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addLeftImage(int index, Image img) {

		this.addHFElement(SwingConstants.LEFT,index,new ImageHFElement(img));
	}

	/**
	 * 向中心显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addCenterImage(Image img) {

		this.addCenterImage(-1,img);
	}

	/**
	 * 向中心显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addCenterImage(int index, Image img) {

		this.addHFElement(SwingConstants.CENTER,index,new ImageHFElement(img));

	}

	/**
	 * 向右显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addRightImage(Image img) {

		this.addRightImage(-1,img);
	}

	/**
	 * 向右显示的区域内追加一个图片
	 * @param img 图片
	 */
	public void addRightImage(int index, Image img) {

		this.addHFElement(SwingConstants.RIGHT,index,new ImageHFElement(img));
	}

	/**
	 * 向左显示的区域添加日期
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addLeftDate(FRFont font, DateFormat format) {

		this.addLeftDate(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addLeftDate(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.LEFT,index,new DateHFElement(font,format));
	}

	/**
	 * 中心显示的区域添加日期
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addCenterDate(FRFont font, DateFormat format) {

		this.addCenterDate(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addCenterDate(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.CENTER,index,new DateHFElement(font,format));
	}

	/**
	 * 向右显示的区域添加日期
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addRightDate(FRFont font, DateFormat format) {

		this.addRightDate(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 日期格式
	 */
	public void addRightDate(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.RIGHT,index,new DateHFElement(font,format));
	}

	/**
	 * 向左显示的区域添加时间
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addLeftTime(FRFont font, DateFormat format) {

		this.addLeftTime(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addLeftTime(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.LEFT,index,new TimeHFElement(font,format));
	}

	/**
	 * 向中心显示的区域添加时间
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addCenterTime(FRFont font, DateFormat format) {

		this.addCenterTime(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addCenterTime(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.CENTER,index,new TimeHFElement(font,format));
	}

	/**
	 * 向右显示的区域添加时间
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addRightTime(FRFont font, DateFormat format) {

		this.addRightTime(-1,font,format);
	}

	/**
	 * 作用同上，可指定插入位置
	 * @param font 字体
	 * @param format 时间格式
	 */
	public void addRightTime(int index, FRFont font, DateFormat format) {

		this.addHFElement(SwingConstants.RIGHT,index,new TimeHFElement(font,format));
	}

	/**
	 * 向报表的一个区域添加头、尾信息元素。
	 * @param which 区域
	 * @param pos 插入位置, -1表示追加到末尾
	 * @param element 头或尾元素
	 */
	private void addHFElement(int which, int pos, HFElement element) {

		// Any value other than SwingConstants.RIGHT or CENTER falls through to the left list. A
		// pos of -1, or one at or past the list size, appends; e.g. pos 5 on a 3-element list
		// appends as element 3. Any other negative pos reaches List.add(int, Object) and throws
		// IndexOutOfBoundsException.
		if ( which == SwingConstants.RIGHT ) {
			if ( (pos != -1) && (pos < this.getRightList().size()) ) {
				this.getRightList().add(pos, element);
			}else {
				this.getRightList().add(element);
			}

		} else if ( which == SwingConstants.CENTER ) {
			if ( (pos != -1) && (pos < this.getCenterList().size()) ) {
				this.getCenterList().add(pos, element);
			}else {
				this.getCenterList().add(element);
			}

		} else {
			if ( (pos != -1) && (pos < this.getLeftList().size()) ) {
				this.getLeftList().add(pos, element);
			}else {
				this.getLeftList().add(element);
			}
		}
	}

	/**
	 * 向指定的绘图器绘制这个ReportHF.
	 * @param g2d 绘图器
	 * @param rect 区域大小
	 * @param pageWidth 页宽
	 * @param pagecount 页号
	 * @param paperIndex 总页数
	 * @param pageOffset 页码偏移
	 * @param printing 是否按打印方式绘制
	 * @param resolution 分辨率
	 */
	public void paint(Graphics2D g2d, Rectangle2D rect, int pageWidth, int pagecount, int paperIndex, int pageOffset, boolean printing, int resolution){
		// Layout uses pageWidth, not the width of rect, so alignment offsets are measured against
		// the page width.
		List paintables = this.toPaintableList(pageWidth, pagecount, paperIndex, pageOffset, resolution);
		// Works on a copy so the clip and translation stay local; disposing it at the end leaves
		// the caller's clip and transform as they were.
		Graphics2D imggra = (Graphics2D)g2d.create();
		imggra.clip(rect);
		// Layout places elements starting from 0,0, so after this translation those locations are
		// relative to the corner of rect.
		imggra.translate(rect.getX(), rect.getY());
		// The background goes first so the elements paint over it; when printing it is skipped if
		// printBackground is false.
		if(this.background != null && (!printing || this.printBackground)){
			this.background.paint(imggra, new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight()));
		}
		for(int i = 0; i < paintables.size(); i++){
			HFPaintable hfElement = (HFPaintable)paintables.get(i);
			hfElement.paint(imggra, resolution);
		}
		imggra.dispose();
	}

	/**
	 * Paintables come out in left, centre, right order, which is the order paint draws them. Each
	 * region's starting x comes from an AlignmentOffset: left 0, centre (width - length) / 2,
	 * right width - length; e.g. width 600 and a 100-wide line give 0, 250 and 500.
	 */
	private List toPaintableList(int pageWidth, int pagecount, int paperIndex, int pageOffset, int resolution){
		List paintables = new ArrayList();
		paintables.addAll(Arrays.asList(hfElements2Paintables(this.getLeftList(), pageWidth, new AlignmentOffset() {
			protected int calc(int width, int length) {
				return 0;
			}

		}, pagecount, paperIndex, pageOffset, resolution)));
		paintables.addAll(Arrays.asList(hfElements2Paintables(this.getCenterList(), pageWidth, new AlignmentOffset() {
			protected int calc(int width, int length) {
				// Integer division: width 601 and length 100 give 250.
				return (width - length) / 2;
			}

		}, pagecount, paperIndex, pageOffset, resolution)));
		paintables.addAll(Arrays.asList(hfElements2Paintables(this.getRightList(), pageWidth, new AlignmentOffset() {
			protected int calc(int width, int length) {
				return width - length;
			}

		}, pagecount, paperIndex, pageOffset, resolution)));
		return paintables;
	}

	/**
	 * Walks one region and breaks it into lines at each NewLineHFElement. The pending line's
	 * elements are positioned together once the line ends, so each line is aligned as a whole, and
	 * y then moves down by the line's tallest element. The last line has no closing newline and is
	 * positioned after the loop. Newline elements are never returned as paintables.
	 */
	private static HFPaintable[] hfElements2Paintables(List elements, int width, AlignmentOffset alignmentOffset,int pagecount, int paperIndex, int pageOffset, int resolution) {
		int y = 0;
		List list = new ArrayList();
		List paintables = new ArrayList();
		for (int i = 0; i < elements.size(); i++) {
			HFElement hfElement = (HFElement) elements.get(i);
			// Runs for every element, newline included; for page-number and total-page elements it
			// writes the current numbers into the element itself. For a newline the returned
			// paintable is discarded.
			HFPaintable paintable = createPaintable(hfElement, pagecount, paperIndex, pageOffset);
			if (hfElement instanceof NewLineHFElement) {
				setHFPaintableLocation(list, width, y, alignmentOffset, resolution);
				double heightOfList = getHeightOfPaintableList(list, resolution);
				// A line with no elements, such as two newlines in a row, still advances by the
				// newline element's own height.
				heightOfList = heightOfList != 0 ? heightOfList : hfElement.getSize(resolution).getHeight();
				y += heightOfList;
				// Cleared only after positioning, since setHFPaintableLocation needs the line's
				// members to sum their widths.
				list.clear();
			} else {
				if(hfElement instanceof FormulaHFElement){
			    	String content = ((FormulaHFElement)hfElement).getText();
			    	// The result is written back into the element, so it keeps the value from the
			    	// most recent call. An empty result keeps the existing text;
			    	// evalHFPageNumberValue returns one when neither page token occurs.
			    	String formulaContent = evalHFPageNumberValue(((FormulaHFElement)hfElement).getFormulaContent(), pagecount, paperIndex, pageOffset);
			    	((FormulaHFElement)hfElement).setText(StringUtils.isEmpty(formulaContent) ? content : formulaContent);
			    }
				
				list.add(paintable);
				paintables.add(paintable);
			}
		}
		setHFPaintableLocation(list, width, y, alignmentOffset, resolution);
		return (HFPaintable[]) paintables
				.toArray(new HFPaintable[paintables.size()]);
	}

	/**
	 * Returns an empty string when content has neither $$page_number nor $$totalPage_number.
	 * Otherwise the tokens become pagecount + pageOffset - 1 and paperIndex + pageOffset - 1, and
	 * the text is evaluated by Calculator. E.g. page 3 of 10 gives 3 and 10 with pageOffset 1, or
	 * 7 and 14 with pageOffset 5.
	 */
	private static String evalHFPageNumberValue(String content, int pagecount, int paperIndex, int pageOffset){
    	 boolean isNormalHF = true;
    	 
    	 if(content.indexOf("$$page_number") != -1 || content.indexOf("$$totalPage_number") != -1){
 			isNormalHF = false;
 		 }
         if(!isNormalHF){
          	 content = Utils.replace(content, "$$page_number", String.valueOf(pagecount + pageOffset -1));
          	 content = Utils.replace(content, "$$totalPage_number", String.valueOf(paperIndex + pageOffset -1));
          	 try {
  				Calculator calculator = Calculator.createCalculator();
  				Object result = calculator.eval(content);
  				// A PageCellElement result is converted to its plain value before being turned
  				// into text; a null result becomes the string "null".
  				if(result instanceof PageCellElement){
  					result = CalculatorProviderContext.getValueConverter().result2Value(result);
  				}
  		        content = String.valueOf(result);
  			} catch (UtilEvalError e) {
  				// On an evaluation error the message is logged, and the text is returned with its
  				// tokens replaced but not evaluated.
  				FRContext.getLogger().error(e.getMessage());
  			}
          }else{
        	content = "";
          }
         return content;
    }
    
    /**
     * Removes every +, -, * and / and all spaces, then tests whether the rest parses as an int. "3
     * + 4" becomes "34" and passes, while "2.5", an empty string and values outside the int range
     * fail.
     */
    public static boolean isInteger(String content){
       String regex = "[-+*/]"; 
       Matcher testmatcher = Pattern.compile(regex).matcher(content); 
       String temp = testmatcher.replaceAll("").replaceAll(" ", "");
  
       try {
           Integer.parseInt(temp);//判断字符串是不是纯数字 
           return true; 
       } catch (NumberFormatException e) { 
       	   return false;
       } 
    }

	/**
	 * A line's height is that of its tallest element; an empty list yields 0.0, which the caller
	 * replaces with the newline's height.
	 */
	private static double getHeightOfPaintableList(List list, int resolution) {
		double height = 0.0;
		for (int i = 0; i < list.size(); i++) {
			HFPaintable paintable = (HFPaintable) list.get(i);
			height = Math.max(height, paintable.getHFElement().getSize(resolution).getHeight());
		}
		return height;
	}

	/**
	 * Sums the element widths into an int, lets AlignmentOffset pick the starting x, then places
	 * each element right after the previous one on row y. E.g. widths 40 and 60 in a centred 600
	 * region give length 100, so x is 250 and then 290. Each width is truncated to int as it is
	 * added, and an empty list is left alone.
	 */
	private static void setHFPaintableLocation(List list, int width, double y, AlignmentOffset alignmentOffset, int resolution) {
		if(list.size() > 0){
			int length = 0;
			for(int i = 0; i < list.size(); i++){
				HFPaintable paintable = (HFPaintable) list.get(i);
				length += paintable.getHFElement().getSize(resolution).getWidth();
			}
			int x = alignmentOffset.calc(width, length);
			for(int i = 0; i < list.size(); i++){
				HFPaintable paintable = (HFPaintable) list.get(i);
				paintable.setPaintLocation(new Point2D.Double(x, y));
				x += paintable.getHFElement().getSize(resolution).getWidth();
			}
		}
	}

	/**
	 * Page-number text is pagecount + pageOffset - 1, so page 1 with offset 1 shows 1. The total
	 * is built from paperIndex the same way and shows ??? when paperIndex is negative. Both are
	 * written into the element itself.
	 */
	private static HFPaintable createPaintable(HFElement hfElement, int pagecount, int paperIndex, int pageOffset) {
		if (hfElement instanceof PageNumberHFElement) {
			((PageNumberHFElement) hfElement).setText(String.valueOf(pagecount + pageOffset -1));
		} else if (hfElement instanceof NumberOfPageHFElement) {
			((NumberOfPageHFElement) hfElement).setText(paperIndex < 0 ? "???" : String.valueOf(paperIndex + pageOffset -1));
		}
		// Images get an image paintable and any TextHFElement a text paintable. Anything else
		// becomes a text paintable around a new empty TextHFElement with the default font.
		if (hfElement instanceof ImageHFElement) {
			return new ImageHFPaintable((ImageHFElement) hfElement);
		} else if (hfElement instanceof TextHFElement) {
			return new TextHFPaintable((TextHFElement) hfElement);
		} else {
			return new TextHFPaintable(new TextHFElement());
		}
	}

	/**
	 * Read xml
	 * @param reader XMLableReader.
	 */
	public void readXML(XMLableReader reader) {
		
		// An absent attribute means true, matching writeXML, which writes it only when false.
		this.setPrintBackground(reader.getAttrAsBoolean("printBackground",true));
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					// Each list tag replaces that region's contents: an existing list is cleared
					// in place, and a missing one is created and set. Unknown tags are ignored.
					if (tagName.equals("LeftList")) {//左对齐容器
						List list = ReportHF.this.getLeftList();
						if (list == null) {
							list = new ArrayList();
							ReportHF.this.setLeftList(list);
						} else {
							list.clear();
						}
						ReportHF.this.readHFElement(list, reader);
					} else if (tagName.equals("CenterList")) {//居中对齐容器
						List list = ReportHF.this.getCenterList();
						if (list == null) {
							list = new ArrayList();
							ReportHF.this.setCenterList(list);
						} else {
							list.clear();
						}
						ReportHF.this.readHFElement(list, reader);
					} else if (tagName.equals("RightList")) {//右对齐容器
						List list = ReportHF.this.getRightList();
						if (list == null) {
							list = new ArrayList();
							ReportHF.this.setRightList(list);
						} else {
							list.clear();
						}
						ReportHF.this.readHFElement(list, reader);
					}else if(tagName.equals("Background")){//背景
						ReportHF.this.setBackground(BaseXMLUtils.readBackground(reader));
					}
				}
			}
		});
	}

	/**
	 * Adds each child that HFElementXMLUtils can read; a null result is skipped, so unreadable
	 * children drop out rather than leave gaps.
	 */
	private void readHFElement(final List elemList,
							   XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					HFElement elem = HFElementXMLUtils.readXML(reader);
					if (elem != null) {
						elemList.add(elem);
					}
				}
			}
		});
	}

	/**
	 * Write xml
	 * @param writer XMLPrintWriter.
	 */
	public void writeXML(XMLPrintWriter writer, boolean isHeader, int pageType) {

		// isHeader picks the Header or Footer tag, and the caller-supplied pageType is stored as
		// the reportPageType attribute.
		if(isHeader) {
			writer.startTAG("Header");
		}else {
			writer.startTAG("Footer");
		}
		
		writer.attr("reportPageType", pageType);
		
		if(!printBackground){
			writer.attr("printBackground", this.printBackground);
		}

		//写背景
		BaseXMLUtils.writeBackground(writer, this.background);

		// Null lists are skipped, and the others are written left, centre, right after the
		// background; readXML matches them by tag name, not by order.
		List list = null;
		list = this.getLeftList();
		if (list != null) {
			this.writeHFElementList(writer, list, "LeftList");
		}

		list = this.getCenterList();
		if (list != null) {
			this.writeHFElementList(writer, list, "CenterList");
		}

		list = this.getRightList();
		if (list != null) {
			this.writeHFElementList(writer, list, "RightList");
		}

		// Closes the Header or Footer tag opened above.
		writer.end();
	}

	/**
	 * Write the compound tag of HFElements in the list
	 * @param writer Writer
	 * @param list list of HFElement
	 * @param tagName the tag
	 */
	private void writeHFElementList(XMLPrintWriter writer, List list,
									String tagName) {
		writer.startTAG(tagName);
		for (int i = 0; i < list.size(); i++) {
			HFElement element = (HFElement) list.get(i);
			HFElementXMLUtils.writeXML(writer, element);
		}
		writer.end();
	}

	/**
	 * Clone
	 *
	 * @return Clone object
	 */
	public Object clone()
			throws CloneNotSupportedException {
		// Only the background is cloned here; how the three element lists are copied is left to
		// super.clone.
		ReportHF hf = (ReportHF) super.clone();
		if (this.getBackground() != null) {
			hf.setBackground((Background) this.getBackground().clone());
		}
		return hf;
	}

	/**
	 * Flattens the header or footer into one iText Paragraph. E.g. left "A", centre empty and
	 * right "B" give the text "AB" aligned right. Page numbers appear as PAGENUM_HEADER_FOOTER,
	 * while formulas are evaluated with the given numbers.
	 */
	public Paragraph getHFContent(int pagecount, int paperIndex, int pageOffset){

		// Each region is collected into its own buffer, so centerContent and rightContent hold only
		// their own region; the final text is the concatenation of left, centre and right.
		StringBuffer sbuffer = new StringBuffer();
        sbuffer = iteratorList(sbuffer, pagecount, paperIndex, this.getLeftList(), pageOffset);
        String contents = sbuffer.toString();
        
        sbuffer = iteratorList(new StringBuffer(), pagecount, paperIndex, this.getCenterList(), pageOffset);
        String centerContent = sbuffer.toString();
        
        sbuffer = iteratorList(new StringBuffer(), pagecount, paperIndex, this.getRightList(), pageOffset);
        String rightContent = sbuffer.toString();
    	
    	// One image in any region replaces the text of all three regions with the marker.
    	contents = checkIsImageInside(contents, centerContent, rightContent) ? IMAGE_HEADER_FOOTER : contents + centerContent + rightContent;
    	
    	Paragraph p = new Paragraph(contents);
    	// Alignment comes from each region's own text: centre first, then right, otherwise left.
    	if(StringUtils.isNotEmpty(centerContent)){
    		p.setAlignment(Paragraph.ALIGN_CENTER);
    	}else if(StringUtils.isNotEmpty(rightContent)){
    		p.setAlignment(Paragraph.ALIGN_RIGHT);
    	}else{
    		p.setAlignment(Paragraph.ALIGN_LEFT);
    	}
    	
    	return p;
	}
	
	//任一区域的内容恰为图片标记时, 视为包含图片
	private boolean checkIsImageInside(String contents, String centerContent, String rightContent){
		// Exact equality is enough because iteratorList returns only the marker for a region that
		// holds an image.
		return ComparatorUtils.equals(contents, IMAGE_HEADER_FOOTER) || ComparatorUtils.equals(centerContent, IMAGE_HEADER_FOOTER) || ComparatorUtils.equals(rightContent, IMAGE_HEADER_FOOTER);
	}

	/**
	 * Stops at the first image and returns a fresh buffer holding only the marker, dropping all
	 * text gathered so far in the given buffer. Total pages are appended raw, without
	 * pageOffset.
	 */
	private StringBuffer iteratorList(StringBuffer sbuffer, int pagecount, int paperIndex, List list, int pageOffset) {
		// Formulas are evaluated as in layout, but the element is not changed here; when neither
		// page token is present, the stored text is used. Element kinds without a case of their
		// own are appended through toString.
		for(int i = 0; i < list.size(); i++){
	        Object hfElement = list.get(i);
	        if(hfElement instanceof FormulaHFElement){
	        	String content = ((FormulaHFElement)hfElement).getText();
	        	String formulaContent = evalHFPageNumberValue(((FormulaHFElement)hfElement).getFormulaContent(), pagecount, paperIndex, pageOffset);
	        	sbuffer.append(StringUtils.isEmpty(formulaContent) ? content : formulaContent);
	        }else if(hfElement instanceof ImageHFElement){
	        	//遇到图片时不再继续迭代, 直接返回图片标记
	        	return new StringBuffer(IMAGE_HEADER_FOOTER);
	        }else if(hfElement instanceof PageNumberHFElement){
	        	sbuffer.append(PAGENUM_HEADER_FOOTER);
	        }else if(hfElement instanceof NumberOfPageHFElement){
	        	sbuffer.append(paperIndex);
	        }else{
	        	sbuffer.append(hfElement.toString());
	        }
	     }
		return sbuffer;
	}

	/**
	 * Gives the starting x of a line from the region width and the line's total width.
	 */
	private abstract static class AlignmentOffset {
		protected abstract int calc(int width, int length);
	}
}
