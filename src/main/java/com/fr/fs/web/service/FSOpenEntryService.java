/*
 * Serves the platform's main page for the "fs" op: after licence and privilege checks it fills a
 * parameter map and writes out an HTML template. process gates the request on the FS licence flag
 * and the privilege vote, then init turns off caching, resolves the display name and gathers
 * configuration, report and catalog data. For mobile browsers, init also builds a flat list of
 * listview pages through createDirectoryJSONData and the recursive createChildrenJSONData.
 * searchTemplatePath picks the mobile, debug or default template, and the two licence flags are
 * static values computed once when the class loads.
 */
package com.fr.fs.web.service;

import com.fr.base.FRCoreContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataUserDAO;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSOpenEntryService extends AbstractFSAuthService {
    private static boolean supportMobileFS = true;
    private static boolean supportFS = true;
    /**
     * Passed to setDateHeader as milliseconds since the epoch, so Expires is a moment just before
     * 1970 and the page counts as already expired.
     */
    private int expires = -10;

    static {
        // Each flag needs licence bytes and the matching edition feature; being set in a static
        // block, they are read once per class load, so later licence changes are not seen by this
        // class.
        supportMobileFS = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.MOBILE_BI.support();
        supportFS = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.FS_BI.support();
    }

    @Override
    public String actionOP() {
        return "fs";
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, String op) throws Exception {
        // Without the FS licence feature the request fails here, before any context or privilege
        // work.
        if (!supportFS) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }
        FSContext.initData();
        PrivilegeVote fsVote = getFSVote(request, response);
        // A refused vote writes the response itself through action, and the page is not rendered.
        if (!fsVote.isPermitted()) {
            fsVote.action(request, response);
            return;
        }
        init(request, response, op);
    }

    private void init(HttpServletRequest request, HttpServletResponse response, String op) throws Exception {
        // Together these three headers keep browsers and proxies from caching the page, which
        // holds per-user data.
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setDateHeader("Expires", expires);

        Map params = new HashMap();
        // Display name order: the stored user's real name if non-empty, then the authenticated
        // username, then "stranger".
        String userName = "stranger";
        long id = FSAuthenticationManager.exAuth4FineServer(request).getUserInfo().getId();
        User user = UserControl.getInstance().getUser(id);
        if (user != null && StringUtils.isNotEmpty(user.getRealname())) {
            userName = user.getRealname();
        } else {
            userName = FSAuthenticationManager.exAuth4FineServer(request) != null ? FSAuthenticationManager.exAuth4FineServer(request).getUserInfo().getUsername() : userName;

        }
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        params.put("company", FSConfig.getInstance().getLoginTitle4FS());
        params.put("userName", userName);
        params.put("titleImageID", FSConfig.getInstance().getImageID4FSTitle());
        params.put("loginImageID4FS", FSConfig.getInstance().getLoginImageID4FS());
        params.put("backgroundImageID", FSConfig.getInstance().getBgImageID4FS());
        params.put("homePageUrl", FSManagerModuleGetHomePageURLAction.addTimestamp(request, FSConfig.getInstance().getHomePageURL()));
        // Booleans become the strings "true" or "false" by appending them to a StringBuffer;
        // isRegiste is "true" when licence bytes are present.
        params.put("isRegiste", new StringBuffer().append(!ComparatorUtils.equals(FRCoreContext.getBytes(), null)).append("").toString());
        params.put("hasRegistePrivilege", new StringBuffer().append(ModuleControl.getInstance().hasRegisterInfoModulePrivilege(currentUserID)).append("").toString());
        // allReports and roots are JSON built for the current user and handed to the template as
        // strings.
        params.put("allReports", FSMailModuleGetAllReportAction.getAllReports(currentUserID).toString());
        params.put("roots", FSMainModuleGetRootsAction.getCatalogInfo(currentUserID).toString());
        params.put("isTableDataUser", new StringBuffer().append(FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO).append("").toString());
        params.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        // Unlike the string flags above, hasprocess and hasbi are Boolean objects, telling whether
        // the process and bis plates are installed.
        params.put("hasprocess", new Boolean(PlateFactory.containsPlate("process")));
        params.put("hasbi", new Boolean(PlateFactory.containsPlate("bis")));

        if (WebUtils.isMobileBrowser(request)) {
            // Only iPad browsers are refused when the mobile feature is missing; other mobile
            // browsers still get the mobile page.
            if (!supportMobileFS && WebUtils.isIpadBrowser(request)) {
                throw new RegistEditionException(VT4FR.MOBILE_BI);
            }
            JSONArray items = createDirectoryJSONData(request, response);
            // An empty directory goes to the template as an empty string rather than "[]".
            params.put("items", (items.length() == 0 ? "" : items.toString()));
            params.put("histNum", new StringBuffer().append(UserCache.getHistoryCount(ServiceUtils.getCurrentUserID(request))).append("").toString());
        }
        WebUtils.writeOutTemplate(searchTemplatePath(request), response, params);
    }

    /**
     * A mobile browser always gets the mobile page, even with debug set; the debug page needs the
     * parameter to equal "true" exactly.
     */
    private static String searchTemplatePath(HttpServletRequest request) {
        if (WebUtils.isMobileBrowser(request)) {
            return "/com/fr/fs/web/mobile/fs_mobile_main.html";
        }
        if ("true".equals(WebUtils.getHTTPRequestParameter(request, "debug"))) {
            return "/com/fr/fs/web/fs_debug.html";
        }
        return "/com/fr/fs/web/fs.html";
    }


    /**
     * Returns an array whose first element is the top-level listview of the root folders shown to
     * the current user, followed by one hidden page per folder. Example: folder id 3 with two
     * entries gives an item targeting "#page3" with counter 2, plus a later element {type
     * listview, id "page3", invisible true}.
     */
    private JSONArray createDirectoryJSONData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        FolderEntry[] showFolderEntrys = EntryCache.getRootNode().getShowFolderEntrys(currentUserID);
        JSONArray root = new JSONArray();
        JSONArray items = new JSONArray();
        root.put(new JSONObject()
                .put("type", "listview")
                .put("items", items)
        );
        for (FolderEntry entry : showFolderEntrys) {
            JSONObject config = entry.createJSONConfig();
            // Children come from createAllEntryJSONArray for this user, and the folder's counter
            // is their number.
            JSONArray children = EntryControl.getInstance().getFolderNode(entry.getId()).createAllEntryJSONArray(currentUserID, true);
            items.put(new JSONObject()
                    .put("text", config.getString("text"))
                    .put("description", config.getString("description"))
                    .put("action", new JSONObject().put("target", new StringBuffer().append("#page").append(config.getString("id")).toString()))
                    .put("listeners", new JSONArray().put(new JSONObject()
                            .put("eventName", "click")
                            .put("once", false)
                            .put("action", new JSONFunction(new String[]{}, "layout.open(this.options.action)"))
                    ))
                    .put("counter", children.length())
            );
            // The folder's page is appended to root itself, beside the top-level listview rather
            // than inside it.
            createChildrenJSONData(children, config.getString("id"), root);
        }


        return root;
    }

    /**
     * Appends one hidden listview with id "page"+parentId to parent and adds one item to it for
     * each child. Nested folders recurse with the same parent array, so every level becomes a
     * sibling page that is reached through its "#page" target.
     */
    private void createChildrenJSONData(JSONArray children, String parentId, JSONArray parent) throws JSONException {
        JSONArray childItems = new JSONArray();
        parent.put(new JSONObject()
                .put("type", "listview")
                .put("id", new StringBuffer().append("page").append(parentId).toString()).put("invisible", true)
                .put("items", childItems));
        int length = children.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = children.getJSONObject(i);
            String id = jsonObject.getString("id");
            String text = jsonObject.getString("text");
            // A missing favoriteid counts as not favourited, and a missing hasChildren makes the
            // entry a leaf.
            String favoriteId = jsonObject.has("favoriteid") ? jsonObject.getString("favoriteid") : "";
            boolean hasChildren = jsonObject.has("hasChildren") ? jsonObject.getBoolean("hasChildren") : false;
            JSONObject object = new JSONObject().put("text", text);
            childItems.put(object);
            if (hasChildren) {
                // Placeholder action that is replaced when ChildNodes exist; a folder without them
                // keeps an empty action and counter 0.
                object.put("action", new JSONObject());
                if (jsonObject.has("ChildNodes")) {
                    object.put("action", new JSONObject().put("target", new StringBuffer().append("#page").append(id).toString()))
                            .put("listeners", new JSONArray().put(new JSONObject()
                                    .put("eventName", "click")
                                    .put("once", false)
                                    .put("action", new JSONFunction(new String[]{}, "layout.open(this.options.action)"))
                            ));
                    JSONArray childNodes = jsonObject.getJSONArray("ChildNodes");
                    object.put("counter", childNodes.length());
                    createChildrenJSONData(childNodes, id, parent);
                } else {
                    object.put("counter", 0);
                }
            } else {
                // Leaves get two listeners: iconClick calls FR.doFavorite with the id and the
                // optional favourite id, and click opens the action. For example, id 12 with
                // favoriteId "5" gives "FR.doFavorite(this, 12,5)", and with an empty favoriteId
                // it gives "FR.doFavorite(this, 12)".
                JSONArray listeners = new JSONArray().put(new JSONObject()
                        .put("eventName", "iconClick")
                        .put("once", false)
                        .put("action", new JSONFunction(new String[]{}, new StringBuffer().append("FR.doFavorite(this, ").append(id).append(StringUtils.isEmpty(favoriteId) ? "" : new StringBuffer().append(",").append(favoriteId).toString()).append(")").toString()))
                ).put(new JSONObject().put("eventName", "click").put("once", false).put("action", new JSONFunction(new String[]{}, "layout.open(this.options.action)")));
                // The target is an iframe that loads entry_report for this id, with the text
                // CJK-encoded in ftext and showType defaulting to "-1". smallIcon shows the
                // favourite state.
                object.put("action", new JSONObject()
                        .put("target", new JSONObject()
                                .put("type", "iframe")
                                .put("src", new StringBuffer().append("?op=fs_main&cmd=entry_report&id=").append(id).append("&ftext=").append(CodeUtils.cjkEncode(text)).toString())
                                .put("width", "99%")
                                .put("tplID", id)
                                .put("showType", jsonObject.has("showType") ? jsonObject.getString("showType") : "-1")
                                .put("widgetName", new StringBuffer().append("tpl").append(id).toString())
                                .put("height", "99%")
                        ).put("main", true)
                ).put("smallIcon", StringUtils.isEmpty(favoriteId) ? "fr-fs-no-favorite" : "fr-fs-favorite")
                        .put("listeners", listeners);
            }
        }
    }


}
