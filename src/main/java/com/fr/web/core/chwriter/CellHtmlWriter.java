/*
 * Turns one report cell into an HTML td tag. Subclasses decide where the cell sits, whether it is
 * visible, whether its content is drawn and which widget it carries. cell2Tag runs a fixed
 * sequence: create a fresh resTag, size the cell, resolve GUI attributes, wrap hyperlinks, set the
 * id and compute the raw value, then draw background, content and widget before subclass hooks add
 * attributes. Per-cell state lives in instance fields (resTag, cellWidth, cellHeight,
 * cellGUIAttr), so a writer handles one cell at a time and each step reads what earlier steps
 * stored. The raw value is placed in the calculator under $$$ while the cell is processed.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CellHtmlWriter {
    protected Repository repo;

    protected Tag resTag;//创建一个名为"td"的tag

    /**
     * Pixel sizes summed over the cell's box by calculateCellWidthAndHeight; background, value
     * wrapper and text fitting all read them.
     */
    protected int cellWidth;
    protected int cellHeight;

    /**
     * Set to a default when the cell has none, so the tooltip, value and HTML steps can
     * dereference it without a null check.
     */
    protected CellGUIAttr cellGUIAttr;

    /**
     * When set, showUseHeavy chooses the heavy div and table wrapper whatever the adjust mode.
     */
    protected boolean heavy = false;

    /**
     * When true, cell2Tag does not add the 130% line-height.
     */
    private boolean isQuickModel=false;
    
    protected int reportIndex;
    
    /**
     * Last part of each cell id, so cells at the same position in different tables of one page get
     * different ids.
     */
    protected int tableID = 0;
    
    protected ReportSettings reportSettings;
    
    public CellHtmlWriter(Repository repo, int reportIndex, ReportSettings reportSettings) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }
    
    /**
     * Order matters: resTag must exist before any step adds to it, cellGUIAttr must be set before
     * the tooltip and value steps read it, and $$$ is set by calculateRawValue before
     * shouldDrawContent and processWidget receive the calculator.
     */
    public Tag cell2Tag(HtmlWriteCellBox resultCellBox, WebReportCase wrc, Rectangle r, Rectangle box,
                        Calculator calculator) throws JSONException {
        CellElement ce = resultCellBox.getCell();

        initCellTagAndFillColumnRowSpan(r);
        
        // A column with zero pixel width hides the whole td, but the tag is still built and
        // filled.
        hideCellWhenNeed(wrc.getColumnPixWidth(ce.getColumn()));
        
        calculateCellWidthAndHeight(wrc, box);
        makeSureCellGUIAtrrNotEmpty(ce);
        
		// contentTag is where content goes: either resTag itself or a link span inside it.
		Tag contentTag = dealWithHyperlinkGroup(ce, this.resTag);
		
		ColumnRow cr = createAndMarkColumnRow(resultCellBox);

        calculateTooltip(calculator, wrc);
        
        Object rawValue = calculateRawValue(ce, calculator);
        
        if (this.shouldDrawBackground(resultCellBox)) {
            ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(ce.getStyle(), this.cellWidth, this.cellHeight),
                    this.resTag, this.cellGUIAttr, this.repo, rawValue); // 画背景
        }
        
        if (shouldDrawContent(rawValue, ce, calculator, contentTag) == true) {
        	this.dealBeforeDrawContent(resultCellBox);
            this.drawContent(resultCellBox, rawValue, contentTag); // 画内容
        }
        
        dealWidgetWhenNotEmpty(ce, cr, rawValue, calculator);
        
        processOtherAttributes(resultCellBox);
        
        anyElse(resultCellBox);
        
        // Removing $$$ only after every step keeps the value readable during drawing and widget
        // handling, and stops a later cell from reading this cell's value.
        calculator.remove("$$$"); // 放在最后remove掉

        // The 130% line-height is added only when rendering is not quick, the style has zero line
        // spacing and getMode resolves to 1.
        if(!isQuickModel && ce.getStyle().getLineSpacing()==0 && getMode()==1) {
        	this.resTag.css("line-height", "130%");
        }
    
        return this.resTag;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    private int getMode(){
    	// The cell's own adjust mode wins unless it is the default; otherwise, or with no GUI
    	// attr, the report's shrink-to-fit mode applies.
    	if(this.cellGUIAttr!=null && this.cellGUIAttr.getAdjustMode()!=CellGUIAttr.ADJUST_MODE_DEFAULT){
    		return this.cellGUIAttr.getAdjustMode();
    	}
    	return this.reportSettings.getShrinkToFitMode();
    }
    
	private void initCellTagAndFillColumnRowSpan(Rectangle r) {
		this.resTag = new Tag("td");
        
        // Spans are written only when greater than 1, so a single cell carries no colSpan or
        // rowSpan.
        if (r.width > 1) {
            this.resTag.attr("colSpan", r.width + "");
        }

        if (r.height > 1) {
            this.resTag.attr("rowSpan", r.height + "");
        }
	}
    
	private void hideCellWhenNeed(int columnPixWidth) {
		if(columnPixWidth == 0){
        	this.resTag.css("display","none");
        }
	}
	
    private void calculateCellWidthAndHeight(WebReportCase wrc, Rectangle box) {
        this.cellHeight = 0;

        // Sums the pixel heights of the box's rows and the widths of its columns; e.g. rows of 20
        // and 25 px give cellHeight 45.
        for (int i = 0, row = box.y; i < box.height; i++, row++) {
            this.cellHeight += wrc.getRowPixHeight(row);
        }

        this.cellWidth = 0;

        for (int i = 0, column = box.x; i < box.width; i++, column++) {
            this.cellWidth += wrc.getColumnPixWidth(column);
        }
        
        // Only browsers reporting isUseTDWidthInTable get an explicit width attribute on the td.
        if (repo.getBrowser().isUseTDWidthInTable()) {
            this.resTag.attr("width", this.cellWidth + "");
        }
    }
    
    private void makeSureCellGUIAtrrNotEmpty(CellElement ce) {
        this.cellGUIAttr = ce.getCellGUIAttr();

        if (this.cellGUIAttr == null) {
            this.cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
    }
    
	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox resultCellBox) {
		// 所处的column row
		ColumnRow cr = this.getColumnRowOfBox(resultCellBox);

		// Without a ColumnRow the td gets no id, and the null is passed on to the widget step.
		if (cr != null) {
		    this.writeLocationID(cr);
		    this.columnRowPosition(cr);
		}
		return cr;
	}
	
    /**
     * Resolves the value in three stages. A Formula is replaced by its result, large objects are
     * resolved by the show-as-image and download settings, and then subclasses may inspect the
     * result. It relies on cellGUIAttr being set, which cell2Tag does before calling it.
     */
    public Object calculateRawValue(CellElement ce, Calculator calculator){
        Object rawValue = this.getRawValue(ce);
        
		if (rawValue instanceof Formula) {
			processFormula(ce, (Formula) rawValue);
		    rawValue = this.dealWithValue4Formula((Formula) rawValue);
		}
		
		rawValue = unwrapLobs(rawValue);
		
		processUnwrappedRawValue(ce, rawValue);
		
		// Stored under $$$ so the later steps that receive the calculator can read the cell's
		// resolved value.
		calculator.set("$$$", rawValue);
    	
    	return rawValue;
    }

    private void calculateTooltip(Calculator calculator, WebReportCase wrc) {
        String tooltipAllText = this.cellGUIAttr.getTooltipText();
        if (tooltipAllText != null) {
            resTag.attr("title", tooltipAllText);
        }
    }
    
	public boolean showUseHeavy(CellElement cellElement) {
		// Same resolution as getMode, but read straight from the element, so it works without
		// cellGUIAttr.
		int mode = (cellElement.getCellGUIAttr() == null || cellElement.getCellGUIAttr().getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT) ?
        reportSettings.getShrinkToFitMode() : cellElement.getCellGUIAttr().getAdjustMode();
		
	    // The heavy wrapper is used for modes other than 1 and 2 outside quirks mode, or whenever
	    // the heavy flag is on; e.g. mode 1 is heavy only after setHeavy(true).
	    return (mode != 1 && mode != 2 && !repo.getBrowser().isQuirksModel()) || this.isHeavy();
	}
	
	private void drawContent(HtmlWriteCellBox resultCellBox, Object rawValue,
			Tag contentTag) {
		CellElement cellElem = resultCellBox.getCell();
		Style style = cellElem.getStyle();
		
        // The display value is unwrapped and formula-resolved again because getDisplayValue may
        // return an object that needs the same handling as the raw value.
        rawValue = this.getDisplayValue(cellElem, rawValue);
        rawValue = unwrapLobs(rawValue);
        
        // One pixel less than the wrapper height; e.g. 45 gives 44, and a zero height gives -1.
        int height = Math.max(this.getHeightOfValueWrapper(resultCellBox), 0) - 1;
        Tag valueWrapper = this.getValueWrapper(contentTag, style, cellElem, height);
        
        if (rawValue instanceof Formula) {
        	this.processFormula(cellElem, (Formula) rawValue);
            rawValue = this.dealWithValue4Formula((Formula) rawValue);
        }
        
        // The paintable path is also chosen for a null value; only the text path skips null.
        if (this.shouldBeDisplayAsVerticalText(style, rawValue)) {
            this.displayVerticalText(style, rawValue, valueWrapper,height);
        } else if (rawValue != null) {
            this.displayNormalText(cellElem, rawValue, valueWrapper, height);
        }
	}


	private boolean shouldBeDisplayAsVerticalText(Style style, Object rawValue) {
		// Painters, images, attachments and values shown as image or download go to the paintable
		// path, together with vertical text and these text style and alignment values.
		return style.getVerticalText() == Style.VERTICALTEXT ||
		style.getTextStyle() == 3 || style.getTextStyle() == 2
		|| BaseUtils.getAlignment4Horizontal(style) == 6 ||

        (rawValue instanceof Painter || rawValue instanceof Image) || rawValue instanceof Attachment || this.cellGUIAttr.isShowAsImage()
                || this.cellGUIAttr.isShowAsDownload(); // 如果是Painter或者Image需要强制使用垂直对齐
	}

	private void displayVerticalText(Style style, Object rawValue, Tag valueWrapper, int height) {
		//如果是带有html的字符串，需要装换成image
		if(rawValue instanceof String && cellGUIAttr.isShowAsHTML()){
			rawValue = PaintUtils.createHTMLContentBufferedImage((String)rawValue,
		    		new Rectangle(cellWidth, cellHeight), 0, 0);
		}
		// Subclasses returning true from painterAsImage get the print variant of the paintable
		// tag.
		if (painterAsImage()){
			ReportHTMLWriterUtils.value2PaintableTag4Print(rawValue,
					new StyleWithSize(style, cellWidth, height), valueWrapper, repo);
		}else{
			ReportHTMLWriterUtils.value2PaintableTag(rawValue,
					new StyleWithSize(style, cellWidth, height), valueWrapper, repo);
		}
		
		style.derivePadding(0, 0); // 此时这个derive的结果没用
	}

	private void displayNormalText(CellElement cellElem, Object rawValue,
								   Tag valueWrapper, int height) {
		
	    Html htmlTorender = getHtmlValue(cellElem, rawValue, valueWrapper, height);

		if (htmlTorender != null) {
            valueWrapper.sub(htmlTorender);
        }
	}

    /**
     *  放入Value中的Html里面
     */
    private Html getHtmlValue(CellElement cellElem, Object rawValue,
                             Tag valueWrapper, int height) {
        Style style = cellElem.getStyle();
        String text = null;

        // A widget that is not an editor suppresses the text: text stays null and no Html is
        // returned.
        Widget widget = getWidgetOfCell(cellElem);
        if (cellGUIAttr.isShowAsHTML()){
            valueWrapper.attr("showAsHtml", "true");
            if(widget == null || widget.isEditor()){
            	String str = Utils.objectToString(rawValue);
            	// 将所有脚本清除
            	text = Pattern.compile("<" + "script[^>]*>[\\d\\D]*?</script>", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
            	text = Pattern.compile("</?(iframe|frame|frameset|object|embed|applet|meta|base|script)\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(text).replaceAll("");
            	// 事件属性与脚本链接只在标签里清除，单元格的普通文字保持原样
            	Matcher tag = Pattern.compile("<[a-z][^\"'>]*(?:(?:\"[^\"]*\"|'[^']*')[^\"'>]*)*(?:>|$)", Pattern.CASE_INSENSITIVE).matcher(text);
            	StringBuffer sb = new StringBuffer();
            	while (tag.find()) {
            		// Drops event attributes that follow whitespace, a slash or a quote, e.g. <b
            		// onclick="f()"> becomes <b >. It then turns a javascript: or vbscript: scheme
            		// in link attributes into #, e.g. href="javascript:x()" becomes href="#x()".
            		String t = Pattern.compile("(?<=[\\s/\"'])on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE).matcher(tag.group()).replaceAll("");
            		t = Pattern.compile("(href|src|action|formaction|xlink:href)\\s*=\\s*([\"']?)\\s*(javascript|vbscript)\\s*:", Pattern.CASE_INSENSITIVE).matcher(t).replaceAll("$1=$2#");
            		// quoteReplacement keeps any $ or backslash in the tag text literal, so
            		// appendReplacement does not read them as group references.
            		tag.appendReplacement(sb, Matcher.quoteReplacement(t));
            	}
            	// appendTail adds the text after the last tag, so text between tags passes through
            	// unchanged.
            	text = tag.appendTail(sb).toString();
            }
        }else{
        	if(widget == null || widget.isEditor()){
        		// Plain values are formatted by the cell's format. The style may then be adapted
        		// to fit the text into the cell size at the repository's resolution, and the text
        		// is HTML-encoded.
        		text = Style.valueToText(rawValue, cellElem.getStyle().getFormat());
        		style = Style.modCellStyleString(cellWidth, height, text, style, repo.getResolution());
                text = CodeUtils.htmlEncode(text);
        	}
        }

        Html res = null;
        // 创建Html
        if (StringUtils.isNotBlank(text)) {
            res = new TextHtml(text);

            // Subscript wins when both subscript and superscript are set.
            if (style.getFRFont().isSubscript()) {
                res = new Tag("sub").sub(res);
            } else if (style.getFRFont().isSuperscript()) {
                res = new Tag("sup").sub(res);
            }
        }
        return res;
    }
    
	private void dealWidgetWhenNotEmpty(CellElement cellElem, ColumnRow cr,
			Object rawValue, Calculator calculator) {
		Widget widget = this.getWidgetOfCell(cellElem);
		// processWidget runs only for cells that have a widget.
		if (widget != null) {
			processWidget(cellElem, widget, rawValue, cr, calculator);
		}
	}
    
    protected boolean painterAsImage(){
    	return false;
    }

    /****************** 以下为protected函数 *********************/
    /**
     * 将ColumnRow作为Cell的id，在cell2Tag中方法中调用，在writeLocationID方法之后调用。
     * 方法writeLocationID有将ColumnRow作为cell的id的标记作用。
     * @param cr ColumnRow对象
     */
    protected void columnRowPosition(ColumnRow cr) {
    	// Both id writers set the same attribute, so columnRowPosition, called second, decides the
    	// id. E.g. reportIndex 2 and tableID 1 give the ColumnRow's text followed by -2-1.
    	resTag.attr("id", cr + "-" + reportIndex + "-" + tableID);
    }

    /**
     * 将ColumnRow作为Cell的id，在cell2Tag中方法中调用，在columnRowPosition方法之前调用。 方法writeLocationID有将ColumnRow作为cell的id的标记作用。
     * 
     * @param cr
     *            ColumnRow对象
     */
    protected void writeLocationID(ColumnRow cr) {
    	resTag.attr("id", cr + "-" + reportIndex + "-" + tableID);
    }

    protected abstract ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellElementBox);

    protected abstract boolean isVisible(HtmlWriteCellBox cellElementBox);

    protected boolean shouldDrawBackground(HtmlWriteCellBox resultCellBox) {
        return isVisible(resultCellBox);
    }

    protected abstract boolean shouldDrawContent(Object rawValue, CellElement cellElem, Calculator calculator, Tag tag);

	/**
	 * 把自己能够占用的所有的高度都给占用了， 不过也不一定能够全给占用， 如果当前格子本身是没有这么大的,
	 * 那么就不占用你当前格子能占用的高度了
	 */
	protected int getHeightOfValueWrapper(HtmlWriteCellBox resultCellBox) {
		return this.cellHeight;
	}
	
    private Tag getValueWrapper(Tag contentTag, Style style, CellElement cellElem,
            int contentHeight) {
        Tag valueWrapper = contentTag;

        // In heavy mode, content goes into a td nested in div.fx > table > tbody > tr. The td is
        // sized to the content height and to the cell width minus padding and borders.
        if (this.showUseHeavy(cellElem)) {
        	Tag div;
        	div = new Tag("div").cls("fx").css("height", contentHeight + "px");
        	// When skipValueWrapper is true the div is still built but not attached, so the
        	// returned td is not inside contentTag.
        	if(!this.skipValueWrapper(cellElem))contentTag.sub(div);
        	// EXCEL的宽度计算 需要减掉一部分TD左右内边距
			double total = (PT.pt2pix(style.getPaddingLeft()+style.getPaddingRight() == 2? 0 :  style.getPaddingRight(),
                    repo.getResolution()) + (style.getBorderLeftWidth() + style.getBorderRightWidth()));
            valueWrapper = new Tag("td").attr("hv", "true").css("height", contentHeight + "px").css("width", (cellWidth - total) + "px");
           // 考虑单元格的样式 单元格类型等
           valueWrapper.attr("class", style.getContentClsCss(cellElem.getValue()));
           valueWrapper.css(style.getContentStyleCssMap());
           
        	div.sub(new Tag("table").css("width", (cellWidth - total) + "px")
        			.sub(new Tag("tbody").sub(new Tag("tr").sub(valueWrapper))));
        }
        return valueWrapper;
    }
    
    /**
     * 
     * 是否要跳过valueWrapper，这个div的控制
     * 
     * @param cellElem  单元元素
     * @return  跳过返回true not false
     */
    protected boolean skipValueWrapper(CellElement cellElem){
    	return false;
    }
    
    protected Object getRawValue(CellElement cellElem){
    	return cellElem.getValue();
    }

    protected void processFormula(CellElement cellElem, Formula formula) {
    }

    protected void processUnwrappedRawValue(CellElement cellElem, Object rawValue) {
    }
    
    protected Object getDisplayValue(CellElement cellElem, Object rawValue) {
        return rawValue;
    }

    /**
	 * 如果不为空，得到实际上的widget
	 * 
	 * @param cellElem
	 *            单元格元素
	 */
    protected abstract Widget getWidgetOfCell(CellElement cellElem);

    /**
     * 计算widget, 将其按照要求放到最后的html中去
     */
    protected void processWidget(CellElement cellElem, Widget widget, Object rawValue,
            ColumnRow cr, Calculator calculator) {
//nothing
    }

    /**
     * 对cellGUIAttr进行一些postprocess
     */
    protected void processOtherAttributes(HtmlWriteCellBox resultCellBox) {
//nothing 
    }

    /**
     * 任意其他的方法
     */
    protected void anyElse(HtmlWriteCellBox resultCellBox) {
//nothing
    }

    /**
     * 处理完cellGUIAttr之后，在画内容之前进行的操作
     * @param cellElementBox 页面单元格盒子
     */
    protected void dealBeforeDrawContent(HtmlWriteCellBox cellElementBox) {
    	//nothing
    }

    protected Tag dealWithHyperlinkGroup(CellElement cellElem, Tag initTag) throws JSONException {
    	//直接hyperlink
		NameJavaScriptGroup js = cellElem.getNameHyperlinkGroup();
		// With a non-empty link group, a span inside the td carries the click handler when the
		// background is absent or a plain color. Any other background puts the handler on the td
		// itself, and the returned tag is where content goes.
		if(js != null && js.size() > 0){
			Style style = cellElem.getStyle();
			Tag b = initTag;
			if(style.getBackground() == null || style.getBackground() instanceof ColorBackground){
				b = new Tag("span");
				initTag.sub(b);		
			}
			b.css("cursor", "pointer");
			// The click handler passes the event and the serialized link group to FR.doHyperlink.
			b.attr("onclick", "FR.doHyperlink(event||window.event, " + BaseUtils.writeJSLinkContent(js, repo)+ ", true)"); 
			initTag.cls("celink");
			b.cls("linkspan");
			return b;
		}
		return initTag;
	}

    /**
     * 隐藏对应的标签
     * @param tag 对应要处理的td，或者其里面的span标签
     */
    public void dealWithEmptyHeight(Tag tag) {
       tag.css("display", "none");
    }

    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object rawValue,
                                                   ColumnRow cr, CellElement cellElem, int reportIndex, String key,
                                                   Calculator calculator) throws JSONException {
        // For a DateEditor, Date values are formatted with DATEFORMAT1, but Timestamp values, also
        // Dates, are excluded. If formatting throws, the string form is used and the error is
        // logged. A blank string form replaces the value; other non-blank values pass unchanged.
        if(widget instanceof DateEditor && rawValue != null && (!(rawValue instanceof Timestamp))){
            String valueStr = rawValue.toString();
            if(StringUtils.isNotBlank(valueStr)){
                try{
                    if(rawValue instanceof Date) {
                        rawValue = DateUtils.DATEFORMAT1.format(rawValue);
                    }
                }catch (Throwable t){
                    rawValue = valueStr;
                    FRContext.getLogger().error(t.getMessage());
                }
            }else{
                rawValue = valueStr;
            }
        }

        JSONObject config = widget.createJSONConfig(repo, calculator);
        // The value is converted with the repository's calculator, while the widget's own config
        // was built with the calculator passed in.
        config.put("value", widget.value2Config(rawValue, this.repo.getCalculator()));
        // widgetUrl holds what checkoutObject returns for a JSON of reportIndex, column and row
        // stored under key; cr must not be null here.
        config.put("widgetUrl", this.repo.checkoutObject(new JSONObject().put("reportIndex", reportIndex).put("column", cr.getColumn()).put("row", cr.getRow()), key));
        config.put("sessionID", RepositoryHelper.getSessionIDInfor(this.repo).getSessionID());
        config.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
        config.put("reportIndex", reportIndex);

        if(widget instanceof DictionaryContainer){
            Map dependenceMap =((DictionaryContainer)widget).getDependenceMap();
            // The dependence map is added only when the dictionary container returns one.
            if(dependenceMap != null){
                config.put("dependenceMap", dependenceMap);
            }
        }

        // The attachment flag is set only for file editors whose value is an array, an attachment
        // or an image.
        if(widget instanceof MultiFileEditor &&
                (rawValue instanceof FArray ||
                        rawValue instanceof Attachment || rawValue instanceof Image)){
            config.put("attachment", true);
        }

        return config;
    }
    
    protected String widget2Config(Widget widget, Object rawValue,
            ColumnRow cr, CellElement cellElem, int reportIndex, String key,
            Calculator calculator) throws JSONException {
        // Returns the JSON config as text for callers that embed it in a string.
        return widget2ConfigWithJSONStyle(widget, rawValue, cr, cellElem, reportIndex, key, calculator).toString();
    }

    /**
     * 将Formula的result返回
     */
    protected Object dealWithValue4Formula(Formula f) {
        return f.getResult();
    }
    
    private Object unwrapLobs(Object rawValue) {
    	// Requires cellGUIAttr to be non-null; resolution uses its image and download flags and
    	// its file name.
    	return Utils.resolveOtherValue(rawValue, cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName());
	}

	public void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }
    
    public boolean isHeavy() {
        return heavy;
    }
    
    /**
     * Must be set before cell2Tag to appear in the cell ids.
     */
    public void setTableID(int tableID) {
        this.tableID = tableID;
    }
    
    public int getTableID() {
        return this.tableID;
    }
    
    /**
     * 获取嵌套树根父节点的title，默认返回null
     *
     * @param tree 嵌套树
     * @return  根父节点的title
     */
    public Tag getTitleTag(PolyBlockAttr tree) {
        return null;
    }


	/**
	 * Quick model turns off the 130% line-height that cell2Tag otherwise adds.
	 */
	public void setQuickModel(boolean isQuickModel) {
		this.isQuickModel=isQuickModel;
	}
	
	public boolean isQuickModel(){
		return this.isQuickModel;
	}

}
