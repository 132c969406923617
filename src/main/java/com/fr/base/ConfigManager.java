/*
 * Holds the server-wide settings as one lazily built shared instance, filled from config.xml by
 * readXML and saved by writeXML. getInstance first reads the MapXMLHelper configuration and then
 * the config file. Only when that read reports failure does it fall back to the bundled
 * ReportServerParameter.rxml resource. An environment change clears the cached instance so the
 * next getInstance rebuilds it, while readInputStream swaps in a freshly parsed instance and
 * writes it to the current environment. readXML handles one child tag per call and writeXML emits
 * matching tags under a single ReportServerParameter root, so a new setting usually needs a branch
 * in both.
 */
package com.fr.base;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * 服务器配置管理器, 读写 config.xml.
 */
public class ConfigManager extends XMLFileManager {

    //配置管理器单值
    private static ConfigManager configManager = null;

    //报表服务器输入/输出流编码
    private String serverCharset = null;

    //服务器的输出Log等级
    private Level serverLogLevel = Level.WARNING;

    //向这些email地址发送log邮件
    private FArray mailAddress4log = new FArray();

    //全局属性(各模块的映射)
    private Map globalAttrMap = new HashMap();

    //发送Email, 模板列表 的主类
    private EmailManager emailManager = new EmailManager();

    //通配参数
    private Parameter[] globeParameters = new Parameter[0];

    //客户化本地化的自定义表
    private EmbeddedTableData embeddedTableData = new EmbeddedTableData();

    //服务器全局样式列表
    private Map styleMap = new ListMap();

    //Flash打印时是否显示打印设置面板
    private boolean popupFlashPrintSetting = true;

    //Flash打印时是否自适应纸张
    private boolean fitPaper = false;

    //是否显示快捷图标
    private boolean writeShortCuts = true;

    //Pdf打印时是否显示打印设置面板
    private boolean popupPdfPrintSetting = true;

    //Applet打印时是否显示打印设置面板
    private boolean popupAppletPrintSetting = false;

    //可定制的servlet映射
    private String ServletMapping = "ReportServer";

    //是否支持Gzip
    private boolean supportGzip = false;

    //是否用锁模式
    private boolean isLicUseLock = false;

    //chrome frame插件是否本地下载
    private boolean isDownChromeFrameInLocal = false;

    //是否包含字符串
    private boolean isIncludeString = false;

    //服务器采用语言(0-中文)
    private int serverLanguage = 0;

    //结果保存类的类名
    private String resultSaverClassName = null;

    //错误自定义处理的模板
    private String errorTemplate = null;

    //整合的平台连接
    private JDBCDatabaseConnection platformConnection = null;

    static {
        // Registered in the static initializer, so the listener is in place before any instance
        // exists; each environment switch drops the cached instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    /**
     * Synchronized on the class, like envChanged and readInputStream, so building, clearing and
     * swapping the instance never interleave. The object is stored in configManager before
     * reading, so every setting read lands on the returned instance.
     */
    static synchronized public ConfigManager getInstance() {
        if (configManager == null) {
            configManager = new ConfigManager();

            //先读取MapXMLHelper中的配置
            MapXMLHelper.readConfig();

            // A false result from the inherited readXMLFile sends loading to the bundled defaults;
            // if that resource stream is null too, the instance keeps its field initialisers.
            if (!configManager.readXMLFile()) {
                InputStream ins = FRContext.getResourceStream("ReportServerParameter.rxml");
                if (ins != null) {
                    try {
                        XMLTools.readInputStreamXML(configManager, ins);
                    } catch (Exception e) {
                        // A parse failure is only logged; the partly filled instance is still
                        // cached and returned.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return configManager;
    }

    public boolean isFitPaper() {
        return this.fitPaper;
    }

    public void setFitPaper(boolean fitPaper) {
        this.fitPaper = fitPaper;
    }

    /**
     * Only clears the reference; callers already holding the old object keep using it until they
     * call getInstance again.
     */
    private static synchronized void envChanged() {
        configManager = null;
    }

    /**
     * Parses into a separate instance and publishes it only afterwards, so an exception while
     * parsing leaves the current instance untouched. The new instance is then persisted through
     * writeResource on the current environment.
     */
    static synchronized public void readInputStream(InputStream is) throws Exception {
        ConfigManager manager = new ConfigManager();
        XMLTools.readInputStreamXML(manager, is);
        configManager = manager;
        FRContext.getCurrentEnv().writeResource(configManager);
    }

    private ConfigManager() {
    }

    public String fileName() {
        return "config.xml";
    }

    public String getServerCharset() {
        // A null charset is filled once from the locale and then kept, so a later locale change
        // has no effect until setServerCharset(null) is called; e.g. with locale zh_CN a null
        // value becomes "GBK".
        if (serverCharset == null) {
            serverCharset = getDefaultBrowserCharset();
        }
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    /**
     * 根据服务器语言来获取目前的编码
     */
    private String getDefaultBrowserCharset() {
        // Matching uses Locale.equals, so country and language must both agree: SIMPLIFIED_CHINESE
        // is zh_CN, so zh_SG or plain zh give UTF-8, and JAPANESE is language-only "ja", so ja_JP
        // also falls through to UTF-8.
        String charset = "UTF-8";
        if (Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale())) {
            charset = "GBK";
        } else if (Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
            charset = "BIG5";
        } else if (Locale.JAPANESE.equals(FRContext.getLocale())) {
            charset = "EUC_JP";
        } else if (Locale.KOREAN.equals(FRContext.getLocale())) {
            charset = "EUC_KR";
        }
        return charset;
    }

    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    public void setServerLogLevel(Level serverLogLevel) {
        this.serverLogLevel = serverLogLevel;
    }

    public FArray getMailAddress4log() {
        return mailAddress4log;
    }

    public void setMailAddress4log(FArray mailAddres4log) {
        this.mailAddress4log = mailAddres4log;
    }

    /**
     * Splits on commas without trimming, so "a,b, c" keeps the leading space in " c"; a null
     * argument throws NullPointerException.
     */
    public void setMailAddress4log(String xmlVal) {
        this.mailAddress4log = new FArray(xmlVal.split(","));
    }

    /**
     * Reads LogConfig's static registration rather than a field of this instance, so setLogConfig
     * affects the registry, not just this manager.
     */
    public LogConfig getLogConfig() {
        return LogConfig.getLogConfig();
    }

    public void setLogConfig(LogConfig logConfig) {
        LogConfig.registerLogConfig(logConfig);
    }

    public boolean isWriteShortCuts() {
        return this.writeShortCuts;
    }

    public void setWriteShortCuts(boolean flag) {
        this.writeShortCuts = flag;
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    public boolean isPopupAppletPrintSetting() {
        return popupAppletPrintSetting;
    }

    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    public void setPopupAppletPrintSetting(boolean flag) {
        this.popupAppletPrintSetting = flag;
    }

    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        this.popupFlashPrintSetting = popupFlashPrintSetting;
    }

    public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
        this.popupPdfPrintSetting = popupPdfPrintSetting;
    }

    public void setSupportGzip(boolean flag) {
        this.supportGzip = flag;
    }

    public boolean isSupportGzip() {
        return this.supportGzip;
    }

    public void setLicUseLock(boolean flag) {
        this.isLicUseLock = flag;
    }

    public boolean isLicUseLock() {
        return this.isLicUseLock;
    }

    public void setServerLanguage(int language) {
        this.serverLanguage = language;
    }

    public int getServerLanguage() {
        return this.serverLanguage;
    }

    public boolean hasStyle() {
        return !(this.styleMap.isEmpty());
    }

    public Iterator getStyleNameIterator() {
        return this.styleMap.keySet().iterator();
    }

    /**
     * Exact name lookup first; only a miss for a name containing ".." goes on to the loose match.
     */
    public Style getStyle(String name) {
        Style style = (Style) styleMap.get(name);
        if (style == null) {
            if (name != null && name.indexOf("..") != -1) {
                style = getStyle4HalfName(name);
            }
        }
        return style;
    }

    //名称中含有..时去掉点号模糊匹配
    private Style getStyle4HalfName(String name) {
        // Removes every dot from the requested name and returns the first stored name that
        // contains what remains, in ListMap order; e.g. "Title.." becomes "Title" and matches
        // "MyTitle". When nothing matches it returns a NameStyle instance instead of null.
        Iterator it = getStyleNameIterator();
        while (it.hasNext()) {
            String sname = (String) it.next();
            if (sname.indexOf(name.replace(".", "")) != -1) {
                return getStyle(sname);
            }
        }

        return NameStyle.getInstance();
    }

    /**
     * A null style removes the entry. A name that already maps to a non-null style is never
     * overwritten, so the first style put under a name wins and clearAllStyle is the way to start
     * over.
     */
    public void putStyle(String name, Style style) {
        if (style == null) {
            styleMap.remove(name);
        }
        if (styleMap.get(name) != null) {
            return;
        }

        styleMap.put(name, style);
    }

    public void clearAllStyle() {
        styleMap.clear();
    }

    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

    public JDBCDatabaseConnection getPlatformConnection() {
        return platformConnection;
    }

    public void putGlobalAttribute(Object key, Object value) {
        globalAttrMap.put(key, value);
    }

    public Object getGlobalAttribute(Object key) {
        return globalAttrMap.get(key);
    }

    /**
     * Called for each node the reader reaches; only child nodes act, tags are compared
     * case-sensitively and unknown tags are ignored. "Parameters"/"Global_Parameters" and
     * "ServerLogLevel"/"SetServerLogLevel" are accepted as equal aliases.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String versionString;
                if ((versionString = reader.getElementValue()) != null) {
                    // Records the file's XML version on the reader itself; an empty element leaves
                    // the reader's version unchanged.
                    reader.setXmlVersionByString(versionString);
                }
            } else if ("Write".equals(tagName)) {//输入输出选项.
                String outEncoding = null;
                // A missing attribute keeps the current charset, which getServerCharset later
                // fills from the locale if still null.
                if ((outEncoding = reader.getAttrAsString("serverCharacterEncoding", null)) != null) {
                    this.setServerCharset(outEncoding);
                }
            } else if ("GZip".equals(tagName)) {
                this.setSupportGzip(reader.getAttrAsBoolean("run", false));
            } else if ("Lic".equals(tagName)) {
                this.setLicUseLock(reader.getAttrAsBoolean("useLock", false));
            } else if ("ServletMapping".equals(tagName)) {
                String servletName = null;
                if ((servletName = reader.getAttrAsString("pattern", null)) != null) {
                    // A missing pattern attribute keeps the current mapping, "ReportServer" by
                    // default.
                    this.setServletMapping(servletName);
                }
            } else if ("ChromeChart".equals(tagName)) {
                this.setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
            } else if ("Parameters".equals(tagName) || "Global_Parameters".equals(tagName)) {
                this.globeParameters = BaseXMLUtils.readParameters(reader);
            } else if (tagName.equals("ReportWebAttr")) {//启动报表引擎模块后再读取报表Web属性
                // A new ThreadLocal set on the current thread carries this manager to the
                // tokenizer as its context object.
                ThreadLocal currentVar = new ThreadLocal();
                currentVar.set(this);
                ModuleContext.startModule("com.fr.report.module.EngineModule");
                BaseXMLUtils.Object_Tokenizer.tokenizerObject(reader, false, tagName, currentVar);
            } else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {
                //设置服务器端日志的成功,警告,严重等级
                String logLev = null;
                if ((logLev = reader.getElementValue()) != null) {
                    try {
                        // Level.parse accepts names such as "WARNING" or integers such as "900";
                        // unknown text throws IllegalArgumentException, which is swallowed so the
                        // previous level stays.
                        this.setServerLogLevel(Level.parse(logLev));
                    } catch (IllegalArgumentException e) {
                        //Do nothing
                    }
                }
            } else if (tagName.equals("EmailManager")) {
                // Values from an earlier EmailManager element therefore do not carry over into
                // settings the new element omits.
                this.emailManager = new EmailManager();//重置为默认值
                reader.readXMLObject(this.emailManager);
            } else if (tagName.equals("Styles")) {
                // Two nested readers: the outer one clears styleMap on the Styles attributes and
                // walks SAttr children, the inner XMLObject keeps the SAttr name as its object so
                // the Style child is stored under that name. A missing name attribute stores the
                // style under the empty string.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader hreader) {
                        if (hreader.isAttr()) {
                            styleMap.clear();
                        }
                        if (hreader.isChildNode()) {
                            if ("SAttr".equals(hreader.getTagName())) {
                                String name = "";
                                String nameStr = null;
                                if ((nameStr = hreader.getAttrAsString("name", null)) != null) {
                                    name = nameStr;
                                }

                                hreader.readXMLObject(new XMLObject(name) {
                                    public void readXML(XMLableReader tmpReader) {
                                        if (tmpReader.isChildNode()) {
                                            if ("Style".equals(tmpReader.getTagName())) {
                                                Style style = BaseXMLUtils.readFullStyle(tmpReader);
                                                // Goes through putStyle, so if two SAttr elements
                                                // share a name, the first style read is kept.
                                                putStyle((String) this.getObject(), style);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    }
                });
            } else if (tagName.equals("FlashPrint")) {//Flash打印设置
                // A missing attribute here falls back to the same value as the field initialiser:
                // popup true, fitPaper false.
                setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
                setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
            } else if (tagName.equals("PdfPrint")) {//,Pdf打印设置
                setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
            } else if (tagName.equals("AppletPrint")) {//Applet打印设置
                // A missing attribute yields true here, while a config with no AppletPrint tag at
                // all keeps the field's initial false.
                setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
            } else if (tagName.equals("writeShortCuts")) {
                setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
            } else if ("ErrorHandler".equals(tagName)) {
                // A missing template attribute sets the field to null, replacing any earlier
                // value; writeXML then omits the ErrorHandler tag.
                this.setErrorTemplate(reader.getAttrAsString("template", null));
            } else if ("PlatformConnection".equals(tagName)) {
                // Each PlatformConnection or CustomLocale tag replaces the held object with a
                // fresh one before reading, so nothing merges with earlier content.
                platformConnection = new JDBCDatabaseConnection();
                reader.readXMLObject(platformConnection);
            } else if ("CustomLocale".equals(tagName)) {
                embeddedTableData = new EmbeddedTableData();
                reader.readXMLObject(embeddedTableData);
            } else if (LogConfig.XML_TAG.equals(tagName)) {
                LogConfig logConfig = new LogConfig();
                reader.readXMLObject(logConfig);
                // Registration is global through LogConfig, not stored on this manager.
                this.setLogConfig(logConfig);
            } else if ("FARRAY".equals(tagName)) {
                // The log mail list is read from its FARRAY element into a new array that replaces
                // the previous list.
                FArray mailAddress = new FArray();
                reader.readXMLObject(mailAddress);
                this.setMailAddress4log(mailAddress);
            }
        }
    }

    /**
     * Everything is written under one ReportServerParameter element. ServerLogLevel, LogConfig,
     * the mail list, EmailManager, ErrorHandler and PlatformConnection are written only when
     * present or non-empty; the remaining tags are always written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportServerParameter");
        //设置服务器输出日志文件等级
        if (serverLogLevel != null) {
            writer.startTAG("ServerLogLevel");
            // String.valueOf(Level) gives the level name, e.g. "WARNING", which Level.parse in
            // readXML reads back.
            writer.textNode(String.valueOf(this.getServerLogLevel()));
            writer.end();
        }

        if (getLogConfig() != null) {
            this.getLogConfig().writeXML(writer);
        }
        if (mailAddress4log != null) {
            this.mailAddress4log.writeXML(writer);
        }

        // Uses the getter rather than the field, so a null charset is first filled from the locale
        // and then saved explicitly.
        writer.startTAG("Write").attr("serverCharacterEncoding", getServerCharset());
        writer.end();

        writer.startTAG("GZip").attr("run", this.isSupportGzip()).end();

        writer.startTAG("Lic").attr("useLock", this.isLicUseLock()).end();

        writer.startTAG("ServletMapping").attr("pattern", this.getServletMapping()).end();

        writer.startTAG("ChromeChart").attr("downLocal", this.isDownChromeFrameInLocal).end();

        // Global attributes are written in HashMap iteration order and only when they implement
        // XMLWriter; other values stay in memory only.
        for (Iterator i = globalAttrMap.values().iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof XMLWriter) {
                ((XMLWriter) o).writeXML(writer);
            }
        }

        if (this.emailManager != null) {
            this.emailManager.writeXML(writer);
        }

        StableXMLUtils.writeParameters(writer, this.globeParameters);

        writer.startTAG("Styles");
        // The Styles element is written even when empty; null styles are skipped so no SAttr is
        // left without a Style.
        Iterator it = this.getStyleNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            Style s = this.getStyle(name);
            if (s != null) {
                writer.startTAG("SAttr").attr("name", name);
                BaseXMLUtils.writeStyle(writer, s);
                writer.end();
            }
        }
        writer.end();

        //Flash打印设置
        writer.startTAG("FlashPrint").attr("popupFlashPrintSetting", isPopupFlashPrintSetting()).attr("fitPaper", this.isFitPaper()).end();

        writer.startTAG("PdfPrint").attr("popupPdfPrintSetting", isPopupPdfPrintSetting()).end();

        writer.startTAG("AppletPrint").attr("popupAppletPrintSetting", this.isPopupAppletPrintSetting()).end();

        writer.startTAG("writeShortCuts").attr("writeShortCuts", this.isWriteShortCuts()).end();

        if (StringUtils.isNotEmpty(this.errorTemplate)) {
            writer.startTAG("ErrorHandler").attr("template", errorTemplate).end();
        }

        // CustomLocale is always written, wrapping the embedded table's own XML, and readXML reads
        // it back into a new EmbeddedTableData.
        writer.startTAG("CustomLocale");
        embeddedTableData.writeXML(writer);
        writer.end();

        if (platformConnection != null) {
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }

        writer.end();
    }

    public Parameter[] getGlobal_Parameters() {
        return globeParameters;
    }

    public void setGlobal_Parameters(Parameter[] parameters) {
        this.globeParameters = parameters;
    }

    public String getServletMapping() {
        return ServletMapping;
    }

    public void setServletMapping(String servletMapping) {
        this.ServletMapping = servletMapping;
    }

    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate = errorTemplate;
    }

    public String getErrorTemplate() {
        return this.errorTemplate;
    }

    public void setDownChromeFrameInLocal(boolean isDownChromeFrameInLocal) {
        this.isDownChromeFrameInLocal = isDownChromeFrameInLocal;
    }

    public boolean isDownChromeFrameInLocal() {
        return this.isDownChromeFrameInLocal;
    }

    public void setIncludeString(boolean isIncludeString) {
        this.isIncludeString = isIncludeString;
    }

    public boolean isIncludeString() {
        return this.isIncludeString;
    }

    /**
     * Takes the Flash installer URL from the repository's browser; repo must not be null.
     */
    public String getFlashInstallPath(Repository repo) {
        return repo.getBrowser().getFlashPlayerInstallerURL();
    }

}
