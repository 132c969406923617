/*
 * Handles the "map_layerto" command by sending a map's background image and the outline of each
 * named area on it as JSON. The map is found by its decoded name, and when it or its image is
 * missing the method returns without writing anything. A ColorSelect4Shape is first prepared with
 * the image. dealShapePaths then asks it for the region at each stored point of an area, or draws
 * a small circle for point marks, and pathMap2JSONArray turns each named GeneralPath into a path
 * string. The response holds "imageBounds", a one-element array describing the image, and
 * "pathMap".
 */
package com.fr.web.core.service;

import com.fr.base.Base64;
import com.fr.base.MapXMLHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

/**
 * 地图生成.
 *
 */
public class ChartMapLayerAction implements ActionCMD {
    /**简单圆*/
    private static final double RSIZE = 5;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        JSONObject jo = new JSONObject();
        String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "mapName"));
        MapAttr ma = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
        if (ma == null || ma.getMapImage() == null) {
            return;
        }

        Image image = ma.getMapImage();
        // A fresh JPanel serves only as the ImageObserver; under AWT rules the width or height
        // comes back as -1 if the image is not yet loaded.
        int width = image.getWidth(new JPanel());
        int height = image.getHeight(new JPanel());

        //新插入colorselect，用于触发每个地图图片边界值的生成
        ColorSelect4Shape cs = new ColorSelect4Shape();
        // This must run before dealShapePaths, which calls makesureClickPoint on this same
        // instance for every polygon point.
        cs.makesureImage(image);

        JSONArray imageBounds = new JSONArray();
        JSONObject imageInfo = new JSONObject();
        imageInfo.put("mapName", mapName);//背景图名
        imageInfo.put("mapWidth", width);
        imageInfo.put("mapHeight", height);
        // The image is sent twice: "onie" holds whatever addImageAsEmb produces, and "onsrc" holds
        // a PNG data URI built from the Base64 text.
        imageInfo.put("onie", ChartBaseUtils.addImageAsEmb(image));
        imageInfo.put("onsrc", new StringBuffer().append("data:image/png;base64,").append(Base64.encode(image, "png")).toString());

        imageBounds.put(imageInfo);

        jo.put("imageBounds", imageBounds);

        jo.put("pathMap", pathMap2JSONArray(dealShapePaths(ma, cs)));

        PrintWriter jsonPW = WebUtils.createPrintWriter(res);
        jsonPW.print(jo);

        jsonPW.flush();
        jsonPW.close();


    }

    /**
     * 处理地图上的各块多边形Path
     * @param ma 地图属性
     * @param cs 选框
     * @return 各块多边形HashMap
     */
    private HashMap dealShapePaths(MapAttr ma, ColorSelect4Shape cs) {
        HashMap pathsMap = new HashMap();
        Iterator iter = ma.shapeValuesIterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();

            MapShapeValue msv = ma.getShapeValue(key);
            if (msv != null) {
                Point[] pts = msv.getShape();
                // A POINT mark uses only pts[0]: the path starts there and appends a full
                // 360-degree arc of radius RSIZE around it, so a point at (100, 40) gets a 10 by
                // 10 circle spanning (95, 35) to (105, 45).
                if (msv.getMarkType() == MapShapeValue.POINT) {
                    GeneralPath genps = new GeneralPath();
                    genps.moveTo((float)pts[0].getX(), (float)pts[0].getY());

                    double x =  pts[0].getX() - RSIZE;
                    double y =  pts[0].getY() - RSIZE;
                    Arc2D.Double arc = new Arc2D.Double(x, y, RSIZE*2, RSIZE*2, 0, 360, Arc2D.OPEN);
                    genps.append(arc, false);
                    pathsMap.put(msv.getName(), genps);
                } else {
                    GeneralPath genps = new GeneralPath();
                    // For other marks, each stored point acts as a click inside the image and the
                    // region selected there is appended, so one named area can combine several
                    // separate regions.
                    for (int i = 0; i < pts.length; i++) {
                        cs.makesureClickPoint(pts[i].getX(), pts[i].getY());
                        genps.append(cs.getSelectedPath(), false);
                    }
                    // Entries are keyed by msv.getName() rather than by the iteration key, so two
                    // shape values that share a name leave only the later path.
                    pathsMap.put(msv.getName(), genps);
                }
            }
        }

        return pathsMap;
    }

    private JSONArray pathMap2JSONArray(HashMap pathMap) throws JSONException {
        JSONArray pathArr = new JSONArray();
        // HashMap iteration order is unspecified, so the order of entries in "pathMap" carries no
        // meaning and each entry is identified only by its "key".
        Iterator iter = pathMap.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next().toString();
            GeneralPath gpath = (GeneralPath)pathMap.get(name);
            JSONObject jo = new JSONObject();
            jo.put("key", name);
            jo.put("path", ChartBaseUtils.generalPath2JS(gpath));

            pathArr.put(jo);
        }

        return pathArr;
    }

    public String getCMD() {
        return "map_layerto";
    }
}
