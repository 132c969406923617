/*
 * Serves op page_content, returning one page of a report session as HTML. process delegates to the
 * shared PageContentReader, which looks up the session, fetches the requested page, rescales it to
 * 96 and writes the page script followed by a pageContentDIV tag. The tag is filled either with
 * the page drawn as a background image (paint model) or with cells converted by HTMLConverter
 * through a PageCellWriter. Protected hooks let a subclass change how the page is fetched, how
 * cells are written and which mode applies.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.page.ReportPage;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.web.core.Service;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageService implements Service {

    public PageService() {
        super();
    }

    public String actionOP() {
        return "page_content";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionIDInfor)
            throws Exception {
        // Uses the static SC instance, so a subclass of PageContentReader is not picked up here.
        PageContentReader.SC.readPageContent(sessionIDInfor, req, res);
    }
    
    public static class PageContentReader {
    	
    	private static PageContentReader SC = new PageContentReader();
    	
    	
    	protected PageContentReader(){}
    	
    	/**
    	 * Hook for subclasses; createAndfillPageContentTag passes sessionSourceIndex 0 and the
    	 * settings of report 0.
    	 */
    	protected PageCellWriter createPageCellWriter(Repository repository, int sessionSourceIndex, ReportSettings reportSettings){
    		return new PageCellWriter(repository, sessionSourceIndex, reportSettings, false);
    	}
    	
    	/**
    	 * Default ignores req and reads the page from the session; a null result makes
    	 * readPageContent write nothing.
    	 */
    	protected ReportPage getReportPageBySessionIDInfo(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, int pageIndex){
    		return sessionIDInfor.getReportPage(pageIndex);
    	}
    	
    	/**
    	 * Sizes the tag to the page's web width and height in px, then fills it; the contentDIV
    	 * class is added only for a page-by-page view centered on the page.
    	 */
    	protected void writeContent(Tag tag, ReportPage reportPage, PageCellWriter pageCellWriter,
                						    boolean viewAtCenter,  boolean isPaintModel, boolean isPageByPage, Repository repository){
    		tag.css("width", reportPage.getWebPageWidth() + "px").css("height", reportPage.getWebPageHeight() + "px");
    		if (repository.getBrowser().shouldRelativePosition4ZoomCSS()) {
    			tag.css("position", "relative");
    		}
            if (isPageByPage && viewAtCenter) {
            	tag.cls("contentDIV");
            }
            // paint model renders the whole page as a background image
        	if(isPaintModel){
        		writeImageToHtmlTag(reportPage, tag, repository);
        	} else{
                HTMLConverter converter = new HTMLConverter(reportPage, pageCellWriter, repository);
                // Page attributes are optional; a page without them renders with no frozen rows or
                // columns.
                converter.setFrozenColumnRow(reportPage.getReportPageAttr()==null ? null : reportPage.getReportPageAttr().getFreezeColumnRow());
                converter.setParentTag(tag);
                converter.setShowHeaderAndFooter(true);
                converter.convert();
        	}
    	}
    	
    	/**
    	 * Paint-model body: renders the page once to an image, sets the height from that image,
    	 * overriding the height set in writeContent, and lets ReportHTMLWriterUtils attach the
    	 * image as background.
    	 */
    	private void writeImageToHtmlTag(ReportPage reportPage, Tag tag, Repository repository){
            Image pageImg = reportPage.toImage(false);
            tag.css("background-repeat", "no-repeat")
            .css("height", pageImg.getHeight(null) + "px");

            ReportHTMLWriterUtils.writeTagBackground(tag, pageImg, repository);
    	}

		
    	public void readPageContent(String sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception{
    		 ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
             if (sessionInfor == null) {
                 return;
             }
             int pageIndex = WebUtils.receivePageNumber(req);
             
             ReportPage reportPage = getReportPageBySessionIDInfo(req, sessionInfor, pageIndex);
             // If the session has no page for the requested number, nothing is written.
             if (reportPage == null) {
                 return;
             }
             
             // Rescales to 96, the same resolution handed to ReportRepositoryDeal when the content
             // tag is built.
             reportPage = reportPage.deriveResolution(96);
             
             writePageContentToResponse(reportPage, sessionInfor, req, res);
    	}
    	
    	
        /**
         * Writes the page script and the page content div to the response.
         *
         * @param page        ReportPage
         * @param sessionInfo ReportSessionIDInfor
         * @param req         HttpServletRequest
         * @param res         HttpServletResponse
         */
        private void writePageContentToResponse(ReportPage page, ReportSessionIDInfor sessionInfo, 
        											HttpServletRequest req, HttpServletResponse res) {
            // Each write is bracketed by declareWebWriteStart and the declareWebWriteEnd in
            // finally, so the end is declared even when writing fails; failures are rethrown
            // wrapped by createLogPackedException.
            FRLogManager.declareWebWriteStart(sessionInfo.getBookPath(),
                    sessionInfo.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
            try {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                page.writeScriptForWebPage(writer);
                // Timing covers only building and writing the content tag, not the page script
                // written just before.
                long startTime = System.currentTimeMillis();
                Tag pageContentDIV = createAndfillPageContentTag(sessionInfo, page, req);
                pageContentDIV.writeHtml(writer);
                SessionDealWith.writeRegistrationDiv(req, writer);
                writer.flush();
                writer.close();
                long endTime = System.currentTimeMillis();
                FRContext.getLogger().info(new StringBuffer()
                        .append(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html"))
                        .append("\t").append(Inter.getLocText("INFO-Time_Taken")).append(endTime - startTime)
                        .append(Inter.getLocText("Milliseconds")).toString());

            } catch (Exception ex) {
                throw FRLogManager.createLogPackedException(ex);
            } finally {
                FRLogManager.declareWebWriteEnd();
            }

        }

        private Tag createAndfillPageContentTag(ReportSessionIDInfor sessionInfor, ReportPage page, HttpServletRequest req){
        	Tag contentDIV = new Tag("div").cls("pageContentDIV");

            // The repository is created per request with resolution 96, consistent with the page
            // rescaled in readPageContent.
            Repository repository = new ReportRepositoryDeal(req, sessionInfor, 96);

            FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));

            // Cell settings come from report 0 of the context book, whichever page is shown.
            PageCellWriter pageCellWriter = createPageCellWriter(repository, 0, ReportUtils.getReportSettings(sessionInfor.getContextBook().getReport(0)));
            boolean isPageByPage = isPBP(sessionInfor);
            ReportWebAttr attr = sessionInfor.getContextBook().getReportWebAttr();
            // Heavy-TD and quirks flags depend on the browser detected by the repository; heavy is
            // set only when that browser asks for it.
            if (repository.getBrowser().shouldConsiderHeavyTD()) {
                pageCellWriter.setHeavy(ReportUtils.isWebPageTDHeavy(attr));
            }

            pageCellWriter.setQuickModel(repository.getBrowser().isQuirksModel());
	        boolean viewAtCenter = ReportUtils.isWebPageViewAtCenter(attr);
            boolean isPaintModel = isPageModel(attr);
            writeContent(contentDIV, page, pageCellWriter, viewAtCenter, isPaintModel, isPageByPage, repository);
	        
	        // For a centered page-by-page view, browsers that need it get the div wrapped in a
	        // center tag, so the returned tag may be that wrapper rather than the div.
	        if (isPageByPage && viewAtCenter) {
	            if (repository.getBrowser().shouldWrapCenter()) {
	                contentDIV = new Tag("center").sub(contentDIV);
	            }
	        }
	        return contentDIV;
        }

        /**
         * Hooks for subclasses: page-by-page comes from the session's policy, and paint model from
         * the report web attributes.
         */
        protected boolean isPBP(ReportSessionIDInfor sessionInfor) {
            return sessionInfor.getPolicy().isPageByPage();
        }

        protected boolean isPageModel(ReportWebAttr attr) {
            return ReportUtils.isWebPagePaintModel(attr);
        }
    }

}
