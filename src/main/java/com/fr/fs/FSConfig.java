/*
 * Holds the platform settings stored in fsconfig.xml in one lazily built shared instance. It reads
 * them through readXML, which sends root attributes to readAttr and child elements to readChild,
 * and writes them back with writeXML. When the instance is null, getInstance creates it, reloads
 * the file and registers the process, schedule and BI plates, and it deletes the modules of any
 * plate that cannot be built or is not supported. Embedded images are kept as attachments keyed by
 * their id, and writing fetches their bytes back by that id, so each written image id needs a
 * stored attachment. An environment change or release() clears the instance, so the next
 * getInstance reads the file again.
 */
package com.fr.fs;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.file.XMLFileManager;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.privilege.auth.AuthenticationProvider;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 平台配置参数.
 * <p>
 * <p>
 * 读写fsconfig.xml, 并记录平台相关参数.
 */
public class FSConfig extends XMLFileManager {
    /**
     * 格式化的标记
     */
    private static final String XML_TAG = "fsconfig";
    /**
     * Default LDAP contextFactory; getContextFactory also writes it back into the field when the
     * stored value is empty.
     */
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Default for authentication; getAuthentication stores it again when the field is empty, for
     * example after readAttr found no authentication attribute.
     */
    public static final String AUTH_SIMPLE = "simple";

    /**
     * Default referral, which getReferral restores in the same way when the field is empty.
     */
    public static final String REFERRAL_FOLLOW = "follow";

    //默认的认证方式.
    public final static String DEFAULT_AUTHENTICATION_TYPE = "default";

    //是否启用平台.
    private boolean useFS = false;

    //唯一静态实例.
    private static FSConfig SC = null;

    //控制类型的记录 默认为HSQLDBDAOControl的单例
    private Control control = HSQLDBDAOControl.getInstance();

    // TableData控制
    private TableDataDAOControl tdControl = TableDataDAOControl.getInstance();

    //平台的登录图片, 登录界面的标题图片 IM的ID的集合.
    private JSONArray titleImageIDs4FS = new JSONArray();

    /**
     * Shared singleton that readChild fills from the systemManagerFavoriteAndADHOCReport element
     * and then inits; writeXML serializes it inside the same element.
     */
    private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();
    //平台标题图片的id存储.
    private String imageID4FSTitle;
    //平台登录IM
    private String loginImageID4FS;
    //平台登录界面背景.
    private String bgImageID4FS;
    //用于临时存储上传的登录ID值
    private String tempFSLoginImageID;
    //平台的登录URL
    private String loginUrl4FS;
    //登录界面的标题
    private String loginTitle4FS;

    /**
     * Null means no value is set, and getHomePageURL then returns a fixed default instead.
     */
    private String homePageURL;

    /**
     * Starts true, and readAttr also uses true when the firstUse attribute is missing; writeXML
     * always writes it.
     */
    private boolean firstUse = true;

    /**
     * FSPlateConfig entries accepted by addPlateConfig; readAttr clears it on every reload, so it
     * starts empty before addFSPlate refills it.
     */
    private List plateList = new ArrayList();

    /**
     * Null until set; getCurrentAuthenticationProvider then returns the user-name/password
     * provider without storing it here.
     */
    private AuthenticationProvider currentAuthenticationProvider;

    /**
     * 当前所使用的认证方式
     *
     */
    private String authenticateType;

    /**
     * 记录LDAP用户认证的ldapUrl
     */
    private String ldapUrl = "";
    /**
     * 记录LDAP用户认证的searchBase
     */
    private String ldapSearchBase = "";
    /**
     * 记录LDAP用户认证的authentication 默认为simple
     */
    private String authentication = AUTH_SIMPLE;
    /**
     * 记录LDAP用户认证的contextFactory 默认为com.sun.jndi.ldap.LdapCtxFactory
     */
    private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
    /**
     * 记录LDAP用户认证的referral 默认为follow
     */
    private String referral = REFERRAL_FOLLOW;
    /**
     * 记录LDAP用户认证的principalSuffix
     */
    private String principalSuffix = "";
    /**
     * 记录LDAP用户认证的ldapSystemName
     */
    private String ldapSystemName = "";
    /**
     * 记录LDAP用户认证的ldapSystemPassword
     */
    private String ldapSystemPassword = "";

    static {
        // Every environment change nulls SC, and nothing is read again until the next getInstance
        // call rebuilds it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                //环境更改时, 置空. 重新读一下
                SC = null;
            }
        });
    }


    /**
     * 返回平台标题图片的id.
     *
     * @return 平台标题图片的id.
     */
    public String getImageID4FSTitle() {
        return this.imageID4FSTitle;
    }

    /**
     * 设置平台标题图片的id
     *
     * @param imageID 平台图片的id.
     */
    public void setImageID4FSTitle(String imageID) {
        this.imageID4FSTitle = imageID;
    }

    /**
     * 获得平台左上角标题和登录时的标题IM的ID.
     *
     * @return 获取平台左上角标题和登录时的标题IM的ID.
     */
    public JSONArray getTitleImageIDs4FS() {
        return this.titleImageIDs4FS;
    }

    /**
     * 设置所有平台标题图片的id.
     *
     * @param ids 所有平台标题图片的id.
     */
    public void setAllFSTitleImageIDs(JSONArray ids) {
        this.titleImageIDs4FS = ids;
    }

    /**
     * A config the list already contains, by its equals, is ignored. Otherwise it is recorded and
     * a freshly built plate is put into PlateFactory under its name, where registerPlateMapper
     * later finds it.
     */
    public void addPlateConfig(FSPlateConfig plateConfig) {
        if (plateList.contains(plateConfig)) {
            return;
        }
        plateList.add(plateConfig);
        //平台是否支持是不考虑的.
        PlateFactory.putPlate2Factory(plateConfig.getPlateName(), plateConfig.toFSPlate());
    }

    public Iterator plateConfigIterator() {
        return plateList.iterator();
    }

    /**
     * Only empties this list; plates already put into PlateFactory are not touched here.
     */
    public void clearPlateConfig() {
        plateList.clear();
    }


    /**
     * 返回平台配置实例.
     *
     * @return 平台配置实例.
     */
    public static synchronized FSConfig getInstance() {
        // SC is read under the class lock. After an environment change or release() sets SC
        // to null, the next call rebuilds the instance from the file.
        if (SC != null) {
            return SC;
        }

        // Reloads fsconfig.xml into the single instance and then registers the plates. Both run
        // under the class lock, so only one caller rebuilds the instance while SC is null.
        refreshFSConfig();
        addFSPlate();

        return SC;
    }

    /*
     * 释放实例.
     */
    public static void release() {
        // Only nulls the reference; callers still holding the old instance keep using it, and the
        // next getInstance builds a new one.
        SC = null;
    }


    //刷新FSConfig
    private static void refreshFSConfig() {
        // Same monitor as the static synchronized getInstance, which takes it again here. An
        // existing instance is reused and its fields are read again from the file.
        synchronized (FSConfig.class) {
            if (SC == null) {
                SC = new FSConfig();
            }
            // Reloading runs readAttr, which empties plateList, so addFSPlate has to run
            // afterwards to register the plates again.
            SC.readXMLFile();
        }
    }

    //添加平台
    private static void addFSPlate() {
        //存储失败情况的Set
        HashSet hs = new HashSet();
        // Collects configs whose plate is missing or unsupported; their modules are deleted only
        // after every mapper has been registered.
        HashSet unRemoveFailedSet = new HashSet();
        {
            // 流程
            hs.add(new FSPlateConfig(FSConstants.PLATE.PROCESS, Inter.getLocText("ProcessManager"), "com.fr.process.ProcessPlate"));
            // 调度 schedule模块
            hs.add(new FSPlateConfig(FSConstants.PLATE.SCHEDULE, Inter.getLocText("Scheduler"), "com.fr.schedule.SchedulePlate"));
            // BI
            hs.add(new FSPlateConfig(FSConstants.PLATE.BIS, "BI", "com.fr.bi.BIPlate"));
        }

        // HashSet iteration order is unspecified, so the three plates are processed in no fixed
        // order.
        Iterator iter = hs.iterator();
        while (iter.hasNext()) {
            FSPlateConfig plateConfig = (FSPlateConfig) iter.next();
            addPlateByConfig(plateConfig, unRemoveFailedSet);
        }

        // Runs after every addPlateByConfig call, so each plate PlateFactory now holds gets its
        // mappers registered and its manager refreshed.
        registerPlateMapper();

        iter = unRemoveFailedSet.iterator();
        while (iter.hasNext()) {
            // Creates a new DAO session for each plate that failed.
            PlateFactory.deletePlateModule(FSDAOManager.createSession(), (FSPlateConfig) iter.next());
        }

    }


    /**
     * If toFSPlate gives null or the plate reports isSupport false, the config goes to the failed
     * set. Otherwise the plate's company and custom column mappers are added, the config joins
     * SC's list and the plate's group service is registered with ReportDispatcher; using SC relies
     * on refreshFSConfig having set it.
     */
    private static void addPlateByConfig(FSPlateConfig plateConfig, HashSet unRemoveFailedSet) {
        FSPlate plate = plateConfig.toFSPlate();
        //指定的平台不存在
        if (plate == null || !plate.isSupport()) {
            unRemoveFailedSet.add(plateConfig);
        } else {
            //公司组织和角色的mapper加进去
            FSHelper.addColumnFieldMappers4Company(plate.columnMappers4Company());
            FSHelper.putColumnFieldMappers4Custom(plate.columnMappers4Custom());
            //平台添加到集合中来
            SC.addPlateConfig(plateConfig);
            ReportDispatcher.registerGroupService(plate.service4Register());
        }
    }

    //Mapper注册
    private static void registerPlateMapper() {
        //必要的mapper注册.
        Iterator it = PlateFactory.plateNameIterator();
        while (it.hasNext()) {
            // Looks up every name PlateFactory holds, including plates that were registered before
            // this call.
            FSPlate cp = PlateFactory.getPlateWithPlateName(it.next().toString());
            FSHelper.registerNecessaryMappers(cp.mappers4Register());
            cp.refreshManager();
        }
    }


    /**
     * Reader for the titleImageIDs element. Each IM child with a non-blank id and byte content
     * adds the id to titleImageIDs4FS and stores the bytes as an image attachment under that id;
     * other children are skipped.
     */
    private XMLReadable getTitleImageReader() {
        return new XMLReadable() {

            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                String id = null;
                byte[] data = null;
                if (ComparatorUtils.equals("IM", reader.getTagName())) {
                    id = reader.getAttrAsString("id", null);
                    data = BaseXMLUtils.readByteArray(reader);
                }
                if (StringUtils.isNotBlank(id) && data != null) {
                    // Appends without clearing first, so ids from an earlier read stay in the
                    // array unless setAllFSTitleImageIDs replaces it.
                    titleImageIDs4FS.put(id);

                    //放入到attachment当中来.
                    AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
                }

            }
        };
    }

    /**
     * Reads the root element's attributes: a missing string attribute becomes null, a missing
     * useFS becomes false and a missing firstUse becomes true.
     */
    private void readAttr(XMLableReader reader) {
        this.useFS = reader.getAttrAsBoolean("useFS", false);
        this.loginUrl4FS = reader.getAttrAsString("loginUrl", null);
        this.loginTitle4FS = reader.getAttrAsString("loginTitle", null);

        this.imageID4FSTitle = reader.getAttrAsString("titleImageID", null);

        // A missing controlType defaults to 0, which selects the HSQLDB control below.
        int controlType = reader.getAttrAsInt("controlType", 0);
        this.authenticateType = reader.getAttrAsString("authenticateType", null);

        // LDAP fields are replaced only for the ldap type, and a missing attribute sets the field
        // to null here. getAuthentication, getContextFactory and getReferral turn such a null back
        // into their defaults; for other types the existing values are kept.
        if (ComparatorUtils.equals("ldap", authenticateType)) {
            this.ldapUrl = reader.getAttrAsString("ldapUrl", null);
            this.referral = reader.getAttrAsString("referral", null);
            this.ldapSearchBase = reader.getAttrAsString("ldapSearchBase", null);
            this.authentication = reader.getAttrAsString("authentication", null);
            this.contextFactory = reader.getAttrAsString("contextFactory", null);
            this.principalSuffix = reader.getAttrAsString("principalSuffix", null);
            this.ldapSystemName = reader.getAttrAsString("ldapSystemName", null);
            this.ldapSystemPassword = reader.getAttrAsString("ldapSystemPassword", null);
        }

        //1为TableData控制, 其余为HSQLDB控制
        if (controlType == 1) {
            this.control = TableDataDAOControl.getInstance();
        } else {
            this.control = HSQLDBDAOControl.getInstance();
        }
        this.setHomePageURL(reader.getAttrAsString("homePageURL", null));
        this.setFirstUse(reader.getAttrAsBoolean("firstUse", true));
        this.setLoginTitle4FS(reader.getAttrAsString("loginTitle", null));

        // Clearing the plate list on each attribute read lets addFSPlate, which getInstance runs
        // after the file is read, refill it without old entries.
        clearPlateConfig();
    }

    /**
     * Handles a child element by its tag name; tags not listed here are ignored.
     */
    private void readChild(XMLableReader reader) {
        String tagName = reader.getTagName();
        if (ComparatorUtils.equals("titleImageIDs", tagName)) {
            reader.readXMLObject(getTitleImageReader());
        } else if (ComparatorUtils.equals("tabledataConrol", tagName)) {
            // Settings are loaded into tdControl, but init is called on the active control field,
            // which readAttr chose from controlType and may be the HSQLDB control.
            reader.readXMLObject(tdControl);
            control.init();
        } else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tagName)) {
            reader.readXMLObject(sysManagerFvAndAD);
            sysManagerFvAndAD.init();
        } else if (ComparatorUtils.equals("loginImage", tagName)) {
            // loginImage, tempLoginImage and BGImage follow one pattern: the id is recorded and
            // the bytes stored as an image attachment only when both a non-blank id and data are
            // present; otherwise the previous id stays.
            String id = reader.getAttrAsString("id", null);
            byte[] data = BaseXMLUtils.readByteArray(reader);
            if (StringUtils.isNotBlank(id) && data != null) {
                this.setLoginImageID4FS(id);
                //放入到attachment当中来.
                AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
            }
        } else if (ComparatorUtils.equals("tempLoginImage", tagName)) {
            String id = reader.getAttrAsString("id", null);
            byte[] data = BaseXMLUtils.readByteArray(reader);
            if (StringUtils.isNotBlank(id) && data != null) {
                this.setTempFSLoginImageID(id);
                //放入到attachment当中来.
                AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
            }
        } else if (ComparatorUtils.equals("BGImage", tagName)) {
            String id = reader.getAttrAsString("id", null);
            byte[] data = BaseXMLUtils.readByteArray(reader);
            if (StringUtils.isNotBlank(id) && data != null) {
                this.setBgImageID4FS(id);
                //放入到attachment当中来.
                AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
            }
        }

    }

    /**
     * The element is written only once tdControl has a table-data sync set; otherwise nothing is
     * written and readChild leaves tdControl unchanged on the next read.
     */
    private void writeTDControlXML(XMLPrintWriter writer) {
        if (this.tdControl.hasSetTableDataSync()) {
            writer.startTAG("tabledataConrol");
            tdControl.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Writes one IM child for each id, with bytes looked up through
     * AttachmentSource.getAttachment, so each id needs a stored attachment. A JSONException for
     * one entry is logged and the loop goes on with the next.
     */
    private void writeTitleImageIDsXML(XMLPrintWriter writer) {
        //平台左上角标题的多个IM的ID.
        if (this.getTitleImageIDs4FS().length() > 0) {
            writer.startTAG("titleImageIDs");
            JSONArray array = this.getTitleImageIDs4FS();

            for (int i = 0; i < array.length(); i++) {
                try {
                    writer.startTAG("IM");
                    writer.attr("id", array.getString(i));
                    BaseXMLUtils.writeByteArray(writer, AttachmentSource.getAttachment(array.getString(i)).getBytes());
                    writer.end();
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }

            writer.end();
        }
    }

    /**
     * Like the other image writers, skips a blank id and otherwise writes the id together with the
     * attachment bytes looked up by it.
     */
    private void writeLoginImageIDXML(XMLPrintWriter writer) {
        //平台登录IM的ID.
        if (StringUtils.isNotBlank(this.getLoginImageID4FS())) {
            writer.startTAG("loginImage");
            writer.attr("id", this.getLoginImageID4FS());
            BaseXMLUtils.writeByteArray(writer, AttachmentSource.getAttachment(this.getLoginImageID4FS()).getBytes());
            writer.end();
        }
    }

    private void writeTempLoginImageIDXML(XMLPrintWriter writer) {
        //临时登录IM的ID.
        if (StringUtils.isNotBlank(this.getTempFSLoginImageID())) {
            writer.startTAG("tempLoginImage");
            writer.attr("id", this.getTempFSLoginImageID());
            BaseXMLUtils.writeByteArray(writer, AttachmentSource.getAttachment(this.getTempFSLoginImageID()).getBytes());
            writer.end();
        }
    }

    private void writeBGImageIDXML(XMLPrintWriter writer) {
        //平台背景IM的ID.
        if (StringUtils.isNotBlank(this.getBgImageID4FS())) {
            writer.startTAG("BGImage");
            writer.attr("id", this.getBgImageID4FS());
            BaseXMLUtils.writeByteArray(writer, AttachmentSource.getAttachment(this.getBgImageID4FS()).getBytes());
            writer.end();
        }
    }

    /**
     * Writes an attribute of the root, so writeXML has to call it before any child tag is started.
     */
    private void writeTitleImageIDXML(XMLPrintWriter writer) {
        //平台标题图片的ID号
        if (StringUtils.isNotBlank(this.getImageID4FSTitle())) {
            writer.attr("titleImageID", this.getImageID4FSTitle());
        }

    }

    /**
     * getHomePageURL returns the default for null, so a null URL is saved as the default; only an
     * empty or blank string is left out.
     */
    private void writeHomePageURLXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(this.getHomePageURL())) {
            writer.attr("homePageURL", this.getHomePageURL());
        }
    }

    /**
     * Uses the raw field rather than getLoginTitle4FS, so the composed company-name title is never
     * saved, while a blank but non-null string is still written.
     */
    private void writeLoginTitleURLXML(XMLPrintWriter writer) {
        if (null != loginTitle4FS) {
            writer.attr("loginTitle", this.loginTitle4FS);
        }
    }

    // 标记在writeXML中结束
    private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
        // Opens the element without closing it; writeXML calls end() right after this returns.
        writer.startTAG("systemManagerFavoriteAndADHOCReport");
        sysManagerFvAndAD.writeXML(writer);
    }

    /**
     * 构造函数.
     */
    private FSConfig() {
    }

    /**
     * 是否启用平台.
     *
     * @return 是否启用
     */
    public synchronized boolean isUseFS() {
        // Instance-synchronized, so it shares the monitor that FSContext.setUseingFS locks on.
        return this.useFS;
    }

    /**
     * 设置是否启用平台.
     *
     * @param isUse 是否启用平台.
     */
    public synchronized void setUseFS(boolean isUse) {
        this.useFS = isUse;
    }

    /**
     * 返回文件名.
     *
     * @return 文件名
     */
    public String fileName() {
        return "fsconfig.xml";
    }

    /**
     * 读取文件.
     *
     * @param reader 读取的字符器.
     */
    public void readXML(XMLableReader reader) {
        // One node can carry attributes and children, so the two checks are independent and both
        // may run.
        if (reader.isAttr()) {
            this.readAttr(reader);
        }

        if (reader.isChildNode()) {
            this.readChild(reader);
        }


    }

    /**
     * 输出xml文件.
     *
     * @param writer 输出的XML字符器.
     */
    public void writeXML(XMLPrintWriter writer) {
        //开始标记
        writer.startTAG(XML_TAG);
        // Every attribute is written before the first child tag, because attributes belong to the
        // element opened last; child output starts with writeTDControlXML.
        writer.attr("useFS", this.useFS);
        writer.attr("loginUrl", this.loginUrl4FS);

        this.writeTitleImageIDXML(writer);
        this.writeHomePageURLXML(writer);
        this.writeLoginTitleURLXML(writer);
        writer.attr("firstUse", this.firstUse);
        //自定义认证方式
        if (StringUtils.isNotEmpty(authenticateType)) {
            writer.attr("authenticateType", authenticateType);
            if (ComparatorUtils.equals("ldap", authenticateType)) {
                writer.attr("ldapUrl", ldapUrl);
                writer.attr("ldapSearchBase", ldapSearchBase);
                writer.attr("authentication", authentication);
                writer.attr("contextFactory", contextFactory);
                writer.attr("referral", referral);
                writer.attr("principalSuffix", principalSuffix);
                writer.attr("ldapSystemName", ldapSystemName);
                writer.attr("ldapSystemPassword", ldapSystemPassword);
            }
        }
        // Writes the active control's type code; readAttr later maps 1 to TableData and any other
        // value to HSQLDB.
        writer.attr("controlType", this.control.getControlType());
        this.writeTDControlXML(writer);
        this.writeSMFavoriteAndADHOCReportXML(writer);

        //结束systemManagerFavoriteAndADHOCReport标记.
        writer.end();
        // These image children follow the closed systemManagerFavoriteAndADHOCReport element and
        // stay inside the root element.
        this.writeTitleImageIDsXML(writer);
        this.writeLoginImageIDXML(writer);
        this.writeTempLoginImageIDXML(writer);
        this.writeBGImageIDXML(writer);
        // Closes the fsconfig root element opened at the start.
        writer.end();
    }

    /**
     * 返回控制类.
     *
     * @return 控制类.
     */
    public Control getControl() {
        return this.control;
    }

    /**
     * 设置控制流.
     *
     * @param control 控制流.
     */
    public boolean setControl(Control control) {
        // The new control is kept even when its init fails; only a successful init leads to
        // saving. Returns false when init fails or the write throws.
        this.control = control;
        boolean success = control.init();

        if (success == true) {
            try {
                // Saves the shared instance returned by getInstance, which is this object only
                // while it is the current SC.
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * 获取平台URL.
     *
     * @return 平台URL.
     */
    public String getHomePageURL() {
        // For example, null gives the fixed default URL, while "" is returned unchanged.
        return this.homePageURL == null ? "http://www.homepage.example" : homePageURL;
    }

    /**
     * 设置URL.
     *
     * @param homePageURL URL.
     */
    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    /**
     * UserCache is cleared first, outside the try. An exception from one of the role or department
     * caches is logged, and the caches after it are skipped.
     */
    public void clearCache() {
        UserCache.removeAllCache();
        try {
            CustomRoleCache.clearCache();
            CompanyRoleCache.clearCache();
            DepartmentCache.clearCache();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 返回登录ID
     *
     * @return 登录ID
     */

    public String getLoginImageID4FS() {
        return loginImageID4FS;
    }

    /**
     * 设置登录ID
     *
     * @param loginImageID loginImageID
     */
    public void setLoginImageID4FS(String loginImageID) {
        this.loginImageID4FS = loginImageID;
    }


    /**
     * 背景页面图片.
     *
     * @return 图片ID
     */
    public String getBgImageID4FS() {
        return bgImageID4FS;
    }

    /**
     * 设置背景页面.
     *
     * @param bgImageID bg id.
     */
    public void setBgImageID4FS(String bgImageID) {
        this.bgImageID4FS = bgImageID;
    }


    public String getLoginUrl4FS() {
        return this.loginUrl4FS;
    }

    public void setLoginUrl4FS(String loginUrl) {
        this.loginUrl4FS = loginUrl;
    }

    /**
     * 返回临时登录图片ID
     *
     * @return 临时登录图片ID
     */

    public String getTempFSLoginImageID() {
        return tempFSLoginImageID;
    }

    /**
     * 设置临时登录图片ID
     *
     * @param acknowledgeImageID 临时登录图片ID
     */
    public void setTempFSLoginImageID(String acknowledgeImageID) {
        this.tempFSLoginImageID = acknowledgeImageID;
    }

    public boolean isFirstUse() {
        return firstUse;
    }

    public void setFirstUse(boolean firstUse) {
        this.firstUse = firstUse;
    }

    /**
     * A blank stored title yields the company name followed by the localized FS_Name text,
     * computed on each call and never stored.
     */
    public String getLoginTitle4FS() {
        if (StringUtils.isBlank(this.loginTitle4FS)) {
            return new StringBuffer().append(FRContext.getCompanyName()).append(Inter.getLocText("FS_Name")).toString();
        } else {
            return loginTitle4FS;
        }
    }

    /**
     * Returns the raw stored title, which can be null or blank, without the fallback.
     */
    public String getRealLoginTitle4FS() {
        return this.loginTitle4FS;
    }

    public void setLoginTitle4FS(String loginTitle4FS) {
        this.loginTitle4FS = loginTitle4FS;
    }

    public void setCurrentAuthenticationProvider(AuthenticationProvider currentAuthenticationProvider) {
        this.currentAuthenticationProvider = currentAuthenticationProvider;
    }

    public AuthenticationProvider getCurrentAuthenticationProvider() {
        if (currentAuthenticationProvider == null) {
            return UserNamePassWordFSAuthenticationProvider.getInstance();
        }
        return currentAuthenticationProvider;
    }

    /**
     * Null or empty returns DEFAULT_AUTHENTICATION_TYPE without storing it in the field.
     */
    public String getAuthenticateType() {
        if (StringUtils.isEmpty(authenticateType)) {
            return DEFAULT_AUTHENTICATION_TYPE;
        }
        return authenticateType;
    }

    public void setAuthenticateType(String authenticateType) {
        this.authenticateType = authenticateType;
    }

    /**
     * A value over 100 characters is cleared in the field itself, so the next writeXML saves the
     * empty string; for example, a 101-character URL returns "" from then on.
     */
    public String getLdapUrl() {
        //超过100个字符的值视为无效, 置空
        if (StringUtils.isNotEmpty(ldapUrl) && ldapUrl.length() > 100) {
            ldapUrl = "";
        }
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    /**
     * Same 100-character limit as getLdapUrl, also clearing the stored field.
     */
    public String getLdapSearchBase() {
        //超过100个字符的值视为无效, 置空
        if (StringUtils.isNotEmpty(ldapSearchBase) && ldapSearchBase.length() > 100) {
            ldapSearchBase = "";
        }
        return ldapSearchBase;
    }

    public void setLdapSearchBase(String ldapSearchBase) {
        this.ldapSearchBase = ldapSearchBase;
    }

    /**
     * An empty or null value is replaced by AUTH_SIMPLE and stored, so later writes save "simple".
     */
    public String getAuthentication() {
        if (StringUtils.isEmpty(authentication)) {
            authentication = AUTH_SIMPLE;
        }
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    /**
     * An empty or null value is replaced by the default factory and stored.
     */
    public String getContextFactory() {
        if (StringUtils.isEmpty(contextFactory)) {
            contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
        }
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    /**
     * An empty or null value is replaced by REFERRAL_FOLLOW and stored.
     */
    public String getReferral() {
        if (StringUtils.isEmpty(referral)) {
            referral = REFERRAL_FOLLOW;
        }
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    /**
     * Same 100-character limit, with the field cleared in place.
     */
    public String getPrincipalSuffix() {
        //超过100个字符的值视为无效, 置空
        if (StringUtils.isNotEmpty(principalSuffix) && principalSuffix.length() > 100) {
            principalSuffix = "";
        }
        return principalSuffix;
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix = principalSuffix;
    }

    /**
     * Same 100-character limit, with the field cleared in place.
     */
    public String getLdapSystemName() {
        //超过100个字符的值视为无效, 置空
        if (StringUtils.isNotEmpty(ldapSystemName) && ldapSystemName.length() > 100) {
            ldapSystemName = "";
        }
        return ldapSystemName;
    }

    public void setLdapSystemName(String ldapSystemName) {
        this.ldapSystemName = ldapSystemName;
    }

    /**
     * Same 100-character limit, with the stored password cleared in place.
     */
    public String getLdapSystemPassword() {
        //超过100个字符的值视为无效, 置空
        if (StringUtils.isNotEmpty(ldapSystemPassword) && ldapSystemPassword.length() > 100) {
            ldapSystemPassword = "";
        }
        return ldapSystemPassword;
    }

    public void setLdapSystemPassword(String ldapSystemPassword) {
        this.ldapSystemPassword = ldapSystemPassword;
    }




}
