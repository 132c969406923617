/*
 * Holds per-session state for web report requests: timestamps for the timeout check, the client
 * address, a book path, an attribute map, the IDs of cached images and the execute-time parameter
 * map. Parameters reach formulas in two ways. createSessionCalculator pushes a namespace built
 * from a copy of the parameter map. asNameSpace looks a session up by ID and answers "sessionID"
 * first, then raw parameter values, and then the subclass's resolveVariable.
 * getParameterMap4Execute4Consisent prefers resolvedParameterMap4Exe when it is set, and
 * getParameterMap4Execute copies whatever that returns. duarationParameters sums up ip, user and
 * role from the same parameters.
 */
package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与SessionID的相关数据.
 */
public abstract class SessionIDInfor implements SessionProvider, Serializable {
    /**  更新时间  */
    protected long lastTime;
    /**  开始时间  */
    protected final long startTime = System.currentTimeMillis();
    /**
     * session 号
     */
    protected String sessionID;
    /** 当前ip. */
    protected String remoteAddress;
    /**  书的路径  */
    protected String bookPath;
    /**  保存属性的Map  */
    protected Map attributeMap = new HashMap(2);
    /**  执行时的参数Map  */
    protected CalculatorMap parameterMap4Execute;

    /**  300s 过期时间  */
    private static final long SESSION_TIMEOUT = 5*60*1000;

    /**
     * 记录Session信息.
     *
     */
    public void updateTime() {
        // Until this is first called lastTime is 0, so isTimeout reports true for a fresh
        // instance.
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * 返回开始时间.
     * @return 开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 是否已经过期.
     *
     * @return 是，返回true; 否，返回false .
     */
    public boolean isTimeout() {
        // SESSION_TIMEOUT is 5*60*1000 = 300000 ms and the test is strict: if updateTime ran at t,
        // the session is still live at t+300000 and timed out at t+300001.
        return (System.currentTimeMillis() - lastTime) > SESSION_TIMEOUT;
    }

    /**
     * 获得SessionID.
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * 设置session
     *
     * @param sessionID session
     *
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * 获得客户端ip.
     *
     * @return ip地址
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * 获得用于Session处理的Calculator.
     *
     * @param req 请求对象
     * @param res 回应对象
     *
     * @return session计算器
     *
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator c = Calculator.createCalculator();
        // The namespace is built from the copy returned by getParameterMap4Execute, so formulas in
        // this calculator see a snapshot and not the session's own map.
        c.pushNameSpace(ParameterMapNameSpace.create(this.getParameterMap4Execute()));
        return c;
    }

    public abstract TableDataSource getTableDataSource();

    /**
     * Gets form parameters for target repository. It always returns a copy of the parameter map.
     * @return 参数map的副本
     */
    public synchronized Map getParameterMap4Execute() {
        // Synchronized on this, the same lock as getParameterMap4Execute4Consisent, so the source
        // map is read and copied under one lock; a null source gives null rather than an empty
        // map.
        Map parameterMap4Execute4Consisent = getParameterMap4Execute4Consisent();
        if (parameterMap4Execute4Consisent == null) {
            return null;
        }

        Iterator entries = parameterMap4Execute4Consisent.entrySet().iterator();
        // Entries are copied one by one into a new CalculatorMap, so callers can add or remove
        // keys without touching the map held by the session.
        Map parameterMap = CalculatorMap.createEmptyMap();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            parameterMap.put(entry.getKey(), entry.getValue());
        }
        return parameterMap;
    }

    // 业务模块访问和解析parameters时使用, 使用者应该拷贝一份到自己的Map来使用.
    public synchronized Map getParameterMap4Execute4Consisent() {
        // When no resolved map is set, each call derives a fresh result from parameterMap4Execute
        // through WebUtils; nothing is cached here.
        if (resolvedParameterMap4Exe == null) {
            return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
        } else {
            return resolvedParameterMap4Exe;
        }
    }
    /**
     * When non-null it takes precedence over parameterMap4Execute in
     * getParameterMap4Execute4Consisent; subclasses may assign it.
     */
    protected Map resolvedParameterMap4Exe = null;
    /**
     * 根据参数名获得参数值.
     *
     * @param parameterName 参数名
     * @return 参数值 , 这里可能是一个Derivative对象 , 需要由调用者进行解析
     */
    public Object getParameterValue(String parameterName) {

        // Reads parameterMap4Execute directly, so it neither goes through resolvedParameterMap4Exe
        // nor the WebUtils processing that the map getters apply.
        if (this.parameterMap4Execute == null) {
            return null;
        }
        return this.parameterMap4Execute.get(parameterName);
    }

    /**
     * 设置属性.
     *
     * @param key 属性名
     * @param value 属性值
     *
     */
    public void setAttribute(String key, Object value) {
        // attributeMap is a plain HashMap and these accessors take no lock, unlike the
        // synchronized parameter-map getters.
        this.attributeMap.put(key, value);
    }

    /**
     * 获得Attribute.
     *
     * @param key Attribute的Key
     * @return 指定key值对应的对象
     *
     */
    public Object getAttribute(String key) {
        return this.attributeMap.get(key);
    }

    /**
     * 移去指定的属性.
     *
     * @param key 属性名
     *
     * @return value 值
     */
    public Object removeAttribute(String key) {
        return this.attributeMap.remove(key);
    }

    /**
     * 添加Image, 返回Image的附件ID.
     *
     * @param image 添加到缓存中的图片
     * @return 图片ID
     *
     */
    public String addImage(Image image) {
        // The image is registered with the shared AttachmentService, and its ID is also kept in
        // imageList, so the session holds the IDs of every image it added.
        Attachment attachment = AttachmentService.getInstance().addAttachment(image);
        this.imageList.add(attachment.getID());
        return attachment.getID();
    }

    /**
     * 清除缓存的图片和Echarts集合
     */
    public void clearImagesAndChartMap() {
        //do nothing
    }

    /**
     * 释放session占用的资源, session关闭时调用.
     */
    public abstract void release();
    /**  存缓存的图片  */
    protected List imageList = new ArrayList();
    /**  报表标题  */
    protected String webTitle = null;

    /**
     * 解析参数以外的变量, 由子类实现.
     *
     * @param key 一般来说是一个String
     * @param cal 参数提供者
     * @return 具体的数值
     */
    protected abstract Object resolveVariable(Object key, CalculatorProvider cal);

     /**
     * convert to name space.
     *
     * @param sessionID sessionID
     * @return 名字空间
     *
     */
    public static NameSpace asNameSpace(String sessionID) {

        // Each call builds a new namespace that looks the session up once, when it is constructed.
        return new SessionIDInforNameSpace(sessionID);
    }


    private static final class SessionIDInforNameSpace extends AbstractNameSpace {
        SessionIDInfor info;

        SessionIDInforNameSpace(String sessionID) {
            // The lookup happens only here; if no session matches, info stays null and every later
            // getVariable returns null.
            info = SessionDealWith.getSessionIDInfor(sessionID);
        }
        @Override
        public Object getVariable(Object key, CalculatorProvider cal) {
            // Lookup order is: the literal key "sessionID", then a non-null parameter value, then
            // resolveVariable. A parameter named "sessionID" is therefore never reached, and
            // non-String keys go straight to resolveVariable.
            if (info == null) {
                return null;
            }
            if (key instanceof String) {
                String keyStr = (String)key;
                if ("sessionID".equals(keyStr)) {
                    return info.getSessionID();
                }
                //其余变量从参数Map中直接取
                Object r = info.getParameterValue(keyStr);
                // A parameter whose value is null falls through to resolveVariable instead of
                // being returned as null.
                if (r != null) {
                    return r;
                }
            }

            return info.resolveVariable(key, cal);
        }
    }

    /**
     * Builds a three-entry map with keys "ip", "username" and "userrole" from the client address
     * and the session's parameters.
     */
    protected Map duarationParameters() {

        String ip = null, user = null, role = null;
        // remoteAddress must be set before this runs, since equals is called on it directly.
        ip = this.getRemoteAddress();

        // Only these two exact strings become "localhost"; any other way of writing a loopback
        // address stays as it is.
        if (ip.equals("0:0:0:0:0:0:0:1") || ip.equals("127.0.0.1")) {// localhost的ip
            ip = "localhost";
        }
        // With no "fr_username" parameter the not-logged-in user and unknown role constants are
        // used; otherwise the value is cast to String and the role string is built from the
        // session's parameters.
        if (this.getParameterValue("fr_username") == null) {
            user = PrivilegeConstants.USER_UNLOGIN;
            role = PrivilegeConstants.ROLE_UNKNOWN;
        } else {
            user = (String) this.getParameterValue("fr_username");
            role = getUserRoleString();
        }
        Map m = new HashMap();
        m.put("ip", ip);
        m.put("username", user);
        m.put("userrole", role);

        return m;
    }

    /**
     * 角色信息, 由权限角色和职位(部门-职务)组成.
     *
     */
    private String getUserRoleString() {

        // Roles come from the "fr_authority" parameter and positions from "fr_userposition";
        // either may be a single String or an FArray.
        Object rolesObj = this.getParameterValue("fr_authority");
        Object positions = this.getParameterValue("fr_userposition");

        // With both parameters absent, the result is ROLE_UNDEFINED and no FArray is built.
        if (rolesObj == null && positions == null) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }

        FArray array = new FArray();

        if (rolesObj instanceof FArray) {
            array.add((FArray) rolesObj);
        } else if (rolesObj != null) {
            array.add((String) rolesObj);
        }

        if (positions instanceof FArray) {
            FArray positionsArray = (FArray) positions;
            for (int i = 0; i < positionsArray.length(); i++) {
                // Each position element is cast to JSONObject and turned into
                // "department-jobTitle"; for example departments "Sales" and jobTitle "Manager"
                // give "Sales-Manager".
                JSONObject position = (JSONObject) positionsArray.elementAt(i);
                String roleName;
                try {
                    roleName = position.getString("departments") + "-" + position.getString("jobTitle");
                    array.add(roleName);
                } catch (JSONException e) {
                    // A position missing either key is logged at info level and skipped, and the
                    // remaining positions are still added.
                    FRLogger.getLogger().info(e.getMessage());
                }
            }
        } else if (positions != null) {
            array.add((String) positions);
        }

        // If nothing was added, for example no roles and an empty positions FArray, the result
        // falls back to ROLE_UNDEFINED instead of an empty array string.
        if (array.length() > 0) {
            return array.toString();
        } else {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }
    }
}
