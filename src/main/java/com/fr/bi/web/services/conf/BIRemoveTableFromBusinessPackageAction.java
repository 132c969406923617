/*
 * Removes one table, identified by connection, schema and table name, from the named business
 * package, then saves the package manager as a resource.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveTableFromBusinessPackageAction extends AbstractBIConfigureAction {

    public String getCMD() {
        return "remove_table_from_business_package";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String connName = WebUtils.getHTTPRequestParameter(req, "connection_name");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
        String packName = WebUtils.getHTTPRequestParameter(req, "package_name");
        String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
        // Arguments go in the order package, connection, table, schema, which differs from the
        // order the parameters are read in.
        BIBusiPackManager.getInstance()
                .removeTableFromBusiPackByTableName(packName, connName, tableName, schemaName);
        // A failed save is logged and not rethrown, and no response body is written in either
        // case.
        try {
            FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
