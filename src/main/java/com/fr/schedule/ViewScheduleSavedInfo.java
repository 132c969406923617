/*
 * Records which generated template file belongs to which parameter map, together with a stored
 * parameter array, and reads and writes all of it as XML. mapList and templateFileNameList are
 * parallel lists, where index i pairs a map with a file name. getExcelName, getWordName and
 * getPDFName pick a file by the request's parameters and the file extension. readXML appends maps
 * and file names independently, so the pairs stay aligned only when the XML lists them in matching
 * order, as writeXML does.
 */
package com.fr.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewScheduleSavedInfo implements Serializable, Cloneable,
		XMLWriter, XMLFileReader, XMLReadable {

	private static final long serialVersionUID = 1L;
	/**
	 * Entry i holds the parameter map for the file at index i of templateFileNameList.
	 */
	private List mapList = new ArrayList();
	private List templateFileNameList = new ArrayList();
	
	//存储的参数数组，注意不是map
	private Parameter[] fArrayParameters = null;
	
	public ViewScheduleSavedInfo() {

	}

	public Parameter[] getFArrayParameters() {
		return fArrayParameters;
	}

	public void setFArrayParameters(Parameter[] array) {
		fArrayParameters = array;
	}

	public void addMapTemplateFileName(Map map, String templateFileName) {
		// A null map or name rejects both, so the two lists never get out of step through this
		// method.
		if (map == null || templateFileName == null) {
			return;
		}
		mapList.add(map);
		templateFileNameList.add(templateFileName);
	}

	public boolean containTemplateFileName(String templateFileName) {
		return templateFileNameList.contains(templateFileName);
	}

	private String getFileName(Map map, String ext) {
		// An empty request map ignores parameters and returns the first file with the extension.
		if(map.size() < 1){
			return getSingleFileName(ext);
		}
		String[] mp=paraName(map);
		for (int i = 0, count = mapList.size(); i < count; i++) {
			Map tmpMap = (Map) mapList.get(i);
			boolean pass = true;
			
			int size = map.size();
			// A stored map passes when, for every requested key, its own value is either absent or
			// equal. So stored {a=1} matches request {a=1, b=2} but not {a=3}. The first passing
			// entry whose name ends with ext wins, and "" is returned when none does.
			for(int j=0;j<size;j++){
				Object tmpValue = tmpMap.get(mp[j]);
				if (tmpMap.get(mp[j]) != null
						&& !ComparatorUtils.equals(tmpValue, map.get(mp[j]))) {
					pass = false;
					break;
				}
			}
			if (pass
					&& ((String) templateFileNameList.get(i)).endsWith(ext)) {
				return (String) templateFileNameList.get(i);
			}
		}
		return "";
	}
	
	/**
	 * Copies the map's keys into an array in iteration order; a key that is not a String makes the
	 * cast throw ClassCastException.
	 */
	private String[] paraName(Map map){
		Set set=map.keySet();
		String []mp=new String[set.size()];
		Iterator it=set.iterator();
		int i=0;
		while(it.hasNext()){
			mp[i]=(String)it.next();
			i++;
		}
		return mp;
	}
	
	public String getSingleFileName(String ext) {
		// Returns the first file name ending with ext regardless of parameters, or "" when none
		// does.
		for(int i=0,len=templateFileNameList.size();i<len;i++){
			if(templateFileNameList.get(i).toString().endsWith(ext)){
				return templateFileNameList.get(i).toString();
			}
		}
		return "";
	}

	public String getExcelName(Map map) {
		return getFileName(map, ".xls");
	}

	public String getWordName(Map map) {
		return getFileName(map, ".doc");
	}

	public String getPDFName(Map map) {
		return getFileName(map, ".pdf");
	}

	/**
	 * 读取XML配置文件
	 * 
	 * @param reader
	 *            XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Map".equals(tagName)) {
				// The ListMap is appended to mapList before its entries are read, then filled
				// through the nested readers. A MapKV without a key attribute is skipped, and its
				// value comes from the "O" child element.
				final ListMap map = new ListMap();
				mapList.add(map);
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("MapKV".equals(tagName)) {
								final String keyObj = reader.getAttrAsString(
										"key", null);
								if (keyObj == null) {
									return;
								}
								
								reader.readXMLObject(new XMLReadable() {
									public void readXML(XMLableReader reader) {
										if(reader.isChildNode()){
											if ("O".equals(reader.getTagName())) {
												Object o2 = BaseXMLUtils
														.readObject(reader);
												((Map) map).put(keyObj, o2);
											}
										}
									}
								});
							}
						}
					}
				});
			} else if ("TemplateFileName".equals(tagName)) {
				String fileName;
				// Only non-null element values are added to the file-name list.
				if ((fileName = reader.getElementValue()) != null) {
					templateFileNameList.add(fileName);
				}
			}else if("Parameters".equals(tagName)){
				this.setFArrayParameters(BaseXMLUtils
						.readParameters(reader));
			}
		}
	}

	public Object readFileContent(XMLableReader reader) {
		// Fills a fresh instance rather than this one; errorHandler likewise supplies an empty
		// instance.
		ViewScheduleSavedInfo result = new ViewScheduleSavedInfo();
		reader.readXMLObject(result);
		return result;
	}

	public Object errorHandler() {
		return new ViewScheduleSavedInfo();
	}

	/**
	 * 输出XML配置文件
	 * 
	 * @param writer
	 *            XML输出流.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ViewScheduleSavedInfo");
		// Writes every map first, then every file name, then the parameters only when the array is
		// non-empty. Map keys are written as strings via Utils.objectToString.
		for (int i = 0, size = mapList.size(); i < size; i++) {
			Map map = (Map) mapList.get(i);
			writer.startTAG("Map");
			Iterator it=map.keySet().iterator();
			while(it.hasNext()){
				Object key=it.next();
				Object obj = map.get(key);
				writer.startTAG("MapKV").attr("key", Utils.objectToString(key));
				BaseXMLUtils.writeObject(writer, obj);
				writer.end();
			}
			writer.end();
		}
		for (int i = 0, size = templateFileNameList.size(); i < size; i++) {
			String fileName = (String) templateFileNameList.get(i);
			writer.startTAG("TemplateFileName").textNode(fileName).end();
		}
		if (!ArrayUtils.isEmpty(fArrayParameters)) {
			BaseXMLUtils.writeParameters(writer, fArrayParameters);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares both lists and the parameter array with the
		// original.
		return super.clone();
	}
	
}
