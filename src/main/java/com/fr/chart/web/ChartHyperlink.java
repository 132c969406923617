/*
 * Base of the chart hyperlinks: each starts at a size of 500 by 270, names its chart command, says
 * whether it relates to another chart, and builds its query string from the link's parameters.
 */
package com.fr.chart.web;

import com.fr.js.Hyperlink;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * 图表超级链接基类
 */
public abstract class ChartHyperlink extends Hyperlink {

	private static final long serialVersionUID = -5103846568655199570L;

	public ChartHyperlink(){
        this.setWidth(500);
        this.setHeight(270);
    }
    
    public abstract String getChartOpCmd();
    
    /**
     * 是否模板关联
     * @return 如果是模板关联则返回true
     */
    public abstract boolean isRealeted();

    protected boolean isPost() {
        return false;
    }
    
    
	/**
	 * Each JSON key becomes one &key=value pair with the value's toString, e.g. {a:1,b:"x"} gives
	 * "&a=1&b=x"; with no parameters the result is "".
	 */
	protected String createParaPath(Repository repository) throws Exception{
		JSONObject jo = new JSONObject();
		this.putExtendParameters(repository, jo, true);
		this.para2JSON(jo, true);
        String para = "";
        for(Iterator ite = jo.keys(); ite.hasNext();){
            String key = (String)ite.next();
            para += "&" + key + "=" + jo.get(key).toString();
        }
		return para;
	}

    public boolean equals(Object obj) {
        return obj instanceof ChartHyperlink && super.equals(obj);
    }

}
