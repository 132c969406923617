/*
 * Keeps two shared static tables for GIS maps and saves them to and loads them from map.xml in the
 * current environment: map attributes keyed by map name, and lists of map names grouped by
 * category. getInstance creates the single helper on first use through readConfig, which parses
 * map.xml into both tables via readXML. Callers then change the tables through the push, remove
 * and category methods, and writerMapSourceWhenEditMap writes both tables back through writeXML.
 * Because the tables are static, every instance reads and changes the same data, and
 * clearCateNames or removeMapAttr affect all of them.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import javax.xml.stream.XMLStreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * GIS地图XML读取与写入
 */
public class MapXMLHelper implements XMLReadable, XMLWriter {

    /**
     * Set only by readConfig, which replaces it with a fresh helper on every call.
     */
    private static MapXMLHelper mapXMLHelper = null;
    public static final String MAP_CATEGORY_WORLD = Inter.getLocText("World Map");
    public static final String MAP_CATEGORY_NATION = Inter.getLocText(new String[] {"Nation", "Chart-Map" });
    public static final String MAP_CATEGORY_PROVINCE = Inter.getLocText(new String[] {"State", "Chart-Map" });
    public static final String MAP_CATEGORY_CUSTOMER = Inter.getLocText(new String[] {"Datasource-User_Defined","Chart-Map" });
    private static String MAP_PATH = "/resources/chartmap";
    private static String MAP_XML_NAME = "map.xml";
    /**
     * Category name to a List of map names with no duplicates; lists are created by addCateNames
     * or getNamesListWithCateName.
     */
    private static HashMap cateMaps = new HashMap();
    /**
     * Map name to the XMLable read from its "One" element; writeXML casts each value back to
     * XMLable, so values pushed here must be XMLable.
     */
    private static HashMap mapAttrsMap = new HashMap();

    /**
     * 使用单例模式
     * 
     * @return GIS地图xml工具类
     */
    public synchronized static MapXMLHelper getInstance() {
        // The lock on this method covers only the first-use check; readConfig itself can still be
        // called directly and replaces the helper.
        if (mapXMLHelper == null) {
            readConfig();
        }
        return mapXMLHelper;
    }

    /**
     * 返回分类地图及相关信息
     * 
     * @return 分类地图及相关信息
     * @throws JSONException
     */
    public com.fr.json.JSONArray asJsonOfCategoriedMaps() throws JSONException {
        // Always emits the four fixed categories in this order, world, nation, province, custom;
        // an unknown category yields an empty "map_names" array, and asking for it also registers
        // that empty list in cateMaps.
        return new com.fr.json.JSONArray()
        .put((new com.fr.json.JSONObject()).put("category", MapXMLHelper.MAP_CATEGORY_WORLD).put("map_names", this.getNamesListWithCateName(MapXMLHelper.MAP_CATEGORY_WORLD)))
        .put((new com.fr.json.JSONObject()).put("category", MapXMLHelper.MAP_CATEGORY_NATION).put("map_names", this.getNamesListWithCateName(MapXMLHelper.MAP_CATEGORY_NATION)))
        .put((new com.fr.json.JSONObject()).put("category", MapXMLHelper.MAP_CATEGORY_PROVINCE).put("map_names", this.getNamesListWithCateName(MapXMLHelper.MAP_CATEGORY_PROVINCE)))
        .put((new com.fr.json.JSONObject()).put("category", MapXMLHelper.MAP_CATEGORY_CUSTOMER).put("map_names", this.getNamesListWithCateName(MapXMLHelper.MAP_CATEGORY_CUSTOMER)));
    }

    
    /**
     * 读取map.xml中地图属性的配置文件
     * 
     */
    public static void readConfig() {

        // The helper is assigned before reading, so getInstance returns it even when map.xml is
        // missing or fails to parse and the tables stay empty.
        mapXMLHelper = new MapXMLHelper();
        long startTime = System.currentTimeMillis();
        mapXMLHelper.readMapSourceWhenOpenDesign();
        long endTime = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds by integer division, so a 1500 ms read logs 1.
        FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("Read_Map_Use_Time")).append(
                (endTime - startTime)/1000).append(Inter.getLocText("Sche-Second")).toString());
    }

    /**
     * Builds a new map from internal map names to their localized display names on each call; it
     * does not touch the shared tables.
     */
    public static final HashMap getXMLMap() {
        HashMap map = new HashMap();
        map.put("World", Inter.getLocText("World Map"));
        map.put("China", Inter.getLocText("China"));
        map.put("Anhui", Inter.getLocText("Anhui"));
        map.put("Aomen", Inter.getLocText("Aomen"));
        map.put("Beijing", Inter.getLocText("Beijing"));
        map.put("Tianjin", Inter.getLocText("Tianjin"));
        map.put("Hebei", Inter.getLocText("Hebei"));
        map.put("Shanxi", Inter.getLocText("Shanxi"));
        map.put("Nei Mongol", Inter.getLocText("Neimenggu"));
        map.put("Liaoning", Inter.getLocText("Liaoning"));
        map.put("Jilin", Inter.getLocText("Jilin"));
        map.put("Heilongjiang", Inter.getLocText("Heilongjiang"));
        map.put("Shanghai", Inter.getLocText("Shanghai"));
        map.put("Jiangsu", Inter.getLocText("Jiangsu"));
        map.put("Zhejiang", Inter.getLocText("Zhejiang"));
        map.put("Fujian", Inter.getLocText("Fujian"));
        map.put("Jiangxi", Inter.getLocText("Jiangxi"));
        map.put("Shandong", Inter.getLocText("Shandong"));
        map.put("Henan", Inter.getLocText("Henan"));
        map.put("Guangdong", Inter.getLocText("Guangdong"));
        map.put("Guangxi", Inter.getLocText("Guangxi"));
        map.put("Hainan", Inter.getLocText("Hainan"));
        map.put("Chongqing", Inter.getLocText("Chongqing"));
        map.put("Sichuan", Inter.getLocText("Sichuan"));
        map.put("Guizhou", Inter.getLocText("Guizhou"));
        map.put("Yunnan", Inter.getLocText("Yunnan"));
        map.put("Xizang", Inter.getLocText("Xizang"));
        map.put("Shaanxi", Inter.getLocText("Shaanxi"));
        map.put("Gansu", Inter.getLocText("Gansu"));
        map.put("Qinghai", Inter.getLocText("Qinghai"));
        map.put("Ningxia", Inter.getLocText("Ningxia"));
        map.put("Xinjiang", Inter.getLocText("Xinjiang"));
        map.put("Taiwan", Inter.getLocText("Taiwan"));
        map.put("Taiwan", Inter.getLocText("Taiwan"));
        map.put("Xianggangdao", Inter.getLocText("Xianggang"));
        return map;
    }

    /**
     * 保存地图属性的分类
     * 
     * @param cateName
     *            地图属性的分类
     */
    public void addCateNames(String cateName, Object obj) {
        // A map name already listed under the category is not added again, as judged by
        // List.contains and equals.
        if (cateMaps.containsKey(cateName)) {
            List<Object> obejctList = (List<Object>) cateMaps.get(cateName);
            if (!obejctList.contains(obj)) {
                obejctList.add(obj);
            }
        } else {
            List<Object> objList = new ArrayList<Object>();
            objList.add(obj);
            cateMaps.put(cateName, objList);
        }
    }

    /**
     * 根据地图分类返回地图
     * 
     * @param cateName
     *            地图属性的分类
     */
    public List getNamesListWithCateName(Object cateName) {

        // Never returns null: a missing category gets an empty list, which is stored and returned
        // live, so changes by the caller show up in cateMaps and in later writes.
        if (!cateMaps.containsKey(cateName)) {
            cateMaps.put(cateName, new ArrayList<Object>());
        }
        return (List) cateMaps.get(cateName);
    }

    public void clearCateNames() {
        cateMaps.clear();
    }

    /**
     * 压入所加载地图
     * 
     * @param key
     *            地图的名称
     * @param obj
     *            地图XML文档
     */
    public void pushMapAttr(String key, Object obj) {
        // Replaces any attribute already stored under the same map name.
        mapAttrsMap.put(key, obj);
    }

    /**
     * 根据地图名获取地图的属性
     * 
     * @param key
     *            地图的名称
     * @return 返回地图的属性的XML
     */
    public Object getMapAttr(String key) {
        // Returns null both for an unknown name and for a name stored with a null value.
        if (mapAttrsMap.containsKey(key)) {
            return mapAttrsMap.get(key);
        }
        return null;
    }

    /**
     * 移除所加载的地图
     * 
     * @param key
     *            指定地图的名称
     */
    public void removeMapAttr(String key) {
        if (mapAttrsMap.containsKey(key)) {
            mapAttrsMap.remove(key);
        }
    }

    /**
     * 判断传递过来的地图是否存在
     * 
     * @param key
     *            地图名称
     * @return 布尔值 true为存在，false为不存在
     */
    public boolean containsMapName(String key) {
        return mapAttrsMap.containsKey(key) ? true : false;
    }

    /**
     * 返回所有加载的地图的名称
     * 
     * @return 返回地图名称的数组
     */
    public String[] mapAllNames() {
        // Keys are turned to strings and sorted in natural String order, so the result does not
        // depend on HashMap iteration order.
        List<String> keyList = new ArrayList<String>();
        Iterator<Object> iterator = mapAttrsMap.keySet().iterator();
        while (iterator.hasNext()) {
            keyList.add(iterator.next().toString());
        }
        String[] allNames = keyList.toArray(new String[keyList.size()]);
        Arrays.sort(allNames);
        return allNames;
    }

    /**
     * 读取全部地图属性资源
     * 
     */
    public void readMapSourceWhenOpenDesign() {
        Env env = FRContext.getCurrentEnv();
        // Without a current environment nothing is read and the tables keep their current
        // contents.
        if (env == null) {
            return;
        }
        try {
            // Reads map.xml from the chartmap resource folder as UTF-8 and feeds each element to
            // readXML on this helper.
            InputStream inputStream = env.readBean(MAP_XML_NAME, MAP_PATH);
            if (inputStream != null) {
                XMLableReader reader = XMLableReader.createXMLableReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                if (reader != null) {
                    reader.readXMLObject(this);
                }
            } else {
                // map.xml不存在时，创建该文件
                StableUtils.makesureFileExist(new File(MAP_PATH + MAP_XML_NAME));
            }

        } catch (UnsupportedEncodingException e) {
            // The subclasses are caught before IOException so that each case logs its own message;
            // every failure is logged and swallowed, leaving whatever was read so far.
            FRLogger.getLogger().error("Encode" + Inter.getLocText(new String[]{"Load","Failed"}) + "!");
        } catch (FileNotFoundException e) {
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"Chart-Map", "Load","Failed"}) + "!");
        } catch (XMLStreamException e) {
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"File", "Read","Failed"})+"!");
        } catch (IOException e) {
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"File","New","Failed"})+"!");
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }

    }


    /**
     * 保存地图属性到map.xml文件中
     * 
     */
    public void writerMapSourceWhenEditMap() {
        Env env = FRContext.getCurrentEnv();
        // Without a current environment nothing is saved.
        if (env == null) {
            return;
        }
        try {
            OutputStream out = env.writeBean(MAP_XML_NAME, MAP_PATH);
            XMLPrintWriter printWriter = XMLPrintWriter.create(out);
            // Writes the whole in-memory state, both the attribute table and the category lists,
            // over the previous map.xml.
            writeXML(printWriter);
            printWriter.flush();
            printWriter.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            // Write failures are only logged; the caller gets no signal that the save did not
            // happen.
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"Chart-Map", "MConfig-SaveButton","Failed"}));
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
    }

    /**
     * 读取XML
     * 
     * @param reader
     *            XML读取流
     */
    public void readXML(final XMLableReader reader) {
        // Tags are matched by suffix, so any tag ending in "OneMapAttr" or "CateMapNames" is
        // accepted; other tags are ignored.
        if (reader.getTagName().endsWith("OneMapAttr")) {
            final String nameValue = reader.getAttrAsString("value", StringUtils.EMPTY);
            reader.readXMLObject(new XMLReadable() {

                public void readXML(XMLableReader childReader) {
                    if (childReader.getTagName().equals("One")) {
                        XMLable xmlAble = GeneralXMLTools.readXMLable(childReader);
                        // An attribute whose "OneMapAttr" element has no "value" name is read but
                        // dropped.
                        if (StringUtils.isNotEmpty(nameValue)) {
                            mapAttrsMap.put(nameValue, xmlAble);
                        }
                    }
                }
            });
        } else if (reader.getTagName().endsWith("CateMapNames")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader childReader) {
                    if (childReader.getTagName().equals("OneCate")) {
                        String cateName = childReader.getAttrAsString("cateName", StringUtils.EMPTY);
                        String mapNames = childReader.getAttrAsString("value", StringUtils.EMPTY);
                        // Each "OneCate" element carries one category and one map name;
                        // addCateNames regroups them, so a category with three maps comes from
                        // three elements.
                        addCateNames(cateName, mapNames);
                    }
                }
            });
        }

    }

    /**
     * 写入XML
     * 
     * @param writer
     *            XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Output layout is a MapXMLHelper root holding one OneMapAttr per map and then a single
        // CateMapNames holding one OneCate per category and map pair, the shape readXML expects.
        writer.startTAG("MapXMLHelper");
        Iterator<Object> mapKeyIterator = mapAttrsMap.keySet().iterator();
        while (mapKeyIterator.hasNext()) {
            Object keyObj = mapKeyIterator.next();
            writer.startTAG("OneMapAttr").attr("value", keyObj.toString());
            GeneralXMLTools.writeXMLable(writer, (XMLable) mapAttrsMap.get(keyObj), "One");
            // Closes the OneMapAttr element opened above for this map.
            writer.end();
        }

        writer.startTAG("CateMapNames");
        Set<String> cateNames = cateMaps.keySet();
        Iterator<String> cateNamesIterator = cateNames.iterator();

        while (cateNamesIterator.hasNext()) {
            String cateName = cateNamesIterator.next();
            List<Object> keyList = (List<Object>) cateMaps.get(cateName);
            // An empty category writes no OneCate element, so it is not restored on the next read.
            for (int i = 0; i < keyList.size(); i++) {
                writer.startTAG("OneCate");
                writer.attr("cateName", cateName);
                writer.attr("value", keyList.get(i).toString());
                writer.end();
            }
        }
        // Closes CateMapNames; the next end closes the MapXMLHelper root.
        writer.end();

        writer.end();
    }
}
