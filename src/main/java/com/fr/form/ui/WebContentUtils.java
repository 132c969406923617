/*
 * Builds client-side JavaScript snippets that act on the report content panel, and names the
 * events that panel fires. Every builder starts with the expression from getContentPanel and
 * appends a method call or a property read, so changing getContentPanel retargets all actions at
 * once. None of the methods here reads the Repository argument. Toolbar widgets bind their load
 * listeners to getContentPanel and the two load events.
 */
package com.fr.form.ui;

import com.fr.stable.web.Repository;

public class WebContentUtils {
    /**
     * Toolbar widgets listen for this to re-enable themselves.
     */
    public static final String EVENT_AFTERLOAD = "afterload";
    /**
     * Toolbar widgets listen for this to disable themselves.
     */
    public static final String EVENT_STARTLOAD = "startload";
    public static final String EVENT_CELLSELECT = "cellselect";
    public static final String EVENT_TABCHANGE = "tabchange";

    /**
     * Private constructor: the class has only static members.
     */
    private WebContentUtils(){}

    public static String getContentPanel(Repository repos) {
        // Ignores repos and returns the same expression on every call.
        return "_g()";
    }

    public static String getFirstPageAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".gotoFirstPage()");

        return sb.toString();

    }

    public static String getPreviousPageAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".gotoPreviousPage()");

        return sb.toString();

    }

    public static String getNextPageAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".gotoNextPage()");

        return sb.toString();

    }

    public static String getLastPageAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".gotoLastPage()");

        return sb.toString();
    }

    public static String getCurrentPageNumberAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        // A property read, not a call, so the snippet evaluates to the page index.
        sb.append(getContentPanel(repos)).append(".currentPageIndex");

        return sb.toString();
    }

    public static String getTotalPageNumberAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".totalPageNumber");

        return sb.toString();
    }

    public static String getServerPrintAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".printReportServer()");

        return sb.toString();
    }

    public static String getPDFPrintAction(Repository repos, boolean enableDialog) {
        StringBuffer sb = new StringBuffer();

        // The boolean is embedded as quoted text, e.g. true gives _g().pdfPrint('true'), so the
        // client receives the string 'true' or 'false'.
        sb.append(getContentPanel(repos)).append(".pdfPrint('").append(enableDialog).append("')");

        return sb.toString();
    }

    public static String getAPPLETPrintAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".appletPrint()");

        return sb.toString();
    }

    public static String getFlashPrintAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".flashPrint()");

        return sb.toString();
    }

    public static String getPDFExportAction(Repository repos, String fileName) {
        StringBuffer sb = new StringBuffer();

        // The file name is placed verbatim between single quotes, e.g. "a" gives
        // _g().exportReportToPDF('a'), so callers must pass text that is valid inside a JavaScript
        // single-quoted string.
        sb.append(getContentPanel(repos)).append(".exportReportToPDF('").append(fileName).append("')");

        return sb.toString();
    }

    public static String getExcelExportAction(Repository repos, String fileName) {
        StringBuffer sb = new StringBuffer();

        // Uses the same verbatim single-quote embedding of fileName as the PDF export.
        sb.append(getContentPanel(repos)).append(".exportReportToExcel('").append(fileName).append("')");

        return sb.toString();

    }

    public static String getImageExportAction(Repository repos, String fileName) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".exportReportToImage('").append(fileName).append("')");

        return sb.toString();
    }

    public static String getHTMLExportAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".exportReportToHtml()");

        return sb.toString();
    }

    public static String getWordExportAction(Repository repos) {

        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".exportReportToWord()");

        return sb.toString();
    }

    public static String getPageSetupAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".pageSetup()");

        return sb.toString();

    }

    public static String getEmailReportAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".emailReport()");

        return sb.toString();

    }

    public static String getPrintPreviewAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".printPreview()");

        return sb.toString();
    }

    public static String getEditAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".edit()");

        return sb.toString();
    }

    public static String getSubmitReportFociblyAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        sb.append(getContentPanel(repos)).append(".writeReport()");

        return sb.toString();
    }
    
    public static String getSubmitReportFociblyVerifyAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        // Differs from getSubmitReportFociblyAction only in the client method it calls.
        sb.append(getContentPanel(repos)).append(".writeAndVerifyReport()");

        return sb.toString();
    }

    public static String getSetPrinterOffsetAction(Repository repos) {
        StringBuffer sb = new StringBuffer();

        // JavaScript names are case-sensitive, so this capitalized name must match the client
        // method exactly.
        sb.append(getContentPanel(repos)).append(".SetPrinterOffset()");

        return sb.toString();
    }

}
