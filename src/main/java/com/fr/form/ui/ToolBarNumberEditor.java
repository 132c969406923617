/*
 * A number editor for toolbars whose only client listeners disable it when the content panel
 * starts loading and re-enable it after load. Equality also requires the other object to be a
 * ToolBarNumberEditor.
 */
package com.fr.form.ui;

import com.fr.form.base.Listener;
import com.fr.form.event.ActionUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public class ToolBarNumberEditor extends NumberEditor {

    public ToolBarNumberEditor() {
    }

    public Listener[] createListeners(Repository repository) {
        // These two listeners are returned in place of whatever NumberEditor.createListeners would
        // return.
        return new Listener[]{
                // 开始加载的时候把自己disable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_STARTLOAD,
                        new JavaScriptImpl(ActionUtils.getDisableAction())),

                // 加载完成的时候把自己enable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_AFTERLOAD,
                        new JavaScriptImpl(onContentPanelAfterLoad(repository))),
        };
    }

    /**
     * Override point for the afterload script; by default it only re-enables.
     */
    protected String onContentPanelAfterLoad(Repository repository) {
        return ActionUtils.getEnableAction();
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarNumberEditor
                && super.equals(obj);
    }
}
