package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 大数据量报表的Excel导出, 输出一个zip.
 * Paged (isOriginal): the pages of each report are taken one after another and stacked down a
 * sheet; when the next page would pass the rows of one sheet, the sheet is written as its own
 * .xls entry (report name, then _2, _3 ...) and a new one begins, so only one file's pages are held
 * at a time. Not paged: the whole result goes through the plain Excel export into one entry.
 */
public class LargeDataPageExcelExporter extends ExcelExporter {

	/**
	 * True stacks pages and splits files at the sheet row limit; false writes one entry through
	 * the plain export.
	 */
	private boolean isOriginal;

	public LargeDataPageExcelExporter(List paperSettingList, boolean isOriginal) {
		super(paperSettingList);
		this.isOriginal = isOriginal;
	}

	public void export(OutputStream out, ResultWorkBook workbook) throws Exception {
		this.export(out, workbook, false);
	}

	public void export(OutputStream out, ResultWorkBook workbook, boolean fromCache) throws Exception {
		if (workbook == null) {
			throw new Exception("Report can not be null!");
		}
		ZipOutputStream zip = new ZipOutputStream(out);
		if (!isOriginal) {
			// Not paged, the single entry carries the first report's name with no suffix.
			zip.putNextEntry(new ZipEntry(entryName(workbook.getReportName(0), 1)));
			new HSSFExporter(paperSettingList, null, null, 0).export(zip, workbook, false);
			zip.closeEntry();
		} else {
			for (int r = 0; r < workbook.getReportCount(); r++) {
				Report report = workbook.getReport(r);
				if (!(report instanceof ResultReport)) {
					continue;
				}
				// A null or too short list leaves this report without its own paper setting.
				PaperSetting paperSetting = paperSettingList == null || paperSettingList.size() <= r
						? null : (PaperSetting) paperSettingList.get(r);
				PageSet pageSet = ((ResultReport) report).generateReportPageSet(paperSetting).traverse4Export();
				exportPages(zip, workbook, report, r, pageSet);
				// A page set that came from the cache is left as it is; only page sets built here
				// are released.
				if (!fromCache) {
					pageSet.release();
				}
			}
		}
		// finish() writes the zip directory without closing the caller's stream.
		zip.finish();
		out.flush();
	}

	private void exportPages(ZipOutputStream zip, ResultWorkBook workbook, Report report, int reportIndex, PageSet pageSet) throws Exception {
		List pages = new ArrayList();
		int rowSum = 0;
		int fileIndex = 1;
		for (int i = 0; i < pageSet.size(); i++) {
			ReportPage page = pageSet.getPage(i);
			if (page == null) {
				break;
			}
			ClippedECPage ecPage = ExporterUtils.support(page);
			// A page without a cell grid counts as zero rows but still goes into the current file.
			int rows = ecPage == null ? 0 : ecPage.getRowCount();
			// Every file takes at least one page, so a page over the limit goes alone into its own
			// file. E.g. with a limit of 100, pages of 60, 30 and 20 rows give files of 60+30 and
			// 20.
			if (!pages.isEmpty() && rowSum + rows > ExportConstants.MAX_ROWS) {
				writeFile(zip, workbook, report, reportIndex, pages, fileIndex++);
				pages.clear();
				rowSum = 0;
			}
			pages.add(page);
			rowSum += rows;
		}
		// A report with no pages still gets one empty entry, so every report shows up in the zip.
		if (!pages.isEmpty() || fileIndex == 1) {
			writeFile(zip, workbook, report, reportIndex, pages, fileIndex);
		}
	}

	private void writeFile(ZipOutputStream zip, ResultWorkBook workbook, Report report, int reportIndex, List pages, int fileIndex) throws Exception {
		String name = workbook.getReportName(reportIndex);
		zip.putNextEntry(new ZipEntry(entryName(name, fileIndex)));
		PageSet pageSet = new ArrayPageSet((ReportPage[]) pages.toArray(new ReportPage[pages.size()]), false);
		// One page column of all pages, so they stack down the sheet.
		PageExcelExporterReport sheet = new PageExcelExporterReport(report, pageSet, new FT(1, 2),
				new FT(1, pages.size() + 1), new FT(0, pages.size()), new int[]{1, pages.size()}, 0);
		new HSSFExporter(paperSettingList, sheet, name, reportIndex).export(zip, workbook, false);
		zip.closeEntry();
	}

	private static String entryName(String reportName, int fileIndex) {
		// File 1 gives "name.xls", file 3 gives "name_3.xls".
		return new StringBuffer().append(reportName).append(fileIndex == 1 ? "" : "_" + fileIndex).append(".xls").toString();
	}

	/**
	 * Writes .xls whatever POI is present, so every entry of the zip has one format. Given a sheet,
	 * it writes only that sheet; a fresh instance per file keeps the style caches to one workbook.
	 */
	private static class HSSFExporter extends ExcelExporter {
		private PageExcelExporterReport sheet;
		private String sheetName;
		private int reportIndex;

		HSSFExporter(List paperSettingList, PageExcelExporterReport sheet, String sheetName, int reportIndex) {
			super(paperSettingList);
			this.sheet = sheet;
			this.sheetName = sheetName;
			this.reportIndex = reportIndex;
		}

		protected boolean checkExcelExportVersion() {
			return false;
		}

		protected void exportBook(ResultWorkBook wb, HSSFWorkbook rwb, List formulaCellList, List formulaStringList, List rlist, boolean isSingleReport) throws Exception {
			// Without a sheet the whole result workbook is written, as in the not paged path.
			if (sheet == null) {
				super.exportBook(wb, rwb, formulaCellList, formulaStringList, rlist, isSingleReport);
			} else {
				innerExportReport(sheet, wb.getReportExportAttr(), sheetName, rwb, formulaCellList, formulaStringList, reportIndex);
			}
		}
	}
}
