/*
 * Renders one sheet of an ECReport as HTML for the web view. writeECPane first decides whether to
 * show a single page. With "v" it breaks rows where cell page attributes ask for a break, and with
 * "w" it splits rows by their running height against the paper height. Either way a row list is
 * filled and the page count goes into pp[0]. The chosen report case is then drawn as frozen
 * content, or as a clipped table with a background and floating elements. A script then tells the
 * client the current and total page. Subclasses supply the frozen position, the cell writer and
 * final additions to the container through abstract hooks.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicPixList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.AbstractECReport;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.element.ReportElementContext;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class DataAction {

    /**
     * Length of the pp array made in writeECPane; the paging methods write the total page count
     * into its first slot.
     */
    private int dataNum = 2;

    /**
     * Extra pixels added to both width and height in setBackgroundTagSize; at 0 the body is sized
     * exactly to the content.
     */
    private int minSize = 0;

    /**
     * 把ECReport, toHTML成pane
     *
     * @param req         请求request
     * @param writer      响应writer
     * @param rpt         Report
     * @param pod         sheet的index
     * @param clickAction 分页方式("v"或"w")
     * @param browserInfo 当前页码
     */
    protected void writeECPane(HttpServletRequest req, PrintWriter writer, ECReport rpt,
        int pod, String clickAction, int browserInfo, Repository repository) {

        // The calculator carries the report as an attribute and is handed only to the doElse hook.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, rpt);

        Tag bg = new Tag("div").cls("sheet-container");

        HTMLWriter writerEC = getHtmlWriterInstance();
        
        
        // Slots start at 0, so when no paging mode applies pp[0] stays 0 and the client is told
        // the total page count is 0.
        int[] pp = new int[dataNum];
        IntList iList = new IntList();
        AbstractWebReportCase reportCase;

        // cutPage returns true only for "v" or "w", and iList then holds the row indexes of the
        // requested page for the by-page case; otherwise every row is rendered.
        if (cutPage(rpt, pp, clickAction, browserInfo, iList)) {
            reportCase = new WebWriteByPageReportCase(rpt, repository, iList);
        } else {
            reportCase = new WebElementReportCase(rpt, repository);
        }
        
        ColumnRow cr = getFrozenColumnRow(rpt);
        CellHtmlWriter cellWriter = createCellWriter(repository, pod, rpt);
        
        // A frozen pane is written only when a freeze position exists and the browser is not
        // mobile, so mobile browsers get the plain table even for frozen reports.
        if(cr != null && !repository.getBrowser().isMobile()) {
			writerEC.writeFrozenContent(bg, reportCase, cr, pod, cellWriter, repository);
		} else {
			Tag contentPane = generateTableTag(req, pod, repository, writerEC, reportCase, cellWriter);
			
			// Clamping to at least 1 keeps the background dimension and body size positive, e.g.
			// an empty report with column width 0 still gets width 1.
			int contentWidth = Math.max(reportCase.getColWidth(), 1);
	        int contentHeight = Math.max(reportCase.getRowHeight(), 1);
	        
	        Tag body = new Tag("div");
	        
	        //背景
			if (ReportUtils.getReportSettings(rpt).getBackground() != null){
				BaseHTMLWriterUtils.writeBackground(body, 
						ReportUtils.getReportSettings(rpt).getBackground(), 
						new Dimension(contentWidth, contentHeight), false, repository);
			}
			
			body.sub(contentPane);
	        
	        // The outer container copies the table's CSS width so it wraps the content exactly.
	        bg.css("width", contentPane.getCss("width"));
	        bg.sub(body);
	
			// Java passes these ints by value, so any widening done inside for floating elements
			// stays there and setBackgroundTagSize below still uses the table's size.
			dealWithFloatItems(rpt, repository, contentWidth, contentHeight, body);
			
			setBackgroundTagSize(body, contentWidth, contentHeight);
		}
        
        doElse(cellWriter, calculator);

        miscellaneous(bg, repository);

        // The page-info script is written to the response before the container's HTML.
        writeWebPage(writer, pod, browserInfo, pp[0]);
        
        bg.writeHtml(writer);
    }

	private Tag generateTableTag(HttpServletRequest req, int pod, Repository repository, HTMLWriter writerEC, AbstractWebReportCase reportCase, CellHtmlWriter cellWriter) {
		Tag contentPane;
        // Both startRow and endRow must be given for a partial table, e.g. 10 and 19 clip rows 10
        // to 19, a height of 10; if either is missing the whole report is drawn.
        int startRow = WebUtils.getHTTPRequestIntParameter(req, "startRow", -1);
        int endRow = WebUtils.getHTTPRequestIntParameter(req, "endRow", -1);
        if (startRow != -1 && endRow != -1){
            contentPane = writerEC.clipReport2Html(reportCase, new Rectangle(0, startRow, reportCase.getColumnCount(), endRow - startRow + 1), pod, cellWriter, repository);
        } else{
            contentPane = writerEC.clipReport2Html(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()), pod, cellWriter, repository);
        }
		return contentPane;
	}
	
    /**
     * 判断是否分页并返回总页数和响应页的行号List
     *
     * @param rpt         Report对象
     * @param pp          总页数
     * @param clickAction 分页方式
     * @param browserInfo 当前页码
     * @param iList       响应页的行号List
     * @return 是否分页
     */
    private boolean cutPage(ECReport rpt, int[] pp, String clickAction,int browserInfo, IntList iList) {
        // Any other action, including null, returns false without touching pp or iList.
        if (ComparatorUtils.equals("v", clickAction)
                || ComparatorUtils.equals("w", clickAction)) {
            if (ComparatorUtils.equals("v", clickAction)) { //动态分页
                cutPageByCellPageAttr(rpt, pp, clickAction, browserInfo, iList);
            } else if (ComparatorUtils.equals("w", clickAction)) { //按纸张高度分页
                cutPageByPageSetting(rpt, pp, clickAction, browserInfo, iList);
            }
            return true;
        }
        return false;
    }

    /**
     * 不通过页面布局分页（ReportPageAttr）,使用动态分页（CellPageAttr）
     *
     * @param rpt         report对象
     * @param pp          分页数
     * @param clickAction 分页方式
     * @param browserInfo 当前页码
     * @param iList 要展现的行List
     */
    private void cutPageByCellPageAttr(ECReport rpt, int[] pp,
                                       String clickAction, int browserInfo,
                                       IntList iList) {
        ReportPageAttr attr = rpt.getReportPageAttr();
        int sRowHead = attr.getRepeatHeaderRowFrom();
        int eRowHead = attr.getRepeatHeaderRowTo();
        int sRowFoot = attr.getRepeatFooterRowFrom();
        int eRowFoot = attr.getRepeatFooterRowTo();
        IntList bList = new IntList();
        IntList hList = new IntList();
        IntList fList = new IntList();
        // The cast assumes the report is an AbstractECReport whose cell case is a
        // ReportElementContext.CellGrid; any other kind fails here.
        ReportElementContext.CellGrid cellCase = (ReportElementContext.CellGrid) ((AbstractECReport) rpt).getCellCase();
        // Each row's position from the cell grid is compared with the repeat ranges, but the loop
        // index itself is what gets recorded.
        for (int i = 0; i < rpt.getRowCount(); i++) { //对行进行循环
            int r = cellCase.getRowPosition(i);
            if (r >= sRowHead && r <= eRowHead) { //行在表头中并加入表头行List
                hList.add(i);
            }
            if (r >= sRowFoot && r <= eRowFoot) { //行在表尾中并加入表尾行List
                fList.add(i);
            }
        }
        for (Iterator ite = rpt.cellIterator(); ite.hasNext(); ) { //格子的一个集合
            CellElement cellElement = (CellElement) ite.next();
            CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
            // Cells without page attributes, with the default attributes, or not allowed to break
            // add no page break.
            if (cellPageAttr == null || //获取CellPageAttr
                    ComparatorUtils.equals(cellPageAttr, CellPageAttr.DEFAULT_CELLPAGEATTR) ||
                    cellPageAttr.isCanBreakOnPaginate() == false) continue; //以下代码是把不同的页标记入bList
            int row;
            // A break after a cell falls below its last spanned row, e.g. a cell at row 4 spanning
            // 2 rows gives break 6; the > 0 test drops a break at row 0.
            if (cellPageAttr.isPageAfterRow() == true &&
                    (row = cellElement.getRow() + cellElement.getRowSpan()) > 0) {
                bList.add(row);
            }
            // A break before a cell starts a new page at the cell's own row, again ignoring row 0.
            if (cellPageAttr.isPageBeforeRow() == true &&
                    (row = cellElement.getRow()) > 0) {
                bList.add(row);
            }
        }
        createRowList(rpt, pp, iList, bList, hList, fList, browserInfo); //已经封装了总页数和响应页的行信息
    }

    /**
     * 根据行信息标记来判断要响应哪些行以及标记总页数和当前页信息的pp数组
     *
     * @param rpt         Report
     * @param pp          总页数和当前页信息
     * @param iList       响应页的行List
     * @param bList       页标记
     * @param hList       表头行List
     * @param fList       表尾行List
     * @param browserInfo 当前页
     */
    private void createRowList(ECReport rpt, int[] pp, IntList iList,
                               IntList bList, IntList hList, IntList fList,
                               int browserInfo) {
        // Removing duplicates and sorting lets break k mark the first row of page k+2.
        bList.removeEqual(); //移除相同元素
        bList.sort();//排序
        if (bList.size() == 0) { //总页数
            pp[0] = 1;
        } else {
            // n breaks give n+1 pages unless the last break is at or past the row count, e.g.
            // breaks {3,7} with 10 rows give 3 pages, and {3,10} gives 2.
            pp[0] = bList.get(bList.size() - 1) >= rpt.getRowCount()
                    ? bList.size()
                    : bList.size() + 1;
        }
        // Page n spans from break n-2 up to, but not including, break n-1; page 1 starts at row 0
        // and the last page ends at the row count. With breaks {3,7}, page 2 shows rows 3 to 6.
        // browserInfo must lie between 1 and the number of breaks plus 1.
        int r1 = browserInfo > 1 ? bList.get(browserInfo - 2) : 0; //响应页开始行
        int r2 = browserInfo <= bList.size()
                ? bList.get(browserInfo - 1)
                : rpt.getRowCount(); //响应页结束行

        for (int cnt = r1; cnt < r2; cnt++) { //把要响应页的行加入iList
            iList.add(cnt);
        }
        // Header and footer rows are added to every page, then duplicates are dropped and rows
        // sorted so each row appears once in order.
        iList.addAll(hList); //加入表头
        iList.addAll(fList); //加入表尾
        iList.removeEqual(); //过滤相同行
        iList.sort();//重新排序
    }

    /**
     * 通过页面布局分页来判断总页数和响应页行
     *
     * @param rpt         Report
     * @param pp          总页数
     * @param clickAction 分页方式
     * @param browserInfo 当前页码
     * @param iList       要展现的行List
     */
    private void cutPageByPageSetting(ECReport rpt, int[] pp,
                                      String clickAction, int browserInfo,
                                      IntList iList) {
        ReportPageAttr attr = rpt.getReportPageAttr();
        attr.getRepeatHeaderRowFrom();
        attr.getRepeatHeaderRowTo();
        attr.getRepeatFooterRowFrom();
        attr.getRepeatFooterRowTo();
        int bRow = 0;
        int eRow = 0;
        // The code treats each element as the running height up to that row, compared with
        // multiples of the paper height.
        DynamicPixList dynamicPixList = rpt.getRowHeightList_DEC().toDynamicPixList();
        long height = rpt.getReportSettings().getPaperSetting().getPaperSize().getHeight().toFU();
        int hight = rpt.getRowHeightList_DEC().size();
        // bRow ends as the last row before the page's start and eRow as the last row before its
        // end. With paper height 100, page 2 and values 40, 80, 120, 160, 210, bRow is 1, eRow is
        // 3, and the loop stops at 210.
        for (int rl = 0; rl < hight; rl++) { //得到需要添加到iList的开始和结束行
            long g = dynamicPixList.getElement(rl);
            if (g < height * (browserInfo - 1)) {
                bRow = rl;
            } else if (g < height * browserInfo) {
                eRow = rl;
            } else {
                break;
            }
        }
        //通过行高总值和纸张高度算出总页数
        int page = Integer.parseInt(String.valueOf(dynamicPixList.getElement(hight - 1) / height)) + 1;
        pp[0] = page;
        // The page shows the rows after bRow (the last row of the pages before it) up to and
        // including eRow; page 1 starts at row 0.
        for (int cnt = browserInfo > 1 ? bRow + 1 : 0; cnt <= eRow; cnt++) {
            iList.add(cnt);
        }
    }

    private void writeWebPage(PrintWriter wr, int pod,int browserInfo, int sumPage) {
        StringBuffer js = new StringBuffer();
        // Sets the current page index and total page count on the object from _g(), both globally
        // and for sheet entry pod in lgps, then deletes the temporary FR._p.
        js.append("FR._p=_g();")
                .append("FR._p.currentPageIndex=").append(browserInfo).append(";")
                .append("FR._p.reportTotalPage=").append(sumPage).append(";")
                .append("FR._p.lgps[").append(pod).append("].currentPageIndex=").append(browserInfo).append(";")
                .append("FR._p.lgps[").append(pod).append("].reportTotalPage=").append(sumPage).append(";")
                .append("delete FR._p;");

        Tag jtag = new Tag("script").sub(new TextHtml(js.toString()));
        jtag.writeHtml(wr);
    }

    private void dealWithFloatItems(ECReport rpt, Repository repository,
                                    int cw, int ch,
                                    Tag bd) {
        for (Iterator i = rpt.floatIterator(); i.hasNext();) {
            FloatElement fe = (FloatElement) i.next();

            Tag ft = null;
            NameJavaScriptGroup hp = fe.getNameHyperlinkGroup();
            // A float with hyperlinks is wrapped in a clickable span that calls FR.doHyperlink; if
            // the link content cannot be serialized the error is logged and "{}" is passed.
            if (hp != null && hp.size() > 0) {
                ft = new Tag("span");
                String jlc = "{}";
                try {
                    jlc = BaseUtils.writeJSLinkContent(hp, repository);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                ft.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,")
                        .append(jlc).append(")").toString());
                ft.css("cursor", "pointer");
            }

            // Offsets and sizes are converted to pixels at the repository's resolution, and width
            // and height each get one extra pixel.
            int leftDis = fe.getLeftDistance().toPixI(repository.getResolution());
            int topDis = fe.getTopDistance().toPixI(repository.getResolution());

            int width = fe.getWidth().toPixI(repository.getResolution()) + 1;
            int height = fe.getHeight().toPixI(repository.getResolution()) + 1;

            cw = Math.max(cw, leftDis + width);
            ch = Math.max(ch, topDis + height);

            Tag div = new Tag("div");
            // Without a hyperlink the positioned div goes straight into the body; otherwise it is
            // nested inside the span.
            if (ft == null) {
                ft = div;
            } else {
                ft.sub(div);
            }
            bd.sub(ft);
            div.css("overflow", "hidden")
                    .css("position", "absolute")
                    .css("left", new StringBuffer().append(leftDis).append("px").toString())
                    .css("top", new StringBuffer().append(topDis).append("px").toString())
                    .css("width", new StringBuffer().append(width).append("px").toString())
                    .css("height", new StringBuffer().append(height).append("px").toString());
            div.sub(fe.toTag(repository));
        }
    }

    
     /**
      * Returning null means no frozen pane is drawn.
      */
     protected abstract ColumnRow getFrozenColumnRow(Report rpt);

     /**
      * The writer is used both for frozen content and for the clipped table.
      */
     protected abstract CellHtmlWriter createCellWriter(Repository repository, int pod, Report rpt);
    
     /**
	 * 美化tag
	 * @param td
	 */
     protected abstract void decorateBackgroundTag(Tag td);

    /**
     * 做些杂事
     * @param bg
     * @param repository
     */
    protected abstract void miscellaneous(Tag bg, Repository repository);

    /**
     * 供子类扩展, 默认什么都不做
     *
     * @param cellWriter
     * @param calculator
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator calculator) {
    }
    
    protected void setBackgroundTagSize(Tag bd, int width, int height){
    	bd.css("width", new StringBuffer().append(width + minSize).append("px").toString())
        .css("height", new StringBuffer().append(height + minSize).append("px").toString());
    }

	/**
	 * Overridable so a subclass can supply a different HTMLWriter.
	 */
	protected HTMLWriter getHtmlWriterInstance() {
		return HTMLWriter.getInstance();
	}
	
	/**
	 * Appends four divs for top, left, bottom and right, each with a class and id made of the
	 * prefix plus the side (e.g. "fD" gives "fDtop"), and each holding a hidden 1x1 empty image.
	 */
	protected static void __write_boder__(Tag body, Repository repository, String id_name){
        Tag top = new Tag("div");
        Tag left = new Tag("div");
        Tag bottom = new Tag("div");
        Tag right = new Tag("div");

        body.sub(top);
        body.sub(left);
        body.sub(bottom);
        body.sub(right);
        
        top.cls(id_name + "top");
        left.cls(id_name + "left");
        bottom.cls(id_name + "bottom");
        right.cls(id_name + "right");
        
        top.attr("id", id_name + "top");
        left.attr("id", id_name + "left");
        bottom.attr("id", id_name + "bottom");
        right.attr("id", id_name + "right");

        
        top.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1),repository).css("display" ,"none"));
        left.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1),repository).css("display" , "none"));
        bottom.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1),repository).css("display" , "none"));
        right.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1),repository).css("display" ,"none"));
	}
	
	/**
	 * Appends, in this order, the "fD" border divs, an editor div, an editComp div and the "gl"
	 * border divs; the editor starts hidden, absolutely placed at z-index 4.
	 */
	protected static void __write_editor__with_EditComp(Tag body, Repository repository){
		__write_boder__(body, repository, "fD");//表格线
        Tag editor = new Tag("div");
        Tag editComp = new Tag("div");
        body.sub(editor);
        body.sub(editComp);
        editor.cls("x-editor").css("position", "absolute").css("display", "none")
        	.css("z-index", "4").css("padding-left", "0px");
        __write_boder__(body, repository, "gl");//边框
	}
}
