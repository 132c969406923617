/*
 * Holds the request parameter names used by the web layer, the list of reserved names in ALL, and
 * a map from each reserved name to a localized description. The map is filled once in the static
 * initializer from Inter.getLocText, and its keys are the same 24 names that ALL lists.
 */
package com.fr.general.web;

import com.fr.general.Inter;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter的各种常量，比如FILE IMAGE
 */
public abstract class ParameterConsts {
    // 参数的类型.
    public final static String FILE = "text";
    /**
     * Parameter type values, alongside FILE above; none of the three appears in ALL or in the
     * description map.
     */
    public final static String IMAGE = "image";
    public final static String OTHER = "other";

    /**
     * Raw HashMap shared by all callers; it is populated by the static block below, so it is
     * complete once the class has initialized.
     */
    public final static Map KEY_WORD_DESCRIPTION_MAP = new HashMap();

    public final static String OP = "op";

    /**
     * FORMLET is in ALL and the map, while CHARTLET is in neither.
     */
    public final static String FORMLET = "formlet";
    public final static String CHARTLET = "chartlet";
    /**
     * 保持会话的ID
     */
    public final static String SESSION_ID = "sessionID";

    /**
     * <reportlet href=""></reportlet>
     */
    public final static String REPORTLET = "reportlet";

    /**
     * <resultlet href=""></resultlet>
     */
    public final static String RESULTLET = "resultlet";

    /**
     * <reportlet href="" href="" ,""></reportlet>
     */
    public final static String REPORTLETS = "reportlets";
    /**
     * 保持当前参数面板中的参数值
     */
    public final static String __PARAMETERS__ = "__parameters__";
    
    /**
     * Unlike most names here, the value differs from the constant's name, and it is left out of
     * ALL and the map, as are __REDIRECT__ and __CUTPAGE__.
     */
    public final static String __MPCACHEID__ = "__FR_MOBILE_PARAM_CACHE__";
    
    
    //页面跳转时判断是不是简单跳转
    public final static String __REDIRECT__  = "__redirect__";

    /**
     * 编辑模式下的改填
     */
    public final static String REPORT_XML = "reportXML";
    public final static String EDIT_REPORT_XML = "editReportXML";

    public final static String EXPORT_PDF_EMBED = "__embed__";

    /**
     * CLUSTER_REDIRECT, CLUSTER_REDIRECT_SHEAR and REDIRECT_FROM are reserved names, unlike
     * __REDIRECT__ above, which ALL leaves out.
     */
    public final static String CLUSTER_REDIRECT = "cluster_redirect";

    public final static String CLUSTER_REDIRECT_SHEAR = "__cluster_rd_share";

    /**
     * 从哪个参数发起重定向
     */
    public final static String REDIRECT_FROM = "__redirect_from";

    /**
     * flash导出
     */
    public final static String __PI__ = "__pi__";

    /**
     * __ISDEBUG__ and each name after it through _FRSCHEDULE is reserved: each is in ALL and has a
     * map entry.
     */
    public final static String __ISDEBUG__ = "__isdebug__";

    //flash转ufo jmeter测试用
    public final static String __ISJMETER__ = "__isjmeter__";
    
    public final static String __FILENAME__ = "__filename__";

    public final static String __SHOWTOOLBAR__ = "__showtoolbar__";

    public final static String __BYPAGESIZE__ = "__bypagesize__";

    //singleSheet 控制是否以单sheet的形式加载报表
    public final static String __SINGLESHEET__ = "__singlesheet__";

    public final static String __FLASH_FIRSTPAGEMARK__ = "__flashfirstpm__";

    //将当前参数面板的页码累加到下一页的参数
    public final static String __CUMULATE_PAGE_NUMBER__ = "__cumulatepagenumber__";

    //定时预览
    public final static String _FRSCHEDULE = "_frschedule";

    //text前台预览
    public final static String __CUTPAGE__ = "__cutpage__";

    //存储所有reportlet的次级参数--参数面板继承报表参数值
    public final static String[] ALL = {OP, FORMLET, SESSION_ID, REPORTLET,
            REPORTLETS, RESULTLET, __PARAMETERS__, "__locale__", REPORT_XML, EDIT_REPORT_XML, EXPORT_PDF_EMBED,
            ParameterConsts.CLUSTER_REDIRECT, ParameterConsts.CLUSTER_REDIRECT_SHEAR,REDIRECT_FROM,
            __PI__, __ISDEBUG__, __ISJMETER__, __FILENAME__, __SHOWTOOLBAR__, __BYPAGESIZE__,
            __SINGLESHEET__, __FLASH_FIRSTPAGEMARK__, __CUMULATE_PAGE_NUMBER__,_FRSCHEDULE};

    static {
        // Each description is looked up when the class initializes, so it holds whatever Inter
        // returns at that moment and is not refreshed later.
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.OP, Inter.getLocText("Operating-Parameters"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.SESSION_ID, Inter.getLocText("SessionID"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.FORMLET, Inter.getLocText("FORMLET"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.REPORTLET, Inter.getLocText("REPORTLET"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.REPORTLETS, Inter.getLocText("REPORTLETS"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.RESULTLET, Inter.getLocText("RESULTLET"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__PARAMETERS__, Inter.getLocText("__PARAMETERS__"));
        // "__locale__" has no constant of its own; the same literal is used here and in ALL, so
        // the two must be edited together.
        KEY_WORD_DESCRIPTION_MAP.put("__locale__", Inter.getLocText("__locale__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.REPORT_XML, Inter.getLocText("REPORT_XML"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.EDIT_REPORT_XML, Inter.getLocText("EDIT_REPORT_XML"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.EXPORT_PDF_EMBED, Inter.getLocText("EXPORT_PDF_EMBED"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.CLUSTER_REDIRECT, Inter.getLocText("CLUSTER_REDIRECT"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.CLUSTER_REDIRECT_SHEAR, Inter.getLocText("CLUSTER_REDIRECT_SHEAR"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.REDIRECT_FROM, Inter.getLocText("REDIRECT_FROM"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__PI__, Inter.getLocText("__PI__"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__ISDEBUG__, Inter.getLocText("__ISDEBUG__"));
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__ISJMETER__, Inter.getLocText("__ISJMETER__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__FILENAME__, Inter.getLocText("__FILENAME__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__SHOWTOOLBAR__, Inter.getLocText("__SHOWTOOLBAR__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__BYPAGESIZE__, Inter.getLocText("__BYPAGESIZE__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__SINGLESHEET__, Inter.getLocText("__SINGLESHEET__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__FLASH_FIRSTPAGEMARK__, Inter.getLocText("__FLASH_FIRSTPAGEMARK__"));

        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts.__CUMULATE_PAGE_NUMBER__, Inter.getLocText("__CUMULATE_PAGE_NUMBER__"));

        // Lookup keys are not always the constant's name: this one, OP and SESSION_ID use their
        // own keys, while the rest reuse the name.
        KEY_WORD_DESCRIPTION_MAP.put(ParameterConsts._FRSCHEDULE, Inter.getLocText("Whether_Query_Result_When_Paging_Preview_Timer"));
    }

    /**
     * The private constructor, together with abstract, keeps the class from being instantiated;
     * everything it offers is static.
     */
    private ParameterConsts() {
    }
}
