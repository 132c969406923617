/*
 * Static helpers for servlet code that read request parameters, write text, JSON and templates to
 * the response in the server charset, and turn dates and images into JSON-ready values. The
 * central routine builds a per-request parameter map by layering session attributes, request
 * attributes, request parameters and a JSON-encoded "__parameters__" value, in that order. Each
 * later source replaces an earlier entry whose upper-cased key matches. Configured filter
 * parameters are then dropped, and the user's authorities, name and position from the session are
 * added. Other helpers rebuild the request URL, pick a client IP from proxy headers, detect mobile
 * user agents and parse a page number.
 */
package com.fr.web.utils;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONObject;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.AttachmentService;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebUtils {
    private WebUtils() {
    }
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return BaseUtils.getHTTPRequestParameter(req, name);
    }
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        // Uses -1 as the default, so callers cannot tell an explicit "-1" from a missing or
        // non-numeric value.
        return getHTTPRequestIntParameter(req, name, -1);
    }
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        // A null from string2Number, such as for an absent parameter, yields the default; any
        // other Number is narrowed by intValue, which drops any fractional part.
        Number n = Utils.string2Number(getHTTPRequestParameter(req, name));
        
        if (n == null) {
            return defaultValue;
        } else {
            return n.intValue();
        }
    }
    /**
     * Returns the first non-null of reportlet, reportlets and resultlet, checked in that order, or
     * null when none is present.
     */
    public static String getReportTitleFromRequest(HttpServletRequest req) {
        String s = getHTTPRequestParameter(req, "reportlet");
        if (s == null) {
            s = getHTTPRequestParameter(req, "reportlets");
        }
        if (s == null) {
            s = getHTTPRequestParameter(req, "resultlet");
        }
        return s;
    }
    public static String createServletURL(HttpServletRequest req) {
        return BaseUtils.createServletURL(req);
    }
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ConfigManager.getInstance().getServerCharset());
    }
    public static void printAsJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        printAsString(res, jo.toString());
    }
    public static void printAsJSON(HttpServletResponse res, com.fr.json.JSONArray ja) throws Exception {
        printAsString(res, ja.toString());
    }
    /**
     * The writer is closed after flushing, which closes the response output stream, so nothing
     * more can be written to this response afterwards.
     */
    public static void printAsString(HttpServletResponse res, String s) throws Exception {
        PrintWriter writer = createPrintWriter(res);
        writer.print(s);
        
        writer.flush();
        writer.close();
    }
    /**
     * Failures while setting the encoding or reading the content type are swallowed, so the writer
     * is still created even if the response refuses those calls.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charsetName) throws IOException {
        PrintWriter writer = null;
        try {
            try {
                res.setCharacterEncoding(charsetName);
            } catch (Throwable e) { 
            }
            String cType = null;
            try {
                cType = res.getContentType();
            } catch (Throwable e) { 
            }
            
            // A blank content type becomes text/html with the charset; one without a charset gets
            // it appended, e.g. "application/json" with UTF-8 becomes
            // "application/json;charset=UTF-8"; one that already names a charset is left
            // unchanged.
            if (StringUtils.isBlank(cType)) {
                res.setContentType(new StringBuffer().append("text/html;charset=").append(charsetName).toString());
            } else if (cType.indexOf("charset=") == -1) {
                res.setContentType(new StringBuffer().append(cType).append(";charset=").append(charsetName).toString());
            }
            
            writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charsetName));
        } catch (UnsupportedEncodingException ue) {
            FRLogger.getLogger().error(ue.getMessage());
            writer = new PrintWriter(res.getOutputStream());
        }
        return writer;
    }
    /**
     * A Date becomes a JSON object holding its epoch milliseconds under "date_milliseconds"; an
     * Image is registered with the attachment service and replaced by that attachment's config;
     * any other value, including null, is returned unchanged.
     */
    public static Object object2JSONable(Object value) throws com.fr.json.JSONException {
        if (value instanceof java.util.Date) {
            return new com.fr.json.JSONObject().put("date_milliseconds", new Long(((java.util.Date)value).getTime()));
        }
        if (value instanceof Image) {
            return AttachmentService.getInstance().addAttachment((Image)value).toConfig();
        }
        return value;
    }
    
    /**
     * Same conversion as the one-argument form, except images are registered with the given width
     * and height.
     */
    public static Object object2JSONable(Object value, int width, int height) throws com.fr.json.JSONException {
        if (value instanceof java.util.Date) {
            return new com.fr.json.JSONObject().put("date_milliseconds", new Long(((java.util.Date)value).getTime()));
        }
        if (value instanceof Image) {
            return AttachmentService.getInstance().addAttachment((Image)value, width, height).toConfig();
        }
        return value;
    }
    public static void getPageWhenOverflow(HttpServletResponse res, 
            Collection addressSet) throws IOException {
        Map valueMap = new HashMap();
        // The overflow template receives the collection wrapped in an FArray under the key
        // "addresses".
        valueMap.put("addresses", new com.fr.general.FArray(addressSet));
        WebUtils.writeOutTemplate("/com/fr/web/core/overflow.html", res, valueMap);
    }
    public static void dealWithTemplate(String path, HttpServletResponse res) throws IOException {
        writeOutTemplate(path, res, Collections.EMPTY_MAP);
    }
    public static void writeOutTemplate(String path, HttpServletResponse res, Map valueMap) throws IOException {    
        PrintWriter pw = createPrintWriter(res);
        TemplateUtils.dealWithTemplate(path, pw, valueMap);
        pw.flush();
        pw.close();
    }
    /**
     * Collects each non-blank parameter name with its value, skipping reportlet, format and op in
     * any letter case.
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception {
        HashMap parameters = new HashMap();
        Enumeration enumeration = req.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            if (StringUtils.isBlank(name) || isSpecificParameters(name)) {
                continue;
            }
            
            parameters.put(name, getHTTPRequestParameter(req, name));
        }
        return parameters;
    }
    private static boolean isSpecificParameters(String name) {
        return "reportlet".equalsIgnoreCase(name) 
                || "format".equalsIgnoreCase(name)
                || "op".equalsIgnoreCase(name);
    }
    /**
     * Values that are JSONObjects are first flattened into the result; putAll then copies the
     * original entries over them, so a top-level key wins over a nested one of the same name. For
     * example, {"a": {"b": 1, "a": 2}} gives b=1 and a=the JSONObject itself. Every name in
     * ParameterConsts.ALL is finally removed, and a null input yields an empty map.
     */
    public static Map dealWithExecuteParamMap(Map parameters) {
        
        Map execMap = new HashMap();
        if (parameters != null) {
            for (String key : (Set<String>)parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof JSONObject) {
                    Map map = ((JSONObject)value).toMap();
                    for (String k : (Set<String>)map.keySet()) {
                        execMap.put(k, map.get(k));
                    }
                }
            }
            execMap.putAll(parameters);
        } 
    for (int i = 0; i < ParameterConsts.ALL.length; i++) {
        if(execMap.containsKey(ParameterConsts.ALL[i])){
            execMap.remove(ParameterConsts.ALL[i]);
        }
        
     }
        return execMap;
    }
    public static String getWebINFPath(ServletContext servletContext) {
        // getRealPath can return null, and this method then returns null too.
        String realPath = servletContext.getRealPath("/");
        if(realPath == null) {
            return null;
        }
        // A separator is added only when the path ends in neither slash, so "/srv/app" becomes
        // "/srv/app/WEB-INF/" on a slash-separated system.
        if(!realPath.endsWith("/") && !realPath.endsWith("\\")) {
            realPath = new StringBuffer().append(realPath).append(File.separator).toString();
        }
        return new StringBuffer().append(realPath).append("WEB-INF").append(File.separator).toString();
    }
    
    
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        Map inforMap = parameters4SessionIDInfor(req);
        
        // getSession(false) never creates a session, so without one only the request-derived map
        // is returned.
        HttpSession session = req.getSession(false);
        
        if(session != null){
            Object map = session.getAttribute("__FR_MOBILE_PARAM_CACHE__");
            if(map != null){
                // Cached mobile parameters override same-named keys, and the cache is removed from
                // the session so each cached set is merged into a single request only.
                inforMap.putAll((Map)map);
                session.removeAttribute("__FR_MOBILE_PARAM_CACHE__");
            }
        }
        return inforMap;
    }
    
    
    
    
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> sessionIDInforMap = new HashMap<String, Object>();
        // A null request gives an empty map rather than an exception.
        if(req == null) {
            return sessionIDInforMap;
        }
        
        HttpSession session = req.getSession(false);
        // The order matters because each step replaces entries from the earlier ones: session
        // attributes, then request attributes, then request parameters, and finally the expanded
        // "__parameters__" JSON.
        readParaFromSession(sessionIDInforMap, session);
        readParaFromAttr(sessionIDInforMap, req);
        readParaFromParameter(sessionIDInforMap, req);
        readParaFromJSONParameter(sessionIDInforMap);
        sessionIDInforMap.put("__locale__", req.getLocale());
        // Filter parameters are removed after every source has been merged, so none of those names
        // can come through any source, including "__locale__".
        String[] notCopyPara = BaseSessionFilterParameterManager.getFilterParameters();
        for(int i = 0; i < notCopyPara.length; i++){
            sessionIDInforMap.remove(notCopyPara[i]);
        }
        // Authority, user name and position are added after the filter step, so the filter cannot
        // remove them; each key is set only when the session returns a non-null value.
        if(session != null){
            FArray authorities = PrivilegeInfoSessionMananger.getCurrentAuthorities(session);
            if(authorities != null){
                sessionIDInforMap.put("fr_authority", authorities);
            }
            String frUsername = PrivilegeInfoSessionMananger.getCurrentUserName(session);
            if(frUsername != null){
                sessionIDInforMap.put("fr_username", frUsername);
            }
            FArray userPositon = PrivilegeInfoSessionMananger.getCurrentDepartmentAndPost(session);
            if(userPositon != null){
                sessionIDInforMap.put("fr_userposition", userPositon);
                
            }
        }
        return sessionIDInforMap;
    }
    private static void readParaFromSession(Map<String, Object> sessionIDInforMap, HttpSession session) {
        if(session != null){
            for(Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object val = session.getAttribute(new StringBuffer().append("").append(key).toString());
                // Session keys are stored decoded and upper-cased, while the value is still read
                // with the raw key; later steps rely on this upper-cased form when they replace
                // session entries.
                sessionIDInforMap.put(CodeUtils.decodeText(new StringBuffer().append("").append(key).toString()).toUpperCase(), val);
            }
        }
    }
    private static void readParaFromAttr(Map<String, Object> sessionIDInforMap, HttpServletRequest req) {
        for(Enumeration e = req.getAttributeNames(); e.hasMoreElements();) {
            Object key = e.nextElement();
            String decodeKey = CodeUtils.decodeText(new StringBuffer().append("").append(key).toString());
            try {
                // Only the upper-cased form of the key is removed. Session entries are therefore
                // replaced, and the new entry keeps the decoded name in its original case.
                if(sessionIDInforMap.containsKey(decodeKey.toUpperCase())){
                    sessionIDInforMap.remove(decodeKey.toUpperCase());
                }
                // The stored value is looked up through getHTTPRequestParameter using the raw
                // attribute name. An exception skips just this key, though the upper-cased entry
                // may already have been removed.
                sessionIDInforMap.put(decodeKey, getHTTPRequestParameter(req, new StringBuffer().append("").append(key).toString()));
            } catch(Exception ex) {
                ;
            }
        }
    }
    private static void readParaFromParameter(Map<String, Object> sessionIDInforMap, HttpServletRequest req) {
        for(Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            //direct 很直接的加入到 parameter map中
            Object key = e.nextElement();
            String decodeKey = CodeUtils.decodeText(new StringBuffer().append("").append(key).toString());
            try {
                // Same replacement rule as for attributes, so a request parameter overrides a
                // session attribute or request attribute of the same name.
                if(sessionIDInforMap.containsKey(decodeKey.toUpperCase())){
                    sessionIDInforMap.remove(decodeKey.toUpperCase());
                }
                sessionIDInforMap.put(decodeKey, getHTTPRequestParameter(req, new StringBuffer().append("").append(key).toString()));
                // The reportlet and formlet values are also copied under reportName and
                // formletName, matching their names in any letter case.
                if("reportlet".equalsIgnoreCase(decodeKey)) {
                	sessionIDInforMap.put("reportName", getHTTPRequestParameter(req, new StringBuffer().append("").append(key).toString()));
                }
                if ("formlet".equalsIgnoreCase(decodeKey)) {
                    sessionIDInforMap.put("formletName", getHTTPRequestParameter(req, new StringBuffer().append("").append(key).toString()));
                }
            } catch(Exception ex) {
                ;
            }
        }
    }
    /**
     * 将这样的格式的请求参数给加入到 Map中去 
     * @param sessionIDInforMap sessionid 相关的参数 map
     */
    private static void readParaFromJSONParameter(Map<String, Object> sessionIDInforMap) {
        // The "__parameters__" key is matched case-sensitively, and it is expanded only when its
        // value is a String.
        Object jsonValue = sessionIDInforMap.get("__parameters__");
        if(jsonValue instanceof String) {
            try {
                Map jsonMap = GeneralUtils.jsonString2Map((String) jsonValue);
                for (Iterator itor = jsonMap.entrySet().iterator(); itor.hasNext(); ){
                    Entry entry = (Entry)itor.next();
                    String key = (String)entry.getKey();
                    // Upper-cased entries from earlier sources are removed before the JSON entries
                    // are merged in with their own keys.
                    if(sessionIDInforMap.containsKey(key.toUpperCase())){
                        sessionIDInforMap.remove(key.toUpperCase());
                    }
                }
                sessionIDInforMap.putAll(jsonMap);
                sessionIDInforMap.remove("__parameters__");
            } catch (com.fr.json.JSONException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        
    }
    public static String getOriginalURL(HttpServletRequest req) {
        if(req == null) {
            return "";
        }
        StringBuffer oriURL = req.getRequestURL();
        boolean start = true;
        for(Iterator itor = req.getParameterMap().entrySet().iterator(); itor.hasNext(); ) {
            if(start){
                oriURL.append('?');
                start = false;
            }else{
                oriURL.append('&');
            }
            Entry entry = (Entry) itor.next();
            oriURL.append(entry.getKey().toString());
            oriURL.append('=');
            // Only the single value from getHTTPRequestParameter is appended, so a parameter
            // repeated in the request appears once.
            oriURL.append(getHTTPRequestParameter(req, entry.getKey().toString()));
            
        }
        return CodeUtils.cjkEncode(oriURL.toString());
    }
    public static String getIpAddr(HttpServletRequest request) {
        // Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, and finally the
        // socket address; a header is skipped when empty or "unknown". A forwarded header is
        // returned whole, so it may hold several comma-separated addresses.
        String ip = request.getHeader("x-forwarded-for");
        if(StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if(StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }
    
   public static boolean isLocalHost(String ip) {
        // Matches the IPv4 loopback, the literal "localhost" and any string starting with the
        // expanded IPv6 loopback; null gives false.
        return "127.0.0.1".equals(ip) || "localhost".equals(ip) || (ip != null && ip.startsWith("0:0:0:0:0:0:0:1"));
    }
   
   public static boolean isIphoneBrowser(HttpServletRequest request) {  
       // The lower-cased user agent must contain the token at index 1 or later; a missing header
       // gives false.
       String userAgent = request.getHeader("user-agent");  
      return(userAgent != null && userAgent.toLowerCase().indexOf("iphone") > 0);       
   }
   
   public static boolean isIpadBrowser(HttpServletRequest request) {  
       String userAgent = request.getHeader("user-agent");  
       return(userAgent != null && userAgent.toLowerCase().indexOf("ipad") > 0);       
   }    
 
   public static boolean isAndroidBrowser(HttpServletRequest request) {  
       String userAgent = request.getHeader("user-agent");  
      return(userAgent != null && userAgent.toLowerCase().indexOf("android") > 0);           
  }    
 
   /**
    * True when any of the iPhone, iPad or Android checks matches.
    */
   public static boolean isMobileBrowser(HttpServletRequest request) {  
       return isIphoneBrowser(request) || isIpadBrowser(request) || isAndroidBrowser(request);         
  }
   public static int receivePageNumber(HttpServletRequest request){
       Number receivedPN = null;
       int pageNumber = 0;
       // An absent pn parameter leaves the page number at 0.
       String pn = getHTTPRequestParameter(request, "pn");
       if (pn != null) {
           receivedPN = Utils.string2Number(pn);
           
           // The assignment inside the condition stores the parsed value. A null parse or a
           // negative number turns into Integer.MAX_VALUE, so pn=3 gives 3 and pn=-1 gives
           // Integer.MAX_VALUE.
           if(receivedPN == null || (pageNumber = receivedPN.intValue()) < 0) {
               pageNumber = Integer.MAX_VALUE;
           }
       }
       
       return pageNumber;
   }
    
}
