/*
 * Lists the values of a widget's first dimension as a JSON array of strings, loaded from the cube
 * index. The all_statistics_elements parameter is parsed into a TableWidget for the current user.
 * Groups are removed before the load, and a missing privilege turns the answer into plain text.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.widget.TableWidget;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableValuesOfDimensionAction extends AbstractBIDeziAction {

    @Override
    public String getCMD() {
        return "get_accessable_values_of_dimension";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "all_statistics_elements"));
        TableWidget widget = new TableWidget();
        widget.parseJSON(jo, ServiceUtils.getCurrentUserID(req));
        try {
            //把存储的group移除掉
            BIDimension[] dims = widget.getDimensions();
            // Every dimension's group is set to null, so the load runs without the stored groups.
            for (int i = 0; i < dims.length; i++) {
                dims[i].setGroup(null);
            }
            Node node = CubeIndexLoader.getInstance().loadGroup(dims, dims, widget.getTargets(),
                    -1, new HashMap<>(), false, null, sessionID);
            // Each child's data is turned into text by the first dimension only, in child order.
            BIDimension dimension = dims[0];
            JSONArray values = new JSONArray();
            int row = 0;
            int childLength = node.getChildLength();
            while (row < childLength) {
                values.put(dimension.toString(node.getChild(row).getData(), 0));
                row++;
            }
            WebUtils.printAsJSON(res, values);
        } catch (NoneAccessablePrivilegeException ex) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("no_privilege");
            writer.flush();
            writer.close();
            return;
        }
    }

}
