/*
 * Base for toolbar buttons whose state follows the content panel's current tab. When the session
 * policy reports the "view" panel type, it appends a content-panel "tabchange" listener that runs
 * the subclass's onTabChange script after the parent's listeners. Any other panel type gets the
 * parent's listeners unchanged.
 */
package com.fr.report.web.button.page;

import com.fr.form.base.Listener;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 与翻页相关的toolbar，在view类型的面板下，需要根据contentPanel的tab切换刷新按钮状态
 *
 */
abstract public class TabRelatedToolBarButton extends ToolBarButton {
    public TabRelatedToolBarButton(String text) {
        super(text);
    }

    public TabRelatedToolBarButton(String text, String iconName) {
        super(text, iconName);
    }

    public Listener[] createListeners(Repository ui) {
        if ("view".equals(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ui)).getPolicy().panelType())) {
            List listener_list = new ArrayList();
            listener_list.addAll(Arrays.asList(super.createListeners(ui)));
            listener_list.add(new Listener(WebContentUtils.getContentPanel(ui), "tabchange", new JavaScriptImpl(onTabChange(ui)), false));
            return (Listener[]) listener_list.toArray(new Listener[listener_list.size()]);
        } else return super.createListeners(ui);
    }

    /**
     * Returns the script run on each tab change; it is called only for the view panel type.
     */
    abstract protected String onTabChange(Repository ui);
}
