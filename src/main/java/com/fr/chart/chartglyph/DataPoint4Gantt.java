/*
 * Gantt-chart data point that stores progress in the base value field and the plan bar in the base
 * drawImpl, and adds plan and real start and end numbers plus separate glyphs for progress, real
 * start and real end. draw paints the plan, progress, real start and real end glyphs in that
 * order, skipping null ones, and paints neither the base style nor the label. Hyperlink parameters
 * carry only the original category and series names. equals, clone and JSON output extend the base
 * versions with the added fields.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

import java.awt.Graphics;

/**
 * 甘特图的数据点
 */
public class DataPoint4Gantt extends DataPoint {
    private static final long serialVersionUID = 2416466710846248402L;
    
    /**全部表示*/
	public static final int ALL_VALUE   = 0;
	/**计划值*/
    public static final int PLAN_VALUE  = 1;
    /**实际开始*/
    public static final int REAL_START  = 2;
    /**实际结束*/
    public static final int REAL_END     = 3;
    /**进度*/
	public static final int PROGRESS     = 4;
    
	//计划开始
    private double planStart = -1.0;
    //计划结束
    private double planEnd = -1.0;
    //实际开始
    private double realStart = -1.0;
    //实际结束
	private double realEnd = -1.0;
	
	private Glyph realStartImpl;
    private Glyph realEndImpl;
    private Glyph progressImpl;
    
    public DataPoint4Gantt() {
        // Progress lives in the base value, so getValue, the VALUE condition column and the JSON
        // "value" key all report the progress.
        this.setProgress(-1.0);
    }

    public void setProgress(double progress){
        this.setValue(progress);
    }
    
    public double getProgress(){
        return this.getValue();
    }
    
    /**
     * 设置实际结束
     * @param realEnd 实际结束
     */
    public void setRealEnd(double realEnd) {
        this.realEnd = realEnd;
    }
    
    /**
     * 获取实际结束
     * @return 实际结束
     */
    public double getRealEnd() {
        return this.realEnd;
    }
    
    /**
     * 设置实际开始
     * @param realStart 实际开始
     */
    public void setRealStart(double realStart) {
        this.realStart = realStart;
    }
    
    /**
     * 获取实际开始
     * @return 实际开始
     */
    public double getRealStart() {
        return this.realStart;
    }
    
    /**
     * 设置计划结束
     * @param planEnd 计划结束
     */
    public void setPlanEnd(double planEnd) {
        this.planEnd = planEnd;
    }
    
    /**
     * 获取计划结束
     * @return 计划结束
     */
    public double getPlanEnd() {
        return this.planEnd;
    }
    
    /**
     * 设置计划开始
     * @param planStart 计划开始
     */
    public void setPlanStart(double planStart) {
        this.planStart = planStart;
    }
    
    /**
     * 获取计划开始
     * @return 计划开始
     */
    public double getPlanStart() {
        return this.planStart;
    }

    public void setProgressImpl(Glyph progressImpl) {
        this.progressImpl = progressImpl;
    }

    public Glyph getProgressImpl() {
        return progressImpl;
    }

    public void setRealEndImpl(Glyph realEndImpl) {
        this.realEndImpl = realEndImpl;
    }

    public Glyph getRealEndImpl() {
        return realEndImpl;
    }

    public void setRealStartImpl(Glyph realStartImpl) {
        this.realStartImpl = realStartImpl;
    }

    public Glyph getRealStartImpl() {
        return realStartImpl;
    }
    
    /**
     * 设置计划实现的Impl
     * @param impl 计划实现
     */
    public void setPlanImpl(Glyph impl){
        // The plan glyph is the base drawImpl, so the base setShape, getShape and image map area
        // all act on the plan bar.
        this.setDrawImpl(impl);
    }
    
    /**
     * 获取计划实现的Impl
     * @return Impl
     */
    public Glyph getPlanImpl(){
        return this.getDrawImpl();
    }
    
    /**
     * 获取该点的超链参数以及值
     *
     * @return 超链参数
     */
    @Override
    public NameSpace getParas4Hyperlink() {
        // Unlike the base version, no VALUE parameter is offered.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("CATEGORY", this.getCategoryOriginalName()),
                new Parameter("BR", "\n"),
                new Parameter("SERIES", this.getSeriesOriginalName())
        });
    }
    /**
     * 绘图
     */
    @Override
    public void draw(Graphics g, int zoomDes) {
        // 依次画计划值、进度、实际开始和实际结束
        if(getPlanImpl() != null){
            getPlanImpl().draw(g, zoomDes);
        }
        
        if(getProgressImpl() != null){
            getProgressImpl().draw(g, zoomDes);
        }

        if(getRealStartImpl() != null){
            getRealStartImpl().draw(g, zoomDes);
        }
        if(getRealEndImpl() != null){
            getRealEndImpl().draw(g, zoomDes);
        }     
    }

    public boolean equals(Object o) {
        // Progress and the plan glyph are compared through super.equals, as the base value and
        // drawImpl.
        return o instanceof DataPoint4Gantt
               && this.realStart == ((DataPoint4Gantt) o).realStart
               && this.planEnd == ((DataPoint4Gantt) o).planEnd
               && this.realEnd == ((DataPoint4Gantt) o).realEnd
               && this.planStart == ((DataPoint4Gantt) o).planStart
               && ComparatorUtils.equals(this.progressImpl, ((DataPoint4Gantt) o).progressImpl)
               && ComparatorUtils.equals(this.realEndImpl, ((DataPoint4Gantt) o).realEndImpl)
               && ComparatorUtils.equals(this.realStartImpl, ((DataPoint4Gantt) o).realStartImpl)
               && super.equals(o);
    }

    public Object clone() throws CloneNotSupportedException {
        // The base clone already copies the plan glyph and label; here the three extra glyphs are
        // deep-copied as well.
        DataPoint4Gantt dp = (DataPoint4Gantt) super.clone();
        if (this.progressImpl != null) {
            dp.progressImpl = (Glyph) this.progressImpl.clone();
        }
        if (this.realEndImpl != null) {
            dp.realEndImpl = (Glyph) this.realEndImpl.clone();
        }
        if (this.realStartImpl != null) {
            dp.realStartImpl = (Glyph) this.realStartImpl.clone();
        }
        return dp;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Progress reaches JSON through the base "value" key; none of the glyphs are written.
        JSONObject jo = super.toJSONObject();
        jo.put("planStart", this.planStart);
        jo.put("planEnd", this.planEnd);
        jo.put("realStart", this.realStart);
        jo.put("realEnd", this.realEnd);
        return jo;
    }

    public String getType() {
        return "DataPoint4Gantt";
    }
}
