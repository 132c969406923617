/*
 * Prints a report one page at a time by fetching each page from the server as XML when the print
 * system asks for it. print shifts the requested index by startIndex, reuses the page held in the
 * shared SingleReportCache when the index matches, and otherwise downloads, parses and caches the
 * page before handing painting to ReportPage.print. When readreportsettings is false, later
 * requests ask the server to leave out report settings and borrow them from the cached settings
 * page. The static helpers write and read lists of paper settings only.
 */
package com.fr.page;

import com.fr.base.FRContext;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.PaperSettingGetter;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SinglePagePrintable implements Printable, PaperSettingGetter {
	public static final String XML_TAG = "REPORTPAGE";

	private int totalPageNumber;

	private URL servletURL;

	private PaperSetting paperSetting;

	private int currentPageNumber;

	/**
	 * Added to every print index, so with startIndex 3 the printer's page 0 requests server page
	 * 3.
	 */
	private int startIndex;

	private int endIndex;
	
	private SingleReportCache spc;
	
	/**
	 * When true, each fetched page carries its own settings and is recorded in the cache as the
	 * settings source.
	 */
	private boolean readreportsettings = true;

	public SinglePagePrintable(PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
	}

	public SinglePagePrintable(int totalPageNumber,
			URL servletURL, PaperSetting paperSetting, SingleReportCache spc) {
		this.totalPageNumber = totalPageNumber;
		this.servletURL = servletURL;
		this.paperSetting = paperSetting;
		this.spc = spc;
	}

	public SinglePagePrintable(int totalPageNumber, URL servletURL,
			PaperSetting paperSetting, int startIndex, SingleReportCache spc) {
		this(totalPageNumber, servletURL, paperSetting, spc);
		this.startIndex = startIndex;
	}

	public void setReadreportsettings(boolean readreportsettings) {
		this.readreportsettings = readreportsettings;
	}
	
	@Override
    public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	@Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {

		System.out.println("\u5f53\u524d\u5904\u7406\u4e2d\u7684\u9875\u7801\u4e3a\uff1a" + (pageIndex + 1));
		ReportPage rp = null;
		if (startIndex >= 0) {
			pageIndex += startIndex;
		}

		// Only one page is cached, so repeated calls for the same index download it once.
		if (spc.getOldIndex() != pageIndex) {
			try {
				String queryString = "op=fr_applet&cmd=printIndexPage&pageIndex="
						+ pageIndex;
				// The print command text in the servlet URL is replaced by the index request; if
				// that text is absent, the URL is requested as it is.
				String postUrl = servletURL.toString().replaceAll(
						"op=fr_applet&cmd=print", queryString);
				
				// The server skips settings only once a settings page is cached. With
				// readreportsettings false and no settings page yet, the request goes out without
				// the flag and the page is not recorded as the settings source.
				boolean firsttime = readreportsettings == false && spc.getFirstRSSPage() != null;
				if (firsttime) {
					postUrl += "&";
					postUrl += "noreadreportsettings=true";
				}
				
				URL url = new URL(postUrl);

				InputStream is = url.openStream();
				StringBuffer buffer = new StringBuffer();

				String temp = null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				// Lines are rejoined with '\n' between them, because readLine drops the original
				// line ends.
				while ((temp = reader.readLine()) != null) {
					if (buffer.length() > 0) {
						buffer.append('\n');
					}
					buffer.append(temp);
				}

				rp = ReportPage.deXmlizable(buffer.toString());
				spc.setOldReportPage(rp,pageIndex);
			
				// Pages fetched without settings take the rsettings of the cached settings page,
				// so paper size and margins match it.
				if (firsttime) {
					((ReportPage.XMLReportPage) rp).rsettings = ((ReportPage.XMLReportPage) spc.getFirstRSSPage()).rsettings;
				} else if(readreportsettings){
					spc.setFirstRSSPage(rp);
				}

				is.close();
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// IO failures are logged and rethrown as a PrinterException with the cause kept,
				// so the caller sees a printing failure.
				PrinterException pe = new PrinterException(e.getMessage());
				pe.initCause(e);
				throw pe;
			}
		} else {
			rp = spc.getOldReportPage();
		}

		// If the fetch failed, a PrinterException has already been thrown above.
		return rp.print(graphics, pageFormat, pageIndex);
	}


	/**
	 * Writes one REPORTPAGE per page, holding only its paper setting wrapped in a new
	 * ReportSettings; a page with no paper setting yields an empty REPORTPAGE.
	 */
	public static void xmlizable(SinglePagePrintable[] pages, OutputStream os) {
		XMLPrintWriter writer = XMLPrintWriter.create(os);

		writer.startTAG("PAGES");
		for (int i = 0; i < pages.length; i++) {
			writer.startTAG(SinglePagePrintable.XML_TAG);
			PaperSetting ps = pages[i].getPaperSetting();
			if (ps != null) {
				ReportSettings reportSettings = new ReportSettings();
				reportSettings.setPaperSetting(ps);
				reportSettings.writeXML(writer);
			}
			writer.end();
		}

		writer.end();
		writer.flush();
		writer.close();
	}


	/**
	 * Creates one SinglePagePrintable per ReportSettings found inside a REPORTPAGE, so empty
	 * REPORTPAGE elements are dropped and the array can be shorter than the one written. Any
	 * exception is logged, and the pages read so far are returned.
	 */
	public static SinglePagePrintable[] deXmlizable(InputStream is) {
		final List pageList = new ArrayList();

		try {
			XMLableReader xmlReader = XMLableReader.createXMLableReader(new InputStreamReader(is, "UTF-8"));
			if ("PAGES".equals(xmlReader.getTagName())) {
				xmlReader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()
								&& XML_TAG.equals(reader.getTagName())) {
							xmlReader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()
											&& "ReportSettings"
													.equals(reader.getTagName())) {
										ReportSettings rs = new ReportSettings();
										reader.readXMLObject(rs);

										SinglePagePrintable spp = new SinglePagePrintable(
												rs.getPaperSetting());
										pageList.add(spp);
									}
								}
							});
						}
					}
				});
			}
		} catch (Exception e){
			FRContext.getLogger().error(e.getMessage(),e);
		}

		return (SinglePagePrintable[]) pageList.toArray(new SinglePagePrintable[0]);
	}
}
