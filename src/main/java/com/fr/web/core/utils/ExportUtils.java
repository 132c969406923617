/*
 * Sets the response headers for sending a download in a given format, one static method per
 * format. Each method sets a Content-Type, a custom "extension" header, and a Content-disposition
 * whose filename is fileName plus a fixed suffix. fileName is appended as given, with no quoting
 * or encoding, so callers must pass a value that is already fit for a header. The class has a
 * private constructor and holds no state.
 */
package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

public class ExportUtils {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ExportUtils() {
	
	}
	
	/**
	 * With inline true the disposition type is "anyword" rather than "attachment"; the filename
	 * part is built the same way in both branches, e.g. "report" gives "filename=report.pdf".
	 */
	public static void setPDFContent(HttpServletResponse response, String fileName, boolean inline){
		response.setContentType("application/pdf");
		response.setHeader("extension", "pdf");
		if (inline) {
			response.setHeader("Content-disposition", new StringBuffer().append("anyword; filename=").append(fileName).append(".pdf").toString());
		} else {
			response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".pdf").toString());
		}
	}

	/**
	 * Shares the content type of setExcel2007Content; only the "extension" header and the ".xls"
	 * suffix differ.
	 */
	public static void setExcelContent(HttpServletResponse response, String fileName){
		response.setContentType("application/x-excel");
		response.setHeader("extension", "xls");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".xls").toString());
	}

	public static void setExcel2007Content(HttpServletResponse response, String fileName){
		response.setContentType("application/x-excel");
		response.setHeader("extension", "xlsx");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".xlsx").toString());
	}

	public static void setWordConetent(HttpServletResponse response, String fileName){
		response.setContentType("application/msword");
		response.setHeader("extension", "doc");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".doc").toString());
	}
	
	/**
	 * When setType is false the Content-Type already on the response is left unchanged; only the
	 * extension and disposition headers are set.
	 */
	public static void setZipContext(HttpServletResponse response, String fileName,
			boolean setType) {
		if (setType) {
			response.setContentType("application/zip");
		}
		response.setHeader("extension", "zip");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".zip").toString());
	}

	public static void setSVGContext(HttpServletResponse response, String fileName) {
		response.setContentType("image/svg+xml");
		response.setHeader("extension", "svg");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".svg").toString());
	}
	
	/**
	 * CSV, text, CPT and HTML downloads all use the generic application/octet-stream type.
	 */
	public static void setCSVContext(HttpServletResponse response, String fileName) {
		response.setContentType("application/octet-stream");
		response.setHeader("extension", "csv");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".csv").toString());
	}

	public static void setTextContext(HttpServletResponse response, String fileName){
		response.setContentType("application/octet-stream");
		response.setHeader("extension", "txt");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".txt").toString());
	}
	
	/**
	 * extension serves as both the MIME subtype and the file suffix: "png" with fileName "chart"
	 * gives image/png and "filename=chart.png".
	 */
	public static void setImageContext(HttpServletResponse response, String fileName, String extension) {
		response.setContentType(new StringBuffer("image/").append(extension).toString());
		response.setHeader("extension", extension);
		response.setHeader("Content-disposition", new StringBuffer("attachment; filename=").append(fileName).append(".").append(extension).toString());
	}
	
	public static void setCPTContext(HttpServletResponse response, String fileName ){
		response.setContentType("application/octet-stream");
		response.setHeader("extension", "cpt");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".cpt").toString());
	}
	
	public static void setHTMLContext(HttpServletResponse response, String fileName){
		response.setContentType("application/octet-stream");
		response.setHeader("extension", "html");
		response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(fileName).append(".html").toString());        
	}
	
}
