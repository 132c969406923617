/*
 * Creates or updates a company role and its privileges from request parameters, and answers with
 * the role id or "false". actionCMD checks the caller's custom-module privilege, parses the role
 * JSON and six bracketed list parameters, then either adds a new role or updates an existing one.
 * The static parsing helpers are shared with the custom role action. string2LongSet and
 * string2EntrySet both split through dealWithStringArray, and string2EntrySet then hands its items
 * to dealWithEntryInfo.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddCompanyRoleAction extends ActionNoSessionCMD {
    /**
     * Name parts that createParameter joins into request parameter names such as "modules_add" or
     * "reports_remove".
     */
    public static String modules = "modules";
    public static String reports = "reports";
    public static String add = "add";
    public static String remove = "remove";


    public String getCMD() {
        return "auth_addjrole";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);

        JSONObject roleJson = new JSONObject(WebUtils.getHTTPRequestParameter(request, "role"));
        CompanyRole role = new CompanyRole();
        role.parseJSON(roleJson);

        // Each set comes from a parameter named kind_add or kind_remove; the process sets are
        // always parsed but only used when the process plate is installed.
        Set moduleAddSet = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(modules, add)));
        Set moduleRemoveSet = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(modules, remove)));
        Set reportAddSet = string2EntrySet(WebUtils.getHTTPRequestParameter(request, createParameter(reports, add)));
        Set reportRemoveSet = string2EntrySet(WebUtils.getHTTPRequestParameter(request, createParameter(reports, remove)));
        Set processAddSet = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(FSConstants.PLATE.PROCESS, add)));
        Set processRemoveSet = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(FSConstants.PLATE.PROCESS, remove)));

        try {
            // A negative id marks a new role; the creation calls take only the add sets, so remove
            // sets have no effect on a new role.
            if (role.getId() < 0) {
                CompanyRoleControl.getInstance().addCompanyRole(role, moduleAddSet, reportAddSet);
                if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                    CompanyRoleControl.getInstance().addCompanyRole4WithPlateName(role, processAddSet, FSConstants.PLATE.PROCESS);

                }
            } else {
                // For an existing role, department and post are updated first, then report
                // entries, modules and, if installed, process privileges.
                CompanyRoleControl.getInstance().updateDepartmentAndPost(role.getId(), role.getDepartmentId(), role.getPostId());
                CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), reportAddSet, reportRemoveSet);
                CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), moduleAddSet, moduleRemoveSet);
                if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                    CompanyRoleControl.getInstance().updatePrivilegesWithPlateName(role.getId(), processAddSet, processRemoveSet, FSConstants.PLATE.PROCESS);
                }
            }
        } catch (DAOException e) {
            // A DAOException from any of these calls turns the reply into "false"; other
            // exceptions propagate.
            writer.print("false");
            writer.flush();
            writer.close();
            return;
        }
        // On success the body is role.getId() as it stands after the calls.
        writer.print(role.getId());
        writer.flush();
        writer.close();
    }

    public static String createParameter(String module, String action) {
        return new StringBuffer().append(module).append("_").append(action).toString();
    }

    /**
     * Expects a non-null bracketed list such as "[3,8]", which gives {3, 8}; a two-character value
     * such as "[]" gives an empty set. Items go to Long.valueOf unchanged, so spaces or non-digits
     * throw NumberFormatException.
     */
    public static Set string2LongSet(String value) {
        if (value.length() == 2) {//[]
            return new HashSet();
        }
        String items[] = dealWithStringArray(value);
        Set set = new HashSet();
        for (String item : items) {
            set.add(Long.valueOf(item));
        }
        return set;
    }

    /**
     * Drops the first and last characters and splits on commas, so "[1,2]" gives {"1","2"}; null,
     * or a value whose trimmed length is at most two, gives an empty array.
     */
    public static String[] dealWithStringArray(String value) {
        if (value == null || value.trim().length() <= 2) {
            return new String[0];
        }
        return value.substring(1, value.length() - 1).split(",");
    }

    /**
     * 将前台传来的字符串转换为Entry的数据
     */
    public static Set string2EntrySet(String value) {
        if (value.length() == 2) {
            return new HashSet();
        }
        String[] items = dealWithStringArray(value);
        // Items wrapped in double quotes are unwrapped, so ["1005","212"] yields 1005 and 212;
        // unquoted items are kept as they are.
        String pattern = "^\".+\"$";
        Pattern r = Pattern.compile(pattern);
        for (int i = 0, length = items.length; i < length; i++) {
            String item = items[i];
            Matcher m = r.matcher(item);
            if (m.find()) {
                item = item.substring(1, item.length() - 1);
                items[i] = item;
            }
        }
        return dealWithEntryInfo(items);
    }

    /**
     * Reads the first character of each item as the entry type and the rest as the id: "1005"
     * becomes type 1, id 5, and "212" becomes type 2, id 12. Each item needs at least two
     * characters, and a null array gives null.
     */
    private static Set dealWithEntryInfo(String[] items) {
        if (items == null) {
            return null;
        }
        Set set = new HashSet();
        for (int i = 0; i < items.length; i++) {
            set.add(EntryTypeAndID.getInstance(Integer.parseInt(items[i].substring(0, 1)), Long.parseLong(items[i].substring(1))));
        }
        return set;
    }
}
