/*
 * Serves as the base for template files saved as XML. export wraps the subclass's mainContent in
 * the element named by openTag, then appends a DesignerVersion child element and a PreviewType
 * child element before closing it. readExtra reads those attributes back from a child node. When
 * the stored designer version compares greater than the constant written on export, it logs a
 * warning; it also stores the preview type. Subclasses supply openTag, mainContent and readStream,
 * and because readExtra is protected, subclass reading code decides when it runs.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

public abstract class IOFile extends AbstractTableDataSource {

	private String designerVersion = null;//模板xml中保存的设计器版本

	//预览类型记录
	private int previewType;


	/**
	 * The three preview type values; previewType starts at 0, the same as DEFAULT_PREVIEW_TYPE.
	 */
	public static final int DEFAULT_PREVIEW_TYPE = 0;//默认预览类型
	public static final int WRITE_PREVIEW_TYPE = 1;//填报预览类型
	public static final int ANA_PREVIEW_TYPE = 2;//分析预览类型

	public IOFile() {
	}

	public abstract void readStream(InputStream in) throws Exception;

	public boolean export(OutputStream out) throws Exception {

		ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
		bytearray.writeTo(out);
		XMLPrintWriter xml = XMLPrintWriter.create(out);
		xml.startTAG(this.openTag());
		mainContent(xml);
		//designerVersion以及previewType这两个属性写在主内容之后
		writeExtra(xml);
		// This end closes the root tag opened with openTag, after writeExtra, so the two extra
		// elements are nested inside the root.
		xml.end();

		xml.flush();
		xml.close();
		bytearray.flush();
		bytearray.close();
		return true;
	}//保存至了用户提供的输出流out中

	protected abstract String openTag();

	protected abstract void mainContent(XMLPrintWriter tools);

	protected void readExtra(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String ver = reader.getAttrAsString("DesignerVersion", null) ;//读取设计器版本号
		if (ver != null){
			this.designerVersion = ver;
			if(isHigherThanCurrent(this.designerVersion)){
				FRContext.getLogger().log(Level.WARNING, "您当前打开的模板文件是由更高版本的设计器制作的，继续打开会有出错或者丢失原有模板属性的风险。  "
						+ "请确保您设计的模板的设计器版本低于部署的服务器版本。");
			}
		}
		// Read whether or not DesignerVersion was present; a missing attribute gives 0, which is
		// DEFAULT_PREVIEW_TYPE.
		previewType = reader.getAttrAsInt("PreviewType", 0);
	}//读取IOFile附加的属性 like 设计器版本号

	public String getXMLDesignerVersion(){
		return designerVersion ;
	}//返回设计器版本信息
  
	 /**
	  * Null or blank input returns false; otherwise the result is true only when ComparatorUtils
	  * orders ver after the constant that writeExtra saves.
	  */
	 protected boolean isHigherThanCurrent(String ver) {
		if(StringUtils.isBlank(ver)){
			return false;
		}
		if(ComparatorUtils.compare(ver, "HAE") > 0){
			return true;
		}
		return false;
	}//输入的数据比当前版本高即版本号更大则返回true


	/**
	 * Writes the constant rather than the designerVersion that was read, so a file that is read
	 * and exported again records this constant.
	 */
	private void writeExtra(XMLPrintWriter writer) {
		//写入设计器版本号和预览类型
		writer.startTAG("DesignerVersion").attr("DesignerVersion","HAE") ;
		writer.end();

		writer.startTAG("PreviewType").attr("PreviewType",previewType);
		writer.end();
	}//存入了IOFile附加的属性 如 设计器版本号

	/**
	 * 模板的预览类型.
	 * @return 模板的预览类型
	 */
	public int getPreviewType() {
		return previewType;
	}

	/**
	 * 设置模板的预览类型.
	 * @param previewType 模板的预览类型
	 */
	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}
}
