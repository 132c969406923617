package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.main.FineBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表的设置与纸张的工具方法.
 */
public class ReportUtils {

	private ReportUtils() {
	}

	/**
	 * The page settings of a report: its own, or the defaults when it has none (or there is no
	 * report).
	 */
	public static ReportSettings getReportSettings(Report report) {
		ReportSettings settings = report == null ? null : report.getReportSettings();
		return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
	}

	/**
	 * 工作簿中每张报表的纸张设置, 顺序与报表相同.
	 */
	public static List getPaperSettingListFromWorkBook(FineBook book) {
		List list = new ArrayList();
		if (book == null) {
			return list;
		}
		for (int i = 0, len = book.getReportCount(); i < len; i++) {
			list.add(getReportSettings(book.getReport(i)).getPaperSetting());
		}
		return list;
	}

	/**
	 * Like getPaperSettingListFromWorkBook(book), with the printer offset {x, y} in millimetres
	 * added to the left and top margins of a copy of each paper setting.
	 */
	public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
		List list = getPaperSettingListFromWorkBook(book);
		if (offset == null || offset.length < 2 || (offset[0] == 0 && offset[1] == 0)) {
			return list;
		}
		for (int i = 0, len = list.size(); i < len; i++) {
			PaperSetting ps = (PaperSetting) list.get(i);
			if (ps == null) {
				continue;
			}
			try {
				PaperSetting shifted = (PaperSetting) ps.clone();
				Margin margin = shifted.getMargin();
				margin.setLeft(addMM(margin.getLeft(), offset[0]));
				margin.setTop(addMM(margin.getTop(), offset[1]));
				list.set(i, shifted);
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return list;
	}

	/**
	 * The width of the paper as it lies: its height when landscape (orientation 1).
	 */
	public static UNIT getPaperWidth(PaperSetting ps) {
		if (ps == null) {
			ps = new PaperSetting();
		}
		return ps.getOrientation() == PaperSetting.LANDSCAPE ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
	}

	/**
	 * The height of the paper as it lies: its width when landscape (orientation 1).
	 */
	public static UNIT getPaperHeight(PaperSetting ps) {
		if (ps == null) {
			ps = new PaperSetting();
		}
		return ps.getOrientation() == PaperSetting.LANDSCAPE ? ps.getPaperSize().getWidth() : ps.getPaperSize().getHeight();
	}

	private static UNIT addMM(UNIT unit, float mm) {
		return unit.add(new MM(mm));
	}
}
