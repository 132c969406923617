/*
 * Base for hyperlink actions that carry a target frame and an optional new-window size.
 * features4NewWindow builds the size string for a new window. para2JSON writes the hyperlink's own
 * parameters. putExtendParameters passes on the current request's report parameters that the
 * hyperlink does not itself set. A post flag selects the encoded form in both. The frame and size
 * round-trip through TargetFrame and Features elements, and equals compares them on top of the
 * base class.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 超链接的基类, 支持超链接window.open需要的参数(目标窗口, 窗口打开时的大小设定等).
 *
 */
public abstract class Hyperlink extends AbstractJavaScript{
	public static final String BLANK_FRAME = "_blank";
	// 参数名长度超过该值的扩展参数不传递
	private static final int MAX_PARA_LENGTH = 20;
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private String targetFrame = BLANK_FRAME; //目标窗口
	private int width = 0; //目标窗口的宽
	private int height = 0; //目标窗口的高
	
	/**
	 * Only positive sizes are emitted, each with a trailing comma: width 300 and height 200 give
	 * "width=300,height=200,", and both zero give "".
	 */
	public String features4NewWindow() {
		StringBuffer buffer = new StringBuffer();
		if(width > 0) {
			buffer.append(WIDTH).append('=').append(width).append(','); 
		}
		
		if(height > 0) {
			buffer.append(HEIGHT).append('=').append(height).append(','); 
		}
		
		return buffer.toString();
	}

	/**
	 * 添加扩展的参数，参数从当前的请求中获得
	 * @param repo 上下文环境
	 * @param js
	 * @param isPost 是否提交
	 * @throws com.fr.json.JSONException
	 */
	public void putExtendParameters(Repository repo, JSONObject js, boolean isPost) throws JSONException {
		Map paraMap = repo.getReportParameterMap();
		
		// Session filter parameter names are removed from the map the repository returns before
		// anything is copied.
		String[] filterPara =  BaseSessionFilterParameterManager.getFilterParameters();
		for(int i = 0; i < filterPara.length; i++){
			if(paraMap != null && paraMap.containsKey(filterPara[i])){
				paraMap.remove(filterPara[i]);
			}
		}
		
        ParameterProvider[] params = getParameters();

		// paraMap may be null when the repository holds no report parameters.
		if (paraMap != null) {
			Iterator it = paraMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String _name = ((String) entry.getKey());

                // Request parameters whose name is longer than 20 characters are never passed on.
                if(_name.length() > MAX_PARA_LENGTH){
                    continue;
                }

                String _value = "";

                // A hyperlink parameter with the same name, ignoring case, and a non-null value
                // overrides the request value; with several matches the last one wins.
                for (int i = 0; i < params.length; i++) {

                    if (_name.equalsIgnoreCase(params[i].getName()) && params[i].getValue() != null) {
                        _value = params[i].getValue().toString();
                    }
                }

				// The request value is copied only when no override has non-empty text, so a
				// hyperlink parameter whose value is "" still lets the request value through. In
				// post mode the name and the String.valueOf text of the value are CJK-encoded;
				// otherwise the raw value is put.
				if (StringUtils.isEmpty(_value)) {
					Object value = entry.getValue();
					js.put(isPost ? CodeUtils.cjkEncode(_name) : _name, isPost ? CodeUtils.cjkEncode(String.valueOf(value)) : value);
				}
			}
		}
	}

	public Hyperlink() {		
	}

	/**
	 * 目标窗口
	 * @return 目标窗口
	 */
	public String getTargetFrame() {
		return targetFrame;
	}

	/**
	 * 设置目标窗口
	 * @param targetFrame 目标窗口
	 */
	public void setTargetFrame(String targetFrame) {
        // Localized labels and the literal "_self", "_dialog" and "_blank" are turned into the
        // literal names; any other string, such as a named frame, is kept as given.
        if (ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-Self_Window")) || ComparatorUtils.equals(targetFrame, "_self")) {
			this.targetFrame = "_self";
        } else if(ComparatorUtils.equals(targetFrame, Inter.getLocText("Dialog")) || ComparatorUtils.equals(targetFrame, "_dialog")) {
			this.targetFrame = "_dialog";
        } else if(ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-New_Window")) || ComparatorUtils.equals(targetFrame, BLANK_FRAME)) {
			this.targetFrame = BLANK_FRAME;
		} else {
			this.targetFrame = targetFrame;
		}
	}

	/**
	 * 目标窗口的宽
	 * @return 目标窗口的宽
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置目标窗口的宽
	 * @param width 目标窗口的宽
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 目标窗口的高
	 * @return 目标窗口的高
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 设置目标窗口的高
	 * @param height 目标窗口的高
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void readXML(XMLableReader reader){
	    super.readXML(reader);

		if (reader.isChildNode()) {
			if(ComparatorUtils.equals(reader.getTagName(), "TargetFrame")){
				String value = null;

				if(StringUtils.isNotBlank(value = reader.getElementValue())){
					setTargetFrame(value);
				}			
			}else if(ComparatorUtils.equals(reader.getTagName(), "Features")){
				String value = null;
				// Width and height attributes are read first, then element text such as
				// "width=300,height=200" overrides them. Names match ignoring case, and pieces
				// that do not split into exactly one name and one value are skipped.
				setWidth(reader.getAttrAsInt(WIDTH, 0));
				setHeight(reader.getAttrAsInt(HEIGHT, 0));

				if(StringUtils.isNotBlank(value = reader.getElementValue())){
					//width=... height=... 
					String[] nodeArray = value.split(",");
					
					for(int i = 0; i < nodeArray.length; i++) {
						String attrArray[] = nodeArray[i].split("=");
						
						if(attrArray.length == 2) {
							String attr = attrArray[0], numStr = attrArray[1];
							
							if(WIDTH.equalsIgnoreCase(attr)) {
								setWidth(Utils.string2Number(numStr).intValue());
							} else if(HEIGHT.equalsIgnoreCase(attr)) {
								setHeight(Utils.string2Number(numStr).intValue());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 超链接参数的json
	 * @param js 传入的json对象
	 * @param isPost 是否提交
	 * @throws Exception
	 */
	protected void para2JSON(JSONObject js, boolean isPost) throws Exception {
		// For each parameter, a Formula is replaced by its result and a Date is formatted with the
		// default date-time format. A Double goes through Utils.doubleToString, and any other
		// value becomes its text with each "%" replaced. A null value becomes "".
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				ParameterProvider para = parameters[i];
				Object obj = para.getValue();
				String value = "";
				
				if (obj != null) {
				    if (obj == null) {
				        continue;
				    }
					
					if (obj instanceof Formula) {
						obj = ((Formula) obj).getResult();
					}
					
					if (obj instanceof Date) {
						value = FRContext.getDefaultValues().getDateTimeFormat()
								.format((Date) obj);
					} else if (obj instanceof Double) {
						value = Utils.doubleToString(((Double) obj).doubleValue());
					} else {
						value = obj.toString().replaceAll("%", isPost? "%2525" : "%252525");
					}
				}
				String key = para.getName();
				// In post mode the key is upper-cased and both key and value are CJK-encoded, so a
				// name "id" becomes key "ID". Otherwise an FArray result is put as the array
				// itself and every other value as the text built above.
				if(isPost){
					js.put(CodeUtils.cjkEncode(key.toUpperCase()), CodeUtils.cjkEncode(value));
				}else{
					js.put(para.getName(), obj instanceof FArray ? obj : value);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer){
	    super.writeXML(writer);
		if (StringUtils.isNotBlank(getTargetFrame())) {
			writer.startTAG("TargetFrame").textNode(getTargetFrame()).end();
		}
		// Features is always written; with no positive size it carries no attributes and reads
		// back as 0 by 0.
		writer.startTAG("Features");
		if(width > 0) {
			writer.attr(WIDTH, width);
		}
		
		if(height > 0) {
			writer.attr(HEIGHT, height);
		}
		
		writer.end();
	}
	
	/**
	 * 是否post提交参数, 默认否
	 * @return
	 */
	protected boolean isPost() {
		return false;
	}
	
	 //判断是否相等
	public boolean equals(Object obj){
		return obj instanceof Hyperlink 
				&& super.equals(obj) 
				&& this.height == ((Hyperlink) obj).height
				&& this.width == ((Hyperlink) obj).width
				&& ComparatorUtils.equals(this.targetFrame, ((Hyperlink) obj).targetFrame);
	}
}
