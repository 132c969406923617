/*
 * Reads the BI design file behind a report node and finds which business packages the report uses,
 * so callers can rate a template's visibility against a set of package names.
 * getAccessabilityOfTemplateByUserId looks the node up by id. getBIPackageNameArrayByReportNode
 * then loads its settings through getBIReportNodeJSON and gathers distinct package names from
 * every widget target. The match count picks one of three visibility strings. No state is kept
 * between calls, and each call rereads the file from disk.
 */
package com.fr.bi.util;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.output.BIFileRepository;
import com.fr.fs.FSConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 直接读取报表节点对应的BI文件，获取简报配置及其可见性
 */
public class BIReportUtils {

    /**
     * 根据BIReportNode获取其对应的BIDesignReport信息，返回JSONObject形式
     *
     * @param reportNode 报表节点
     * @return the report setting, JSONObject form
     * @throws Exception 找不到对应文件或读取失败时
     */
    public static JSONObject getBIReportNodeJSON(BIReportNode reportNode) throws Exception {

        // The stored path is decoded first, then cut down to the part below the user's BI folder
        // so it can be resolved against that folder on this server.
        String path = CodeUtils.decodeText(reportNode.getPath());
        //从此节点获取bi文件夹地址
        String dirName = BIFileRepository.getInstance().getBIDirName(reportNode.getUserId());
        // Backslash separators are tried before forward slashes, and lastIndexOf picks the deepest
        // folder of that name if it appears twice.
        int index = path.lastIndexOf(new StringBuffer().append("\\").append(dirName).append("\\").toString());
        if (index == -1) {
            index = path.lastIndexOf(new StringBuffer().append("/").append(dirName).append("/").toString());
        }
        if (index > -1) {

            // Skips both separators and the folder name: with folder bi and path
            // /data/bi/sub/r.xml, index is 5 and substring(9) yields sub/r.xml. If the folder is
            // not found, the decoded path is used whole.
            path = path.substring(index + dirName.length() + 2);

        }
        // A leading separator is dropped so the path is joined as a child of the user folder.
        if (path.startsWith("\\") || path.startsWith("/")) {
            path = path.substring(1);
        }
        File userFile = BIFileRepository.getInstance().getBIDirFile(reportNode.getUserId());
        File biFile = new File(userFile, path);
        if (biFile.exists()) {
            InputStream xml = BaseUtils.readResource(biFile.getAbsolutePath());

            BIDesignSetting setting = new BIDesignSetting();
            // readXMLFile fills the passed setting and returns it, hence the cast.
            setting = (BIDesignSetting) BaseXMLUtils.readXMLFile(xml, setting);

            return setting.getReportSetting();
        }
        // The message carries the raw, undecoded node path.
        throw new Exception(new StringBuffer().append("can't find file:").append(reportNode.getPath()).append("! might be delete or move!").toString());

    }

    /**
     * 根据传入的业务包名集合，获取简报模板权限的可见性：完全，部分，无
     *
     * @param templateID 模板ID
     * @param userIds    业务包名集合
     * @return 可见性 accessability
     */
    public static final String getAccessabilityOfTemplateByUserId(long templateID, Set userIds) {
        try {
            BIReportNode reportNode = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateID);

            // A missing node counts as fully visible, as does any exception caught below.
            if (reportNode == null) {
                return "\u5b8c\u5168";
            }

            List packageNameList = getBIPackageNameArrayByReportNode(reportNode);
            int count = 0;
            for (Object userId : userIds) {
                if (packageNameList.contains(userId)) {
                    count++;
                }
            }
            // Example: packages [A, B] with userIds {A} gives count 1, the partial value, and {C}
            // gives 0, the none value. A report with no packages has size 0, so it always takes
            // this first branch.
            if (count == packageNameList.size()) { // 全选中：完全
                return "\u5b8c\u5168";
            } else if (count > 0) { // 部分选中
                return "\u90e8\u5206";
            } else { // 无选中
                return "\u65e0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "\u5b8c\u5168";
    }

    /**
     * 得到BIPackageName的集合（不重复）
     *
     * @param reportNode 报表节点
     * @return BIPackage nameList
     * @throws Exception 读取报表配置失败时
     */
    private static final List getBIPackageNameArrayByReportNode(BIReportNode reportNode) throws Exception {

        // When a target has both keys, only the table_infor package name is read. Targets with
        // neither key are skipped, and the contains check keeps the list free of duplicates in
        // first-seen order.
        JSONObject jo = getBIReportNodeJSON(reportNode);
        JSONArray jsonArray = jo.getJSONArray("widget");
        List biPackageNameList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray contentArray = jsonArray.getJSONObject(i).getJSONArray("targets");
            for (int j = 0; j < contentArray.length(); j++) {
                JSONObject target = contentArray.getJSONObject(j);
                String package_name = null;
                if (target.has("table_infor")) {
                    package_name = target.getJSONObject("table_infor").getString("package_name");
                } else if (target.has("statistics_element")) {
                    package_name = target.getJSONObject("statistics_element").getString("package_name");
                }
                if (package_name != null && !biPackageNameList.contains(package_name)) {
                    biPackageNameList.add(package_name);
                }
            }
        }
        return biPackageNameList;
    }

}
