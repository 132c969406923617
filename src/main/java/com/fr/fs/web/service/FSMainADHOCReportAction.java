/*
 * Opens a saved ad hoc report by id. The super administrator's id is looked up among system-level
 * nodes, and any other user's id through the ad hoc report DAO. The node's decoded path is checked
 * on disk. If it is missing, a file with the same base name and ".ads" in the user's ad hoc folder
 * is used instead. A ".cpr" path is rendered as an output reportlet, while an ".ads" file is
 * parsed into an ADHOCDesignSetting whose report setting opens the analysis panel.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.ADHOCInitAnalysisPanelAction;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自助数据集直接查看
 */
public class FSMainADHOCReportAction extends ActionNoSessionCMD {

    public FSMainADHOCReportAction() {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The id must parse as a long: a missing or non-numeric value makes Long.parseLong throw
        // before any lookup.
        String reportID = WebUtils.getHTTPRequestParameter(request, "id");
        long userId = ServiceUtils.getCurrentUserID(request);
        ADHOCReportNode report = null;

        // 超级管理员取到的是系统级的节点
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            report = SystemManagerFavoriteAndADHOC.getInstance().findSysADHOCReportNodeById(Long.parseLong(reportID));
        } else {
            report = FSConfig.getInstance().getControl().getADHOCReportDAO().findByID(Long.parseLong(reportID));
        }

        dealWithEntryResourceRequest(request, response, userId, report);
    }

    private void dealWithEntryResourceRequest(HttpServletRequest request, HttpServletResponse response, long userId,
                                              ADHOCReportNode node) throws Exception {
        // Negative ids other than the super manager's return with nothing written.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return;
        }

        if (node == null) {
            throw new Exception("can't find the report! might be delete or move!");
        }

        File file = new File(CodeUtils.decodeText(node.getPath()));
        if (!file.exists()) {
            // The stored file name must contain a dot: with none, lastIndexOf gives -1 and
            // substring throws. For example, "sales.cpr" yields "sales", and the fallback becomes
            // "sales.ads" in the folder named after the user id.
            int dot = file.getName().lastIndexOf(".");
            String basicName = file.getName().substring(0, dot);
            file = getFileWithRelativePath(String.valueOf(userId), ".ads", basicName);
            if (!file.exists()) {
                throw  new Exception("can't find file:" + node.getPath() + "! might be delete or move!");
            }
        }

        // The branch is chosen from the node's stored path; a path that ends in neither suffix
        // writes nothing.
        if (node.getPath().endsWith(".cpr")) {
            String reportPath = node.getPath();
            WebletDealWith.dealWithWeblet(request, response, new FSOutputReportlet(reportPath, node.getReportName()), false);
        } else if (node.getPath().endsWith(".ads")) {
            InputStream xml = BaseUtils.readResource(file.getAbsolutePath());
            ADHOCDesignSetting adhocSetting = (ADHOCDesignSetting)BaseXMLUtils.readXMLFile(xml, new ADHOCDesignSetting());

            Map<String, Object> additionalParaMap = new HashMap<String, Object>();
            JSONObject reportSettingJO = adhocSetting.getReportSetting();
            additionalParaMap.put("popConfig", reportSettingJO);
            // The setting's "viewname" selects what the panel opens, and the full report setting
            // travels with it as "popConfig" in the extra parameters.
            ADHOCInitAnalysisPanelAction.initAnalysisPanel(reportSettingJO.getString("viewname"), "", false, additionalParaMap, response);
        }

    }

    private static File getFileWithRelativePath(String baseFolder, String suffix, String fileName) {
        // Creates the user's ad hoc folder if it is absent, so the returned File has an existing
        // parent even though the file itself may not exist.
        File folder = ADHOCFileRepository.getInstance().getADHOCDirFile(baseFolder);
        if (!folder.exists()) {
            StableUtils.mkdirs(folder);
        }
        return new File(folder, fileName + suffix);
    }

    /**
     * 返回控制值
     *
     * @return 返回控制
     */
    public String getCMD() {
        return "adhoc_report";
    }
}
