/*
 * Base for widgets that appear in the browser as a nested horizontal layout instead of a single
 * control. When the JSON config is built, the subclass's getCompositeWidget result is serialized
 * and placed under innerWidget, so a subclass only has to say which child widgets to lay out and
 * how wide each one is. The inner CompositeLayout keeps two parallel sequences, the child widgets
 * and their pixel widths, and turns them into an items array in insertion order.
 */
package com.fr.report.web.button;

import com.fr.base.DynamicNumberList;
import com.fr.form.base.LayoutBorderStyle;
import com.fr.form.ui.PaddingMargin;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 能够自定义layout的widget
 *
 */
 public abstract class Composite extends Widget {
    static public final String EVENT_AFTERINIT = "afterinit";

	static public final String EVENT_AFTERLOAD = "afterload";

    public String[] supportedEvents() {
        return new String[]{EVENT_AFTERINIT, EVENT_AFTERLOAD};
    }

    public boolean isEditor() {
        return false;
    }

    public String getXType() {
        return "composite";
    }

    public JSONObject createJSONConfig(Repository repository, Calculator jsCal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, jsCal);
        
        // getCompositeWidget is called on every config build, and its layout is serialized with
        // the same repository and calculator as the outer widget.
        jo.put("innerWidget", getCompositeWidget(repository).createJSONConfig(repository, jsCal));
        
        return jo;
    }

    public abstract CompositeLayout getCompositeWidget(Repository repository);
    
    public boolean equals(Object obj) {
        // Rejects anything that is not a Composite before deferring to Widget.equals; instanceof
        // alone would already be false for null.
        if (obj == null || !(obj instanceof Composite)) {
            return false;
        }
        
        return super.equals(obj);
    }

    /**
     * Inner class, so each layout belongs to an enclosing Composite instance; it reports xtype
     * horizontal and declares no events of its own.
     */
    protected  class CompositeLayout extends Widget {
    	
    	/**
    	 * Child widgets in display order; the width for each one is kept at the same index in
    	 * widgetsWidthList_DEC.
    	 */
    	protected List widgetList = new ArrayList();
    	
    	protected PaddingMargin margin;
    	
    	protected Background background;
    	
    	protected LayoutBorderStyle borderStyle;
    	
    	protected int vgap;
    	
    	protected int hgap;

        /**
         * 构造函数.
         */
        public CompositeLayout(int hgap, int vgap) {
            this.hgap = hgap;
            this.vgap = vgap;
            // Field initializers run before this body, so DEFAULT_WIDTH is already 80 when the
            // width list is built with it.
            widgetsWidthList_DEC = new DynamicNumberList(DEFAULT_WIDTH);
        }
    	
    	 /**
         * 添加指定宽度的组件
         * @param widget   组件
         * @param width    组件宽度
         */
        public void addWidthWidget(Widget widget, int width) {
            widgetList.add(widget);
            // size() - 1 is the index of the widget just appended, which keeps widths aligned with
            // widgetList; the third widget added has its width stored at index 2.
            widgetsWidthList_DEC.set(widgetList.size() - 1, width);
        }
        
        /**
         * 默认为80px
         */
        private int DEFAULT_WIDTH = 80;

        /**
         * 动态存储Widget宽度的List
         */
        private DynamicNumberList widgetsWidthList_DEC;


        public JSONObject createJSONConfig(Repository repository, Calculator jsCal) throws JSONException {
            JSONObject jo = super.createJSONConfig(repository, jsCal);

            // Padding is written only when PaddingMargin.need accepts the margin, so an unneeded
            // margin adds no keys.
            if (PaddingMargin.need(margin)) {
            	margin.createJSONConfig(jo);
            }

            if (background != null) {
                jo.put("widgetBackground", BaseHTMLWriterUtils.jsonBackground(background, repository));
            }

            if (borderStyle != null) {
            	borderStyle.createJSONConfig(jo);
            }

            jo.put("vgap", this.vgap);
            jo.put("hgap", this.hgap);

            jo.put("items", createJSONItems(repository, jsCal));

            // Children are always laid out left-aligned; no field controls this.
            jo.put("alignment", "left");

            return jo;
        }

        /**
         * 生成个items的json
         * @param repository 请求
         * @param jsCal 计算器
         * @throws JSONException Json异常
         */
        protected JSONArray createJSONItems(Repository repository, Calculator jsCal) throws JSONException {
            JSONArray itemsJA = new JSONArray();
            int itemSize = widgetList.size();

            for (int k = 0; k < itemSize; k++) {
                Widget descendantWidget = (Widget) widgetList.get(k);

                JSONObject itemJO = new JSONObject();

                // The width is looked up in the parallel list at the same index k as the widget.
                itemJO.put("width", widgetsWidthList_DEC.get(k));

                itemJO.put("el", descendantWidget.createJSONConfig(repository, jsCal));

                itemsJA.put(itemJO);
            }

            return itemsJA;
        }

        public String[] supportedEvents() {
            return new String[0];
        }

        public String getXType() {
            return "horizontal";
        }

        public boolean isEditor() {
            return false;
        }
    }
}
