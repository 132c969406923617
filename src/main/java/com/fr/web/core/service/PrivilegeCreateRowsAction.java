/*
 * Answers the "pe_create_roles" command with a JSON object that maps each role name to that role's
 * template tree, built in non-admin mode. Role names come from the authentication provider's
 * listAuthorities. When that throws or yields nothing, they come from the authority allocations of
 * an AuthorityControlFilter instead. If neither source has roles, an empty object is written.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeCreateRowsAction extends PrivilegeCreateRowAction {

    public String getCMD() {
        return "pe_create_roles";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        PrivilegeManager pManager = PrivilegeManager.getInstance();

        AuthenticationProvider authenticationProvider = pManager.getAuthenticationProvider();
        try {
            // If an exception happens partway through, the roles already added are kept. Because
            // the object is then no longer empty, the fallback below does not run.
            Authority[] authorities = authenticationProvider.listAuthorities();
            for (Authority role : authorities) {
                String authorityName = role.getName();
                // Passing false means each role's tree keeps only the templates on which that role
                // has at least one non-zero state.
                jo.put(authorityName, createRoleTableTree(new Allow(authorityName),false));
            }
        } catch (Exception e) {
            //如果authenticationProvider中的listAuthorities不能用
            //那么权限分配中的角色列表就直接从authorityAllocation中获取
            e.printStackTrace();
            FRContext.getLogger().error(e.getMessage());
        }

        // The fallback runs only while the object is still empty. That covers both a failed
        // listing and a provider that lists no roles.
        if(jo.length() == 0) {
            PrivilegeFilter privilegeFilter = pManager.getPrivilegeFilter();
            if(privilegeFilter instanceof AuthorityControlFilter) {
                Iterator iterator = ((AuthorityControlFilter)privilegeFilter).authorityAllocationIterator();
                while(iterator.hasNext()) {
                    // Only the entry values are used. Each is an allocation whose Authority name
                    // becomes the key for its tree.
                    Map.Entry entry = (Map.Entry)iterator.next();
                    AuthorityAllocation authorityAllocation = (AuthorityAllocation)entry.getValue();
                    Authority authority = authorityAllocation.getAuthority();
                    String authorityName = authority.getName();
                    jo.put(authorityName, createRoleTableTree(new Allow(authorityName),false));
                }
            }
        }

        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }


}
