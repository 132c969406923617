/*
 * Zoom control made of three child widgets in a horizontal layout: a minus button, a read-only
 * percentage editor and a plus button. Each button calls scale with its sign on the page's content
 * panel. The editor listens for the panel's zoomchanged event and shows the current scale as a
 * percentage, so the buttons and the editor stay in step through the content panel and not through
 * each other.
 */
package com.fr.report.web.button;

import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.event.ActionUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.ToolBarTextEditor;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 缩放按钮
 *
 */
public class Scale extends Composite {

    public CompositeLayout getCompositeWidget(Repository repository) {
        // Zero gaps and widths of 25, 45 and 25 give a control 95 pixels wide; a new layout and
        // new children are built on every call.
        CompositeLayout compositeLayout = new CompositeLayout(0, 0);
        compositeLayout.addWidthWidget(new ScaleButton("-", ScaleButton.NARROW), 25);
        compositeLayout.addWidthWidget(new ScaleEditor(), 45);
        compositeLayout.addWidthWidget(new ScaleButton("+", ScaleButton.ENLARGER), 25);
        return compositeLayout;
    }

    /**
     * 固定按钮类型
     *
     */
    private static class ScaleButton extends ToolBarButton {
        public static final String ENLARGER = "+";//放大
        public static final String NARROW = "-";//缩小

        private String type = ENLARGER;

        /**
         * 按钮类型， 文字
         * @param text  文字
         * @param type  类型
         */
        public ScaleButton(String text, String type) {
            super(text);
            this.type = type;
        }

        /**
         * 点击动作
         * @param req  请求
         * @return  按钮被点击的响应方法
         */
        protected JavaScriptImpl clickAction(Repository req) {
            // Builds a call such as <content panel>.scale('-') for the minus button; the type
            // string is inserted as-is between single quotes.
            return new JavaScriptImpl(WebContentUtils.getContentPanel(req) + ".scale('" + type + "')");
        }
    }

    private static class ScaleEditor extends ToolBarTextEditor {

        private ScaleEditor() {
            // Disabled so the percentage is display-only; its value changes only through the
            // zoomchanged script.
            setEnabled(false);
        }

        /**
         * 需添加监听事件
         *
         * @param repository request 请求
         * @return Listener事件数组
         */
        public Listener[] createListeners(Repository repository) {
            List<Listener> list = new ArrayList<Listener>();
            // The inherited listeners are kept and the zoomchanged listener is appended, so the
            // editor still responds to everything the base editor listens for.
            list.addAll(Arrays.asList(super.createListeners(repository)));
            list.add(new Listener(WebContentUtils.getContentPanel(repository), "zoomchanged",
                    new JavaScriptImpl(updateEditorPercentageValue(repository))));
            return list.toArray(new Listener[list.size()]);
        }

        /**
         * 返回json配置
         *
         * @param repository request请求
         * @param calculator 计算器
         * @return json
         * @throws JSONException 异常
         */
        public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
            return super.createJSONConfig(repository, calculator).put("style", "text-align:center;width:40");
        }

        /**
         * 更新值
         *
         * @param repository request请求
         * @return 执行值
         */
        protected String updateEditorPercentageValue(Repository repository) {
            return TemplateUtils.render("this.setValue(FR.number2Percentage(${CP}.scale()));",
                    "CP", WebContentUtils.getContentPanel(repository));
        }


        /**
         * 加载完毕
         *
         * @param repository request请求
         * @return 加载完毕的响应方法
         */
        protected String onContentPanelAfterLoad(Repository repository) {
            // After load, this runs the disable action, applies the panel's current scale to the
            // panel again, and then writes that scale into the editor, so the editor shows a value
            // before any zoom change.
            return ActionUtils.getDisableAction() +
                    TemplateUtils.render("${CP}.scale(${CP}.scale());", "CP", WebContentUtils.getContentPanel(repository)) +
                    updateEditorPercentageValue(repository);
        }
    }
}
