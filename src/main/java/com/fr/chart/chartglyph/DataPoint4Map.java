/*
 * Map-chart area point that adds layer navigation fields (hasNextTo, nameLayerTo, nameFrom,
 * layerIndex) and a MapAreaValue holding titled values. Hyperlink parameters expose the category
 * name and value under several keys. The hover tooltip is built from the area's titled values
 * instead of the series and category names. JSON output extends the base fields with these
 * additions.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

public class DataPoint4Map extends DataPoint{
    private static final long serialVersionUID = 7053559474060847835L;
    private boolean hasNextTo;
    private String nameLayerTo;
    //当前区域的名字.
    private String nameFrom;
    private int layerIndex;

    private MapAreaValue areaValue;

    public DataPoint4Map(){
        // Strings start as "" rather than null, so JSON output gets empty strings for unset names.
        super();
        hasNextTo = false;
        nameLayerTo = "";
        nameFrom = "";
        layerIndex = 0;

    }



    public String getType() {
        return "DataPoint4Map";
    }
    public void setHasNextTo(boolean hasNextTo) {
        this.hasNextTo = hasNextTo;
    }
    public boolean isHasNextTo(){
        return this.hasNextTo;
    }

    public void setLayerIndex(int layerIndex){
        this.layerIndex = layerIndex;
    }
    public int getLayerIndex() {
        return this.layerIndex;
    }

    public void setNameLayerTo(String nameLayerTo) {
        this.nameLayerTo = nameLayerTo;
    }
    public String getNameLayerTo(){
        return this.nameLayerTo;
    }
    public void setAreaValue(MapAreaValue areaValue){
        this.areaValue = areaValue;
    }
    public MapAreaValue getAreaValue(){
        return this.areaValue;
    }

    /**
     * 位置点的名字
     */
    public void setNameFrom(String nameFrom){
        this.nameFrom = nameFrom;
    }

    public String getNameFrom(){
        return this.nameFrom;
    }

    /**
     * 获得超链参数
     * @return     返回新的NameSpace
     */
    public NameSpace getParas4Hyperlink(){
        // Every name parameter (AREA_NAME, CATEGORY, SERIES) receives the category name, and both
        // AREA_VALUE and VALUE receive the value; the original names are not used.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                        new Parameter("AREA_NAME", this.getCategoryName()),
                        new Parameter("AREA_VALUE", new java.lang.Double(this.getValue())),
                        new Parameter("CATEGORY", this.getCategoryName()),
                        new Parameter("SERIES", this.getCategoryName()),
                        new Parameter("BR", "\n"),
                        new Parameter("VALUE", new java.lang.Double(this.getValue()))
                });
    }
    /**
     * 创建悬浮提示
     * @param contents   属性包
     * @return  悬浮提示
     */
    public String createHotTooltip(AttrContents contents) {
        // Without an area value the tooltip is "" and the stored tooltip is left unchanged.
        if (this.areaValue == null) {
            return "";
        }

        String seriesNumber = "";
        if (contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel())) {
            //获得用户定义的标签
            String seriesLabel = contents.getSeriesLabel();
            boolean containPercent = this.containsPara(seriesLabel, "${PERCENT}");
            // The first line is always the category name; a null name is appended by StringBuffer
            // as the text "null".
            seriesNumber = new StringBuffer().append(seriesNumber).append(this.getCategoryName()).append("\n").toString();
            MapTitleValue mapTitleValue;
            int itemCount = 0;
            // With ${VALUE}, entry 0 shows its formatted value; entry 1, when ${PERCENT} is also
            // present, is replaced by entry 0's title, the localized percent word and the percent.
            // For example, titled values GDP=100 and Pop=5 for area "East" give "East\nGDP :
            // 100\nGDP<percent word> : <percent>\n".
            if (containsPara(seriesLabel, "${VALUE}")) {
                if (!this.areaValue.isTitleValueNull()) {

                    itemCount = this.areaValue.titleValueSize();

                    for (int j = 0; j < itemCount; j++) {
                        mapTitleValue = this.areaValue.getTitleValue(j);
                        if (j == 0) {
                            seriesNumber = new StringBuffer().append(seriesNumber).append(mapTitleValue.getTitle())
                                    .append(" : ").append(this.getValueParaString(mapTitleValue.getValue(), contents)).toString();
                        } else if (j == 1 && containPercent) {
                            MapTitleValue tv = this.areaValue.getTitleValue(0);
                            seriesNumber = new StringBuffer().append(seriesNumber).append(tv.getTitle())
                                    .append(Inter.getLocText("StyleFormat-Percent")).append(" : ").append(this.getPercentParaString(contents)).toString();
                        } else {
                            // Later entries use the raw value, not getValueParaString formatting.
                            seriesNumber = new StringBuffer().append(seriesNumber).append(mapTitleValue.getTitle())
                                    .append(" : ").append(mapTitleValue.getValue()).toString();
                        }
                        seriesNumber = new StringBuffer().append(seriesNumber).append("\n").toString();
                    }
                }
            } else if (containsPara(seriesLabel, "${PERCENT}")) {
                // With only ${PERCENT}, entry 0 becomes the percent line and the remaining entries
                // show raw values; if the label has neither placeholder, only the category line
                // remains.
                if (!this.areaValue.isTitleValueNull()) {
                    itemCount = this.areaValue.titleValueSize();
                    for (int j = 0; j < itemCount; j++) {
                        mapTitleValue = this.areaValue.getTitleValue(j);
                        if (j == 0) {
                            seriesNumber = new StringBuffer().append(seriesNumber).append(mapTitleValue.getTitle())
                                    .append(Inter.getLocText("StyleFormat-Percent")).append(" : ").append(this.getPercentParaString(contents)).toString();
                        } else {
                            seriesNumber = new StringBuffer().append(seriesNumber).append(mapTitleValue.getTitle())
                                    .append(" : ").append(mapTitleValue.getValue()).toString();
                        }
                        seriesNumber = new StringBuffer().append(seriesNumber).append("\n").toString();
                    }
                }
            }
            this.setTooltip(seriesNumber);
        }
        return seriesNumber;
    }


   public JSONObject toJSONObject() throws JSONException{
       JSONObject jo = super.toJSONObject();
       jo.put("hasNextTo", hasNextTo);
       // Uses the getter, which in this class returns the field unchanged.
       jo.put("nameLayerTo", this.getNameLayerTo());
       jo.put("nameFrom", this.nameFrom);
       jo.put("layerIndex", layerIndex);
       if(this.areaValue != null) {
           jo.put("areaValue", this.areaValue.toJSONObject());
       }

       return jo;
    }
}
