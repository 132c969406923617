/*
 * Replaces the privilege filter with one built from the role data in the auth_role request
 * parameter, then persists the privilege manager. The parameter is a JSON array of roles, each
 * with a text name and a value array of entries holding path, view, write and design. A fresh
 * filter is filled, and it is installed, registered and written only when every role parses. An
 * exception while parsing is logged and the method returns, so the old filter stays in force. No
 * reply body is written on either path.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeStoreRoleControlAction extends ActionNoSessionCMD {


    public String getCMD() {
        return "pe_store_role";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {


        PrivilegeManager privM = PrivilegeManager.getInstance();

        // A new filter is filled, so the one in force stays as it is when the role data is refused.
        AuthorityControlFilter authoF = new AuthorityControlFilter();

        try {
            //从前台把所有的权限信息传入后台
            String authRole = WebUtils.getHTTPRequestParameter(req, "auth_role");

            JSONArray json = new JSONArray(authRole);

            // Roles whose value is not an array, or is an empty array, are skipped and get no
            // allocation in the new filter.
            for (int i = 0; i < json.length(); i++) {

                AuthorityAllocation authAlloc = new AuthorityAllocation();

                JSONObject jo = json.getJSONObject(i);
                Authority auth = new Authority(jo.getString("text"));

                Allocation alloc = new Allocation();

                Object obj = jo.get("value");

                //'value'不是'JSONArray'时按空数组处理
                JSONArray jaRP = (obj instanceof JSONArray ? (JSONArray) obj : new JSONArray());

                if (jaRP.length() != 0) {


                    // A flag grants its right on the path only when it equals 1. For example,
                    // {path:"a.cpt", view:1, write:0, design:1} adds a.cpt to the view and design
                    // lists only.
                    for (int k = 0, size = jaRP.length(); k < size; k++) {
                        JSONObject joRP = jaRP.getJSONObject(k);

                        //view
                        if (joRP.getInt("view") == 1) {
                            alloc.addView(new FileFrag(joRP.getString("path"), false));
                        }
                        //write
                        if (joRP.getInt("write") == 1) {
                            alloc.addWrite(new FileFrag(joRP.getString("path"), false));
                        }
                        //design
                        if (joRP.getInt("design") == 1) {
                            alloc.addDesign(new FileFrag(joRP.getString("path"), false));
                        }

                    }

                    authAlloc.setAllocation(alloc);
                    authAlloc.setAuthority(auth);

                    authoF.addAuthorityAllocation(authAlloc);

                }

            }

        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            return;
        }

        // The filter is set on the manager and registered, and the manager itself is then written
        // as a resource so the new roles persist.
        privM.setPrivilegeFilter(authoF);

        PrivilegeFilterRegister.registPrivilegeFilter(authoF);

        FRContext.getCurrentEnv().writeResource(privM);

    }
}
