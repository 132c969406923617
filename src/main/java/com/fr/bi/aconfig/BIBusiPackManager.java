/*
 * Keeps three generations of business packs: the set analysis reads, the set a cube build works
 * from, and a set queued behind that build. It also keeps a daily update hour, and persists all of
 * this to bi_temp.xml through readXML/writeXML. Edits go to the copy chosen by CubeManager status.
 * With status 2 they go to the analysis set, which is cloned into the generating set when a build
 * is wanted. With status 1 they go to the waiting set, which is first cloned from the generating
 * set if nothing is waiting yet. finishGenerateCubes shifts each generation forward. The single
 * instance is built lazily, rebuilt on environment change, and most editing methods lock on it.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 业务包管理器
 * <p/>
 */
public class BIBusiPackManager extends XMLFileManager {
    /**
     * Shared singleton and the lock object for every synchronized(manager) block; envChanged
     * replaces it, so later calls lock a different object.
     */
    private static BIBusiPackManager manager = null;
    public static final String XML_TAG = "BIBusiPackManager";
    //分析用的业务包
    private BIBusiPack[] analysisUsePacks = new BIBusiPack[0];
    //立方体正在生成时的业务包
    private BIBusiPack[] currentGeneratingPacks = new BIBusiPack[0];
    //立方体正在生成时等待的业务包
    private BIBusiPack[] currentWaitingPacks = new BIBusiPack[0];
    //每天自动更新的小时，保存在bi_temp中
    private int updatehour;

    static {
        // When the environment switches, the singleton is rebuilt from the new environment's
        // bi_temp.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                synchronized (manager) {
                    BIBusiPackManager.envChanged();
                }
            }
        });
    }

    /**
     * Promotes each generation one step: with analysis A, generating G and waiting W, the result
     * is analysis G, generating W and waiting empty. If nothing was waiting, generating ends up
     * empty. The new state is saved, and a failed write is silently ignored.
     */
    public void finishGenerateCubes() {
        synchronized (manager) {
            analysisUsePacks = currentGeneratingPacks;
            currentGeneratingPacks = currentWaitingPacks;
            currentWaitingPacks = new BIBusiPack[0];
            try {
                FRContext.getCurrentEnv().writeResource(manager);
            } catch (Exception e) {
            }
        }
    }

    /**
     * With status 0 or 2 the analysis set is cloned into generating; with status 1 and nothing
     * waiting, generating is cloned into waiting; with status 1 and already waiting nothing
     * changes. No build is started here.
     */
    public void startForceGenerateCubes() {
        synchronized (manager) {
            if (CubeManager.getInstance().getStatue() == 2 || CubeManager.getInstance().getStatue() == 0) {
                copyToGenerating();
            } else if (CubeManager.getInstance().getStatue() == 1) {
                if (!CubeManager.getInstance().isWaiting()) {
                    copyToWaiting();
                }
            }
        }
    }

    /**
     * Synchronized on the class, so only the first caller loads the file.
     */
    public static synchronized BIBusiPackManager getInstance() {
        if (manager == null) {
            envChanged();
        }
        return manager;
    }

    /**
     * 添加一个空的业务包
     *
     * @return 名字
     */
    public String addAnEmptyPack() {
        // Names the pack with the first free default name, then appends it to the set chosen by
        // status: analysis for 2, waiting or generating for 1. For any other status the name is
        // returned but the pack is not stored.
        synchronized (manager) {
            BIBusiPack pack = new BIBusiPack();
            pack.setName(__createANameDifferentFromOthers());
            if (CubeManager.getInstance().getStatue() == 2) {
                analysisUsePacks = ArrayUtils.add(analysisUsePacks, pack);
            } else if (CubeManager.getInstance().getStatue() == 1) {
                if (CubeManager.getInstance().isWaiting()) {
                    currentWaitingPacks = ArrayUtils.add(currentWaitingPacks, pack);
                } else {
                    currentGeneratingPacks = ArrayUtils.add(currentGeneratingPacks, pack);
                }
            }
            return pack.getName();
        }
    }

    /**
     * Reads the analysis set without taking the lock.
     */
    public boolean hasAvailableAnalysisPacks() {
        return analysisUsePacks.length != 0;
    }
//==========================完成和业务包相关操作===============================//

    /**
     * 获得所有正在生成Cube中的业务包
     *
     * @return 业务包
     */
    public BIBusiPack[] getAllGeneratingBIPack() {
        return currentGeneratingPacks;
    }


    /**
     * 重命名业务包
     *
     * @param oldName 原名
     * @param newName 新名字
     * @return 成功时返回ok，否则返回错误信息
     */
    public String renameBusiPack(String oldName, String newName) {
        // Checking equality first lets a rename to the same name succeed instead of being reported
        // as taken.
        if (ComparatorUtils.equals(oldName, newName)) {
            return "ok";
        }
        // Both lookups search the status-chosen set, so the rename changes that pack object in
        // place; under status 2 that is the live analysis pack. Returns "ok" or a message naming
        // the conflicting or missing pack.
        if (getFinalVersionOfPackByName(newName) != null) {
            return "【" + newName + "】已经被占用了";
        }
        BIBusiPack pack = getFinalVersionOfPackByName(oldName);
        if (pack != null) {
            pack.setName(newName);
            return "ok";
        }
        return "没有名字是【" + oldName + "】的业务包，无法重命名";
    }

    /**
     * 删除某个业务包
     *
     * @param names 业务包名字
     */
    public void removePackagesByNames(String[] names) {
        // Status 2 filters the analysis set directly. Status 1 with a queue filters the waiting
        // set. Status 1 without a queue clones generating into waiting, filters the clone, then
        // asks CubeManager to build. Other statuses change nothing.
        synchronized (manager) {
            if (CubeManager.getInstance().getStatue() == 2) {
                analysisUsePacks = removeFromPackByNames(names, analysisUsePacks);
            } else if (CubeManager.getInstance().getStatue() == 1) {
                if (CubeManager.getInstance().isWaiting()) {
                    currentWaitingPacks = removeFromPackByNames(names, currentWaitingPacks);
                } else {
                    copyToWaiting();
                    currentWaitingPacks = removeFromPackByNames(names, currentWaitingPacks);
                    CubeManager.getInstance().generateCubes(false, true);
                }
            }
        }
    }

    //===========================完成过滤相关动作==============================//

    /**
     * 装载个人所有可用的业务包
     *
     * @param userId 用户id
     * @return 所有可用的业务包名字
     */
    public Set loadAllAvailablePackages(long userId) throws Exception {
        // Always checks the analysis set, keeping names of packs whose privilege check passes for
        // the user; returns an empty set when none pass.
        Set pacakageNames = new HashSet();
        BIBusiPack[] packs = getAllAnalysisUseBIPack();
        int len = packs.length;
        for (int i = 0; i < len; i++) {
            if (packs[i].containsPrivilege(userId)) {
                pacakageNames.add(packs[i].getName());
            }
        }
        return pacakageNames;
    }

    /**
     * 获取业务包中所有对应该bi用户的过滤条件
     *
     * @param userId       bi用户id
     * @param packageNames 业务包名字
     * @return 所有过滤条件
     */
    public Iterator getUserFilterValuesIterator(long userId, Set packageNames) throws Exception {
        // Concatenates each matching pack's filter collection in analysis-set order; names in
        // packageNames that match no pack are ignored.
        List filterCollection = new ArrayList();
        BIBusiPack[] packs = getAllAnalysisUseBIPack();
        int len = packs.length;
        for (int i = 0; i < len; i++) {
            if (packageNames.contains(packs[i].getName())) {
                filterCollection.addAll(packs[i].createFilterJSONCollection(userId));
            }
        }
        return filterCollection.iterator();
    }

//==========================完成和WEB端相关操作=============================//

    /**
     * 获得个人所拥有的权限的所有业务包
     *
     * @param info BI设计器会话信息
     * @return 所有业务包
     */
    public BIBusiPack[] getAllUserAviableBIPack(BIDesignSessionIDInfo info) {
        // Keeps analysis packs the session may use for design, preserving their order.
        List list = new ArrayList();
        BIBusiPack[] packs = getAllAnalysisUseBIPack();
        for (int i = 0; i < packs.length; i++) {
            if (info.isPackAvailableForDesign(packs[i].getName())) {
                list.add(packs[i]);
            }
        }
        return (BIBusiPack[]) list.toArray(new BIBusiPack[list.size()]);
    }

    /**
     * 获得带表数量的业务包的json
     *
     * @param info 该用户的信息
     * @return 带表数量的业务包信息
     */
    public JSONArray asJsonWithPackageCount(BIDesignSessionIDInfo info) throws JSONException {
        // Per-user variant: it reads the analysis set and filters by design availability.
        JSONArray josnArray = new JSONArray();
        BIBusiPack[] packs = getAllAnalysisUseBIPack();
        for (int i = 0; i < packs.length; i++) {
            if (info.isPackAvailableForDesign(packs[i].getName())) {
                josnArray.put(packs[i].asJsonWithTableCount());
            }
        }
        return josnArray;
    }

    /**
     * 获得带表数量的业务包的json
     *
     * @return 带表数量的业务包信息
     */
    public JSONArray asJsonWithPackageCount() throws JSONException {

        // Unfiltered variant: it reads the status-chosen set, so with a status other than 1 or 2
        // the array is empty.
        JSONArray josnArray = new JSONArray();
        BIBusiPack[] packs = getAllBIPack();
        for (int i = 0; i < packs.length; i++) {
            josnArray.put(packs[i].asJsonWithTableCount());
        }
        return josnArray;
    }

    //==============================完成和BI实际使用业务包有关===================//

    /**
     * 通过业务包的名字返回该用户拥有权限的，名字对应的BI使用业务包
     *
     * @param idInfo  该用户的信息
     * @param pckName 业务包名称
     * @return 业务包
     */
    public BIBusiPack getAnalysisUsePackByName(BIDesignSessionIDInfo idInfo, String pckName) {
        // Looks only in the analysis set, and a pack matches only if it is both available to the
        // session and equal in name.
        for (int i = 0; i < analysisUsePacks.length; i++) {
            if (idInfo.isPackAvailableForDesign(analysisUsePacks[i].getName()) && ComparatorUtils.equals(analysisUsePacks[i].getName(), pckName)) {
                return analysisUsePacks[i];
            }
        }
        return null;
    }

    /**
     * 通过业务包名返回最终版本的业务包
     *
     * @param pckName 业务包名称
     * @return 业务包
     */
    public BIBusiPack getFinalVersionOfPackByName(String pckName) {
        // The "final version" is the set getAllBIPack picks from the cube status; null when no
        // pack has the name.
        return getPackByName(pckName, getAllBIPack());
    }

    /**
     * 通过业务包名 更新该业务包
     *
     * @param pckName   业务包名
     * @param jsonArray 数据集数组
     * @throws com.fr.json.JSONException
     */
    public void updatePackByName(String pckName, JSONArray jsonArray) throws JSONException {

        // Chooses which copy to edit by status. Status 2 first clones analysis into generating and
        // edits the clone. Status 1 without waiting clones generating into waiting and edits that.
        // Status 1 while waiting edits waiting in place. Otherwise it falls back to the latest
        // version, which is always null here. An unknown name does nothing.
        synchronized (manager) {
            BIBusiPack pack = null;
            if (CubeManager.getInstance().getStatue() == 2) {
                copyToGenerating();
                pack = getPackByName(pckName, currentGeneratingPacks);
            } else if (CubeManager.getInstance().getStatue() == 1) {
                if (!CubeManager.getInstance().isWaiting()) {
                    copyToWaiting();
                    pack = getPackByName(pckName, currentWaitingPacks);
                } else {
                    pack = getPackByName(pckName, currentWaitingPacks);
                }
            } else {
                pack = getFinalVersionOfPackByName(pckName);

            }
            if (pack != null) {
                pack.updateTablesByJSONArray(jsonArray);
            }
        }


    }

    /**
     * 给某个业务包添加表
     *
     * @param pckName   业务包名
     * @param jsonArray 数据集信息
     * @throws com.fr.json.JSONException
     */
    public void savePackInforByName(String pckName, JSONArray jsonArray) throws JSONException {

        synchronized (manager) {
            // No copy is made first, so under status 2 the change lands directly on an analysis
            // pack; generateCubeAfterSavePackInfor then snapshots it into generating.
            BIBusiPack pack = getFinalVersionOfPackByName(pckName);
            if (pack != null) {
                pack.updateTablesByJSONArrayWithoutGenerateCube(jsonArray);
            }
        }
    }

    /**
     * 单纯的生成cube
     */
    public void generateCubeAfterSavePackInfor() {
        // The copy is made before generateCubes is called, so the build sees a snapshot taken
        // after the saved edits. The build is requested whatever the status.
        synchronized (manager) {
            if (CubeManager.getInstance().getStatue() == 2) {
                copyToGenerating();
            } else if (CubeManager.getInstance().getStatue() == 1) {
                if (!CubeManager.getInstance().isWaiting()) {
                    copyToWaiting();
                }
            }
            CubeManager.getInstance().generateCubes(false, true);
        }
    }

    /**
     * 给某个业务包删除表
     *
     * @param pckName   业务包名
     * @param tableName 表名
     * @param tableId   表id
     * @param isItem    底层字段递归删除
     * @throws com.fr.json.JSONException
     */
    public void removeTableFromBusiPackByTableName(String pckName, String tableName, String tableId, String isItem) throws JSONException {
        synchronized (manager) {
            // Like savePackInforByName, edits the status-chosen pack in place without cloning; an
            // unknown pack name does nothing.
            BIBusiPack pack = getFinalVersionOfPackByName(pckName);
            if (pack != null) {
                pack.removeTableByTableName(tableName, tableId, isItem);
            }
        }

    }

    /**
     * Rebuilds from file and recovers the queue. Saved waiting packs become the generating set,
     * waiting is cleared and the file is rewritten. If nothing was waiting and generating is
     * empty, generating points at the same array as analysis, which is neither cloned nor written.
     */
    public static void envChanged() {
        manager = new BIBusiPackManager();
        manager.readXMLFile();
        if (manager.currentWaitingPacks.length > 0) {
            manager.currentGeneratingPacks = manager.currentWaitingPacks;
            manager.currentWaitingPacks = new BIBusiPack[0];
            try {
                FRContext.getCurrentEnv().writeResource(manager);
            } catch (Exception e) {
            }
        } else if (manager.currentGeneratingPacks.length == 0) {
            manager.currentGeneratingPacks = manager.analysisUsePacks;
        }
    }

    public BIBusiPack[] getAllAnalysisUseBIPack() {
        return analysisUsePacks;
    }

    private BIBusiPack[] getAllWaitingBIPack() {
        return currentWaitingPacks;
    }

    /**
     * Maps the status to a set: 2 gives analysis, 1 gives waiting if queued and generating
     * otherwise. Any other status gives a fresh empty array, so name lookups return null.
     */
    private BIBusiPack[] getAllBIPack() {
        if (CubeManager.getInstance().getStatue() == 2) {
            return getAllAnalysisUseBIPack();
        } else if (CubeManager.getInstance().getStatue() == 1) {
            if (CubeManager.getInstance().isWaiting()) {
                return getAllWaitingBIPack();
            } else {
                return getAllGeneratingBIPack();
            }
        }
        return new BIBusiPack[0];
    }


    /**
     * Returns a new array keeping, in order, every pack whose name is absent from names. All packs
     * sharing a listed name are dropped, and listed names with no pack are ignored.
     */
    private static BIBusiPack[] removeFromPackByNames(String[] names, BIBusiPack[] packs) {
        List<BIBusiPack> list = new ArrayList();
        for (int i = 0; i < packs.length; i++) {
            if (ArrayUtils.indexOf(names, packs[i].getName()) < 0) {
                list.add(packs[i]);
            }
        }
        return list.toArray(new BIBusiPack[list.size()]);
    }

    /**
     * First pack with an equal name wins; null when none matches or the array is empty.
     */
    private static BIBusiPack getPackByName(String pckName, BIBusiPack[] packs) {
        for (int i = 0; i < packs.length; i++) {
            if (ComparatorUtils.equals(packs[i].getName(), pckName)) {
                return packs[i];
            }
        }
        return null;
    }

    /**
     * Replaces the whole generating set with per-pack clones of the analysis set, so later edits
     * to generating leave analysis untouched. A pack that refuses cloning is replaced by a freshly
     * constructed pack given only its name. The result is saved with write errors ignored.
     */
    private void copyToGenerating() {
        int count = analysisUsePacks.length;
        currentGeneratingPacks = new BIBusiPack[count];
        for (int i = 0; i < count; i++) {
            try {
                currentGeneratingPacks[i] = (BIBusiPack) analysisUsePacks[i].clone();
            } catch (CloneNotSupportedException e) {
                currentGeneratingPacks[i] = new BIBusiPack();
                currentGeneratingPacks[i].setName(analysisUsePacks[i].getName());
            }
        }
        try {
            FRContext.getCurrentEnv().writeResource(manager);
        } catch (Exception e) {
        }
    }

    /**
     * Same as copyToGenerating, one generation later: waiting becomes clones of generating, with
     * the same name-only fallback and the same ignored write errors.
     */
    private void copyToWaiting() {
        int count = currentGeneratingPacks.length;
        currentWaitingPacks = new BIBusiPack[count];
        for (int i = 0; i < count; i++) {
            try {
                currentWaitingPacks[i] = (BIBusiPack) currentGeneratingPacks[i].clone();
            } catch (CloneNotSupportedException e) {
                currentWaitingPacks[i] = new BIBusiPack();
                currentWaitingPacks[i].setName(currentGeneratingPacks[i].getName());
            }
        }
        try {
            FRContext.getCurrentEnv().writeResource(manager);
        } catch (Exception e) {
        }
    }

    /**
     * 检索关键字，可以检索包的名称、拼音，以及包或者某个包下的指标或者字段
     *
     * @param idInfo      该用户的信息
     * @param keyword     关键字
     * @param packName    包名
     * @param tableID     看板中的字段的表ID
     * @param viewFirstID 看板中的字段的ID
     * @return json对象
     */
    public JSONObject search4keywordAsJson(BIDesignSessionIDInfo idInfo, String keyword, String packName, String tableID, String viewFirstID) throws JSONException {
        //关键字大写
        String upperKeyword = keyword.toUpperCase();
        // keyword must not be null. Pack names and getPYName values are matched as upper-cased
        // substrings, so keyword "sal" matches a pack named "Sales".
        JSONArray packsContain = new JSONArray();
        ArrayList numbersContain = new ArrayList();
        ArrayList datesContain = new ArrayList();
        ArrayList stringsContain = new ArrayList();
        ArrayList tableContain = new ArrayList();
        // Only the analysis set is searched, and packs the session cannot design with are skipped
        // entirely.
        for (int i = 0; i < analysisUsePacks.length; i++) {
            BIBusiPack pack = analysisUsePacks[i];
            if (idInfo.isPackAvailableForDesign(pack.getName())) {
                //指定了包名时只检索该包
                if (StringUtils.isNotBlank(packName)) {
                    // With packName given, only that pack's tables and fields are searched, and
                    // the packages list stays empty.
                    if (!ComparatorUtils.equals(pack.getName(), packName)) {
                        continue;
                    }
                } else {
                    //名字或者拼音包含这个关键字
                    if (pack.getName().toUpperCase().indexOf(upperKeyword) >= 0 || pack.getPYName().toUpperCase().indexOf(upperKeyword) >= 0) {
                        packsContain.put(analysisUsePacks[i].asJsonWithTableCount());
                    }
                }
                //检索不同的字段，分别放在对应的位置上
                pack.search4MatchedTableName4ViewAndFieldName4View(upperKeyword, tableID, viewFirstID, tableContain, numbersContain, datesContain, stringsContain);

            }
        }
        // Table and field matches are sorted by the pack into the four lists; the result holds
        // them under keys packages, tables, numbers, dates and strings.
        return new JSONObject().put("packages", packsContain).put("tables", tableContain).put("numbers", numbersContain).put("dates", datesContain).put("strings", stringsContain);
    }


    /**
     * Relative resource name used when reading and writing; envChanged and getInstance load it
     * through readXMLFile.
     */
    public String fileName() {
        return "bi_temp.xml";
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BIBusiPackManager)) {
            return false;
        }
        // Two managers count as equal when their analysis sets are equal; generating, waiting and
        // updatehour are not compared.
        return ComparatorUtils.equals(this.analysisUsePacks, ((BIBusiPackManager) obj).analysisUsePacks);
    }


    /**
     * Runs once per child node of the root. Each used, generating or waiting section replaces its
     * whole array with the BIBusiPack children inside it, and other tags in those sections are
     * skipped. A missing section leaves that array as it was, empty for a new instance.
     */
    public void readXML(XMLableReader in) {
        if (in.isChildNode()) {

            final String tagName = in.getTagName();
            if ("used".equals(tagName)) {
                final List packList = new ArrayList();
                in.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                            BIBusiPack busiPack = new BIBusiPack();
                            reader.readXMLObject(busiPack);
                            packList.add(busiPack);
                        }
                    }
                });
                analysisUsePacks = (BIBusiPack[]) packList.toArray(new BIBusiPack[packList.size()]);
            } else if ("generating".equals(tagName)) {
                final List list = new ArrayList();
                in.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                            BIBusiPack busiPack = new BIBusiPack();
                            reader.readXMLObject(busiPack);
                            list.add(busiPack);
                        }
                    }
                });
                currentGeneratingPacks = (BIBusiPack[]) list.toArray(new BIBusiPack[list.size()]);
            } else if ("waiting".equals(tagName)) {
                final List list = new ArrayList();
                in.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                            BIBusiPack busiPack = new BIBusiPack();
                            reader.readXMLObject(busiPack);
                            list.add(busiPack);
                        }
                    }
                });
                currentWaitingPacks = (BIBusiPack[]) list.toArray(new BIBusiPack[list.size()]);

            }else if("infor".equals(tagName)){
                // A missing updatehour attribute reads as 0.
                updatehour=in.getAttrAsInt("updatehour",0);
            }

        }
    }

    /**
     * Writes the sections under the same tag names readXML expects, with empty sets written as
     * empty sections. A file written mid-build therefore keeps its generating and waiting packs
     * for envChanged to recover.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("used");
        for (int i = 0; i < analysisUsePacks.length; i++) {
            analysisUsePacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("generating");
        for (int i = 0; i < currentGeneratingPacks.length; i++) {
            currentGeneratingPacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("waiting");
        for (int i = 0; i < currentWaitingPacks.length; i++) {
            currentWaitingPacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("infor");
        writer.attr("updatehour", updatehour);
        writer.end();
        writer.end();
    }

    /**
     * Returns the fixed prefix followed by the smallest number from 1 that no current-version pack
     * uses. If packs numbered 1 and 2 exist it returns 3; if only 2 exists it returns 1.
     */
    private String __createANameDifferentFromOthers() {
        String name = "业务包";
        int i = 1;
        while (getFinalVersionOfPackByName(name + i) != null) {
            i++;
        }
        return name + i;
    }

    /**
     * 供测试用例设置分析用的业务包
     *
     * @param analysisUsePacks 分析用的业务包，为null时置为空
     */
    protected void setPacksJust4TestCase(BIBusiPack[] analysisUsePacks) {
        // Null becomes an empty array so code reading .length on the analysis set keeps working.
        if (analysisUsePacks == null) {
            analysisUsePacks = new BIBusiPack[0];
        }
        this.analysisUsePacks = analysisUsePacks;
    }

    //返回每天自动更新的小时
    public int getUpdatehour() {
        // Loaded from the updatehour attribute of the infor section; 0 when absent.
        return updatehour;
    }

    public void setUpdatehour(int newUpdatehour) {

        // Only stored in memory; it reaches bi_temp.xml on the next write of the manager.
        updatehour = newUpdatehour;
    }
}
