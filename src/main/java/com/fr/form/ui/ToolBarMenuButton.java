/*
 * Base for toolbar menu buttons that disable themselves at init and while the content panel loads,
 * then re-enable after load. Its child config gains a "submenu" built by itemsJO. Its JSON config
 * carries "istoolbarmenu" set to true on top of the MenuButton config.
 */
package com.fr.form.ui;

import com.fr.form.base.Listener;
import com.fr.form.event.ActionUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 表单菜单按钮
 */
public abstract class ToolBarMenuButton extends MenuButton {

    public ToolBarMenuButton(String widgetName, String text) {
        super(widgetName, text);
    }

    public Listener[] createListeners(Repository repository) {
        // Three listeners and no click listener, unlike ToolBarButton; the afterload script here
        // is fixed rather than going through an overridable hook.
        return new Listener[]{
                // 初始化时把自己disable
                new Listener(Widget.AFTERINIT, new JavaScriptImpl("this.disable();")),

                // 开始加载的时候把自己disable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_STARTLOAD,
                        new JavaScriptImpl(ActionUtils.getDisableAction())),

                // 加载完成的时候把自己enable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_AFTERLOAD,
                        new JavaScriptImpl(ActionUtils.getEnableAction())),
        };
    }

    protected JSONObject createChildConfig(Repository repository) throws JSONException {
        JSONObject jo = super.createChildConfig(repository);
        // Adds the submenu built from this button's items to whatever MenuButton's child config
        // already holds.
        jo.put("submenu", this.itemsJO(repository));
        return jo;
    }

    /**
     * 是否相等
     *
     * @param obj 要比较的对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof ToolBarMenuButton) {
            // Adds only a type check; beyond that, equality is MenuButton's.
            return super.equals(obj);
        }

        return false;
    }

    /**
     * 创建JS配置
     *
     * @param repository 仓库
     * @param cal        计算器
     * @return 配置
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        // Put after the inherited config is built, so this key is added on top of it.
        jo.put("istoolbarmenu", true);

        return jo;
    }
}
