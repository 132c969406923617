/*
 * Deletes entries for the "removereport" command. actionCMD requires the report-manager module
 * privilege, then delEntrys walks the comma-separated "entryIds" list, where each token is a
 * one-digit type followed by a numeric ID. For types 1 to 7, the user's privilege on that entry is
 * checked and the entry is then deleted through EntryControl. A token of any other type is skipped
 * without error.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移除报表
 */
public class FSEntryRemoveReportAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "removereport";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long who = ServiceUtils.getCurrentUserID(request);

        // This check runs before any token is read, so an unprivileged request deletes nothing.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(who)) {
            throw new NoPrivilegeException();
        }

        delEntrys(WebUtils.getHTTPRequestParameter(request, "entryIds"), who);
    }

    /**
     * Example: "21,35" deletes entry 1 of type 2, then entry 5 of type 3. A null list throws at
     * split. An empty list gives one empty token, which throws at substring. A non-numeric ID
     * throws NumberFormatException.
     */
    private void delEntrys(String entryIds, long who) throws Exception {
        String[] entryIdArray = entryIds.split(",");
        for (int i = 0; i < entryIdArray.length; i++) {
            String entryType = entryIdArray[i].substring(0, 1);
            // The ID is parsed as an int here, so an ID beyond the int range makes the request
            // fail at that token.
            int entryId = Integer.parseInt(entryIdArray[i].substring(1));

            // A failed entry check throws and ends the loop, but entries earlier in the list have
            // already been deleted.
            if (ComparatorUtils.equals(entryType, "2")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 2, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(2, entryId);
            } else if (ComparatorUtils.equals(entryType, "1")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 1, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(1, entryId);
            } else if (ComparatorUtils.equals(entryType, "3")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 3, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(3, entryId);
            } else if (ComparatorUtils.equals(entryType, "4")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 4, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(4, entryId);
            } else if (ComparatorUtils.equals(entryType, "5")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 5, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(5, entryId);
            } else if (ComparatorUtils.equals(entryType, "6")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 6, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(6, entryId);
            } else if (ComparatorUtils.equals(entryType, "7")) {
                if (!UserControl.getInstance().hasEntryPrivilege(who, 7, entryId)) {
                    throw new NoPrivilegeException();
                }

                EntryControl.getInstance().deleteEntry(7, entryId);
            }
        }
    }
}
