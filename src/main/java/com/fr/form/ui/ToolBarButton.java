/*
 * Base for toolbar buttons: each starts enabled on the server, wires four client listeners and may
 * carry a display Condition stored as an extra XML child. Subclasses supply the click script. On
 * the client the button disables itself at init and when the content panel starts loading, and
 * re-enables after the panel's afterload event.
 */
package com.fr.form.ui;

import com.fr.data.core.DataXMLUtils;
import com.fr.form.base.Listener;
import com.fr.form.event.ActionUtils;
import com.fr.general.data.Condition;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class ToolBarButton extends Button {

    protected Condition condition;

    public ToolBarButton(String widgetName) {
        super(widgetName);

        // Both constructors force the enabled state; the client-side disabling comes from the
        // listeners, not from this flag.
        setEnabled(true);
    }

    public ToolBarButton(String widgetName, String text) {
        super(widgetName, text);

        setEnabled(true);
    }

    /**
     * 获得显示条件
     *
     * @return 显示条件
     */
    public Condition getCondition() {
        return this.condition;
    }

    /**
     * 设置显示条件
     *
     * @param condition 显示条件
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public Listener[] createListeners(Repository repository) {
        // The listeners run in this order: afterinit, click, then the two bound to the
        // content-panel expression from WebContentUtils.getContentPanel.
        return new Listener[]{

                new Listener(Widget.AFTERINIT, initAction(repository)),

                new Listener(Widget.EVENT_CLICK, clickAction(repository)),

                // 开始加载的时候把自己disable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_STARTLOAD,
                        new JavaScriptImpl(ActionUtils.getDisableAction())),

                // 加载完成的时候把自己enable
                new Listener(WebContentUtils.getContentPanel(repository), WebContentUtils.EVENT_AFTERLOAD,
                        new JavaScriptImpl(onContentPanelAfterLoad(repository))),
        };
    }

    protected abstract JavaScriptImpl clickAction(Repository repository);

    protected JavaScriptImpl initAction(Repository repository) {
        return new JavaScriptImpl("this.disable();");
    }

    /**
     * A hook that subclasses can override to run other script on afterload; by default it only
     * re-enables.
     */
    protected String onContentPanelAfterLoad(Repository repository) {
        return ActionUtils.getEnableAction();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Condition".equals(tagName)) {
                // Replaces any earlier condition; without this tag the condition stays null and
                // writeXML skips it.
                this.condition = DataXMLUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ToolBarButton)) {
            return false;
        }

        // The condition is not compared, so two buttons that differ only in condition are equal.
        return super.equals(obj);
    }
}
