/*
 * Keeps the named SAP transfer settings in one lazily created, process-wide instance backed by the
 * saptransfer.xml file. getInstance builds the instance and reads the file on first use. An
 * environment change drops the instance so the next call reads the file again. readInputStream
 * swaps in an instance loaded from a stream and writes it out through the current environment.
 * Callers read copies via getSAPTransfer and store changes with putSAPTransfer; the XML is a
 * SAPTransferManager root with one SAPTransferElement per name, each wrapping an SAPTRANSFER
 * element.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

public class SAPTransferManager extends XMLFileManager implements XMLable {

	/**
	 * Null until getInstance runs, and again after envChanged clears it.
	 */
	private static SAPTransferManager manager = null;

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				SAPTransferManager.envChanged();
			}
		});
	} 

	// 返回SAPTransferManager管理器
	public static SAPTransferManager getInstance() {
		if (manager == null) {
			manager = new SAPTransferManager();
			// readXMLFile comes from XMLFileManager and reads the file named by fileName into this
			// instance.
			manager.readXMLFile();
		}
		return manager;
	}
	
	public static synchronized void readInputStream(InputStream ins) throws Exception {
		 // The new instance is fully read before it replaces manager, so this path never publishes
		 // a half-read instance. The result is then written back as a resource.
		 SAPTransferManager instance = new SAPTransferManager();
		 XMLTools.readInputStreamXML(instance, ins);
		 SAPTransferManager.manager = instance;
		 FRContext.getCurrentEnv().writeResource(SAPTransferManager.manager);
	}

	private static synchronized void envChanged() {
		manager = null;
	}
	
	public static final String XML_TAG = "SAPTransferManager";
	
	/**
	 * 有序保存,key是名字,value是对应的SAP映射.
	 */
	private ListMap transferMap = new ListMap();

	private SAPTransferManager() {
		
	}

	/**
	 * fileName
	 * 
	 * @return String
	 */
	public String fileName() {
		return "saptransfer.xml";
	}
	
	/**
	 * 返回sap映射名称的迭代器
	 * 
	 * @return sap映射名称的迭代器
	 */
	public Iterator getSAPTransferNameIterator() {
		return this.transferMap.keySet().iterator();
	}
	
	/**
	 * 获取指定的sap映射,这个方法内部使用
	 * 
	 * @return 存储的name对应的sap映射,不存在则返回null.
	 */
	private SAPTransfer getStoredSAPTransfer(String name) {
		return (SAPTransfer)this.transferMap.get(name);
	}
	
	/**
	 * 获取指定的sap映射
	 * 
	 * @return 如果存在name对应的sap映射,则返回其clone值,否则返回null.
	 */
	public SAPTransfer getSAPTransfer(String name) {
		// Returns a clone so callers can edit without touching the stored entry. That clone still
		// shares its column config objects with the stored one.
		SAPTransfer cp = this.getStoredSAPTransfer(name); 
		try {
			return cp == null ? null : (SAPTransfer)cp.clone();
		} catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * put进去的最好使用new创建.
	 */
	public void putSAPTransfer(String name, SAPTransfer sapTransfer) {
		if (sapTransfer == null) {
			transferMap.remove(name);
		}
		transferMap.put(name, sapTransfer);
	}
	
	/**
	 * 重命名sap映射,如果存在newName,则不重命名
	 * 
	 * @param oldName 老名字
	 * @param newName 新名字
	 * 
	 * @return 是否改成功
	 */
	public boolean renameSAPTransfer(String oldName, String newName) {
		if (!transferMap.containsKey(oldName) || transferMap.containsKey(newName)) {
			return false;
		}
		// The value is put under newName at the index oldName holds.
		int index = transferMap.indexOf(oldName);
		transferMap.put(index, newName, transferMap.get(oldName));
		return true;
	}
	
	/**
	 * 移除指定的sap映射
	 * @param name 指定的sap映射名
	 */
	public void removeWidgetConfig(String name) {
		transferMap.remove(name);
	}
	
	/**
	 * 清空
	 */
	public void clearAllSAPTransfer() {
		transferMap.clear();
	}

	/**
     * 读取存储的数据。
     * @param reader XML读取对象
     */
    public void readXML(XMLableReader reader) {
        if(reader.isAttr()){
            // The attribute pass of the root clears the map, so a re-read does not keep stale
            // names.
            this.clearAllSAPTransfer();
        }
        if (reader.isChildNode() && "SAPTransferElement".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name",null);
            // An element with no name attribute is skipped entirely.
            if(name == null){
                return;
            }

            reader.readXMLObject(new XMLReadable() {
                //读取xmlTag对应的SAPTransfer.
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && reader.getTagName().equals(SAPTransfer.XML_TAG)) {
                    	SAPTransfer st = new SAPTransfer();
                        reader.readXMLObject(st);
                        putSAPTransfer(name, st);
                    }
                }
            });

        }
    }

	@Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        Iterator sapTransferNameIter = getSAPTransferNameIterator();
        while (sapTransferNameIter.hasNext()) {
            String name = (String)sapTransferNameIter.next();
            SAPTransfer st = this.getStoredSAPTransfer(name);
            // Entries whose stored value is null are left out of the file.
            if (st == null) {
                continue;
            }

            writer.startTAG("SAPTransferElement");
            if (name != null) {
                writer.attr("name", name);
            }
            st.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

	/**
	 * Clone
	 * 
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// Uses only the parent's clone; transferMap is not copied here.
		return super.clone();
	}

}
