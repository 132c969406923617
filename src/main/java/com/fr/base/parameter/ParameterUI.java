package com.fr.base.parameter;

import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.awt.Dimension;

/**
 * 参数界面接口. 所有的参数界面必须实现该接口.
 *   
 */
public interface ParameterUI extends XMLable{
	/**
	 * Interface fields are implicitly public static final, like the explicitly marked constants
	 * below.
	 */
	String XML_TAG = "ParameterUI";
	/**
	 * Older tag name, kept so content stored under the previous name can still be recognized when
	 * reading.
	 */
	public static final String OLD_XML_TAG = "ParameterInterface"; //旧版本的标签，现为ParameterUI。
	/**
	 * Default design size, used together with DEFAULT_HEIGHT.
	 */
	public static final int DEFAULT_WIDTH = 1000;
	public static final int DEFAULT_HEIGHT = 80;
	
	/**
	 * 检查container.
	 */
	public void checkContainer();
	
	/**
	 * 创建一个空的ParameterUI.
	 * 
	 * @return ParameterUI
	 */
	public ParameterUI createDefault();
	
	/**
	 * 执行前台js,获取当前参数面板中的参数.
	 * @param repository
	 * @param jo
	 * @return
	 * @throws JSONException
	 */
	public JSONObject excutedFormJS(Repository repository, JSONObject jo) throws JSONException;

	/**
	 * 设置TableDataSource.
	 * 
	 * @param ds TableDataSource
	 */
	public void setTableDataSource(TableDataSource ds);
	
	/**
	 * 设置设计期间大小.
	 */
	public void setDesignSize(Dimension dimension);
	
	
	/**
	 * 把旧的parameters界面参数的值在7.0版本中赋值到新的界面中
	 * 
	 * @param parameters 界面
	 */
	public void setParamaterValueFor_7_0_Version(Parameter[] parameters);
	
	/**
	 * 是否使用默认大小.
	 * 
	 * @return
	 */
	public boolean isUseDefaultSize();
	
	public ParameterUI convert();
}
