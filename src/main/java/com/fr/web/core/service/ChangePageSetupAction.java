/*
 * Handles the "change_page_setup" command by reading a JSON page-setup description from the
 * request and storing it as the paper setting of one report in the caller's session. The session
 * is looked up first, and a timed-out session gets an error response with nothing changed.
 * Orientation, paper size and four margins go into a new PaperSetting. The paper size is either a
 * named predefined size or a custom width and height, and custom lengths and margins are read as
 * millimetres under the Chinese locale and as inches otherwise. The cached print-preview page set
 * is cleared before the new setting is stored on the report.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更改页面设置
 * 
 */
public class ChangePageSetupAction implements ActionCMD {

	public ChangePageSetupAction() {
		super();
	}

    public String getCMD() {
        return "change_page_setup";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String SessionID) throws Exception {
        // The lookup result is cast to the report session type because getReport2Show is needed
        // further down to reach the target report.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(SessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                new StringBuffer().append("SessionID: \"").append(
                    SessionID).append("\" time out.").toString());
            return;
        }

        // The server-side locale, not anything in the request, decides the unit of every length
        // below; for example, USER_WIDTH 210 becomes 210 mm under Locale.CHINA but 210 inches
        // under any other locale.
        Locale l = FRContext.getLocale();
        String paramMap = WebUtils.getHTTPRequestParameter(req, "__parameters__");
        JSONObject parameterJo = new JSONObject(paramMap);
        // reportIndex picks which shown report receives the setting; a missing or non-numeric
        // value throws NumberFormatException before anything is changed.
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
            "reportIndex"));
        PaperSetting paperSetting = new PaperSetting();

        // Only the exact string "true" selects portrait, so any other value such as "TRUE" or
        // "false" gives landscape.
        boolean portrait = ComparatorUtils.equals(
            parameterJo.getString("PORTRAIT"), "true");
        // 0 为纵向, 1 为横向
        paperSetting
            .setOrientation(portrait ? 0
                : 1);

        if (ComparatorUtils.equals(parameterJo.getString("PREDEFINED"), "true")) {
            String pageName = parameterJo.getString("PAPERSIZE");

            // Each entry of PaperSizeNameSizeArray pairs a name with a PaperSize, and the first
            // entry whose name equals PAPERSIZE wins; if none matches, the paper size stays
            // whatever new PaperSetting() started with.
            for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
                Object[] wp = ReportConstants.PaperSizeNameSizeArray[i];
                if (ComparatorUtils.equals(pageName, wp[0])) {
                	paperSetting.setPaperSize((PaperSize) wp[1]);
                    break;
                }
            }
        } else {
            float userWidth = parameterJo.getFloat("USER_WIDTH");
            float userHeight = parameterJo.getFloat("USER_HEIGHT");
            PaperSize ps = new PaperSize();
            if (ComparatorUtils.equals(Locale.CHINA, l)) {
                ps.setWidth(new MM(userWidth));
                ps.setHeight(new MM(userHeight));
            } else {
                ps.setWidth(new INCH(userWidth));
                ps.setHeight(new INCH(userHeight));
            }
            paperSetting.setPaperSize(ps);
        }

        float top = parameterJo.getFloat("MARGIN_TOP");
        float left = parameterJo.getFloat("MARGIN_LEFT");
        float bottom = parameterJo.getFloat("MARGIN_BOTTOM");
        float right = parameterJo.getFloat("MARGIN_RIGHT");

        // Margins follow the same locale rule as the custom paper size, so all four are read as
        // millimetres or all four as inches, never mixed.
        Margin margin = new Margin();
        if (ComparatorUtils.equals(Locale.CHINA, l)) {
            margin.setTop(new MM(top));
            margin.setLeft(new MM(left));
            margin.setBottom(new MM(bottom));
            margin.setRight(new MM(right));
        } else {
            margin.setTop(new INCH(top));
            margin.setLeft(new INCH(left));
            margin.setBottom(new INCH(bottom));
            margin.setRight(new INCH(right));
        }
        paperSetting.setMargin(margin);
        ReportSettings rsetting = sessionIDInfor.getReport2Show(index)
            .getReportSettings();
        // With no report settings, the report gets its own settings object so the shared
        // defaults stay untouched.
        if (rsetting == null) {
            rsetting = new ReportSettings();
            sessionIDInfor.getReport2Show(index).setReportSettings(rsetting);
        }
        // The stored print-preview page set is dropped before the new setting is applied, so pages
        // laid out under the previous setting are not reused.
        sessionIDInfor.clearPrintPreviewPageSet();
        rsetting.setPaperSetting(paperSetting);
    }
}
