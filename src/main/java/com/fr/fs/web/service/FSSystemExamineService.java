/*
 * Runs the checks named in the comma-separated "examOptions" parameter and prints one JSON object
 * with their results, after FSContext.initData and a permitted privilege vote. Option names match
 * case-insensitively. The server check compares the JVM's maximum heap in megabytes with a
 * threshold. The register check reports whether FRCoreContext holds registration bytes. The fs
 * check lists reportlet entries whose template is missing. The globalattr check walks the
 * reportlets tree for style names absent from the configured list, keeping its results in two
 * static fields that are reset at the start of each pass.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.FSContext;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.StableUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FSSystemExamineService extends AbstractFSAuthService {

    /**
     * Option names compared with each examOptions token; together with the three fields below they
     * select the four checks.
     */
    private String SERVER = "server";

    private String FINESERVER = "fs";

    private String REGISTER = "register";

    private String GLOBALATTRS = "globalattr";

    /**
     * Threshold in megabytes for the server check: keys are added only when the maximum heap in
     * megabytes is below this value.
     */
    private long MEMORYSIZE = 0L;

    /**
     * Squared to get bytes per megabyte, 1024 * 1024 = 1,048,576, so a maximum heap of 536,870,912
     * bytes becomes 512.
     */
    private int byteofkb = 1024;

    /**
     * Configured style names, refilled by getAllNameStyle before each globalattr scan and read by
     * examCptsForGlobalAttrs for membership tests.
     */
    private static List nameStyleList;

    /**
     * Static result of the globalattr scan, keyed by template path such as reportlets/a.cpt. The
     * value is an unlisted style name, or false when the file could not be read or parsed.
     */
    private static JSONObject globalAttrResult = new JSONObject();

    /**
     * 操作命令。用于显示
     */
    public String actionOP() {
        return "fs_sysexam";
    }

    /**
     * 处理整个Request 和Response
     *
     * @param req         Request
     * @param res         Response
     * @param servletName Servlet名称
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
        // 初始化数据
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }
        // Tokens are not trimmed, so "server, register" leaves " register" unmatched. Unknown
        // tokens are ignored, and a repeated token runs its check again.
        String[] examOptions = WebUtils.getHTTPRequestParameter(req, "examOptions").split(",");

        JSONObject examResult = new JSONObject();

        PrintWriter out = WebUtils.createPrintWriter(res);

        for (int i = 0; i < examOptions.length; i++) {
            if (examOptions[i].equalsIgnoreCase(SERVER)) {
                // Only a failing memory check adds keys; when the heap meets the threshold the
                // result has no memory entry at all.
                long memory = Runtime.getRuntime().maxMemory() / (byteofkb * byteofkb);
                if (memory < MEMORYSIZE) {
                    examResult.put("memory", false);
                    examResult.put("currentMemory", memory);
                    examResult.put("idealMemory", MEMORYSIZE);
                }
            } else if (examOptions[i].equalsIgnoreCase(REGISTER)) {
                if (FRCoreContext.getBytes() == null) {
                    examResult.put("registerInfo", false);
                } else {
                    examResult.put("registerInfo", true);
                }
            } else if (examOptions[i].equalsIgnoreCase(FINESERVER)) {

                // Each entry's weblet path is tested with the current environment's
                // isTemplateExist, and the missing ones are collected; unExistFiles stays empty
                // when all of them exist.
                List reports = ReportletEntryDAO.getInstance().getReports();
                List unExistFiles = new ArrayList();
                for (int j = 0; j < reports.size(); j++) {
                    if (!FRContext.getCurrentEnv().isTemplateExist(((ReportletEntry) reports.get(j)).getWebletPath())) {
                        unExistFiles.add(((ReportletEntry) reports.get(j)).getWebletPath());
                    }
                }

                examResult.put("workDirectory", "reportlets");
                examResult.put("unExistFiles", unExistFiles);
            } else if (examOptions[i].equalsIgnoreCase(GLOBALATTRS)) {
                // Reset before the scan so that entries from an earlier request do not carry over.
                // The style list is loaded first because the recursion reads it.
                globalAttrResult = new JSONObject();
                nameStyleList = getAllNameStyle();
                examCptsForGlobalAttrs("reportlets");
                examResult.put("globalAttr", globalAttrResult);
            }
        }

        out.print(examResult);
        out.flush();
        out.close();
    }

    /**
     * Recurses depth-first through the entries that listCpt returns for cptPath. Directories are
     * descended with the joined path, and files are parsed as XML and checked against
     * nameStyleList.
     */
    private void examCptsForGlobalAttrs(String cptPath) throws Exception {
        FileNode[] cptFiles = FRContext.getCurrentEnv().listCpt(cptPath);
        for (int k = 0; k < cptFiles.length; k++) {
            if (!cptFiles[k].isDirectory()) {
                try {
                    StableUtils.pathJoin(new String[]{cptPath, cptFiles[k].getName()});
                    String filePath = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), cptPath});
                    String fileName = StableUtils.pathJoin(new String[]{filePath, cptFiles[k].getName()});

                    File file = new File(fileName);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // 禁止解析外部实体
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(file);
                    Node xmlNode = doc.getDocumentElement();

                    // Only direct children of the root element are examined, and among them only
                    // StyleList elements. Text and other nodes fail the name tests and are
                    // skipped.
                    Node node = xmlNode.getFirstChild();
                    while (node != null) {
                        if ("StyleList".equals(node.getNodeName())) {
                            NodeList children = node.getChildNodes();
                            for (int j = 0; j < children.getLength(); j++) {
                                Node child = children.item(j);
                                if ("Style".equals(child.getNodeName())) {
                                    Node styleNameNode = child.getAttributes().getNamedItem("style_name");
                                    if (styleNameNode != null) {
                                        String styleName = styleNameNode.getNodeValue();
                                        // Several unlisted styles in one template share the same
                                        // key, so each later put lands on that one entry.
                                        if (!nameStyleList.contains(styleName)) {
                                            globalAttrResult.put(cptPath + '/' + cptFiles[k].getName(), styleName);
                                        }
                                    }
                                }
                            }
                        }
                        node = node.getNextSibling();
                    }
                } catch (Exception e) {
                    globalAttrResult.put(cptPath + '/' + cptFiles[k].getName(), false);
                }
            } else {
                examCptsForGlobalAttrs(StableUtils.pathJoin(new String[]{cptPath, cptFiles[k].getName()}));
            }
        }
    }

    public List getAllNameStyle() {

        List allStyleName = new ArrayList();

        // Style names are collected only when hasStyle() is true; otherwise the list stays empty,
        // and every named style in a template is reported.
        if (ConfigManager.getInstance().hasStyle()) {
            Iterator iter = ConfigManager.getInstance().getStyleNameIterator();
            while (iter.hasNext()) {
                allStyleName.add(iter.next());
            }
        }

        return allStyleName;
    }
}
