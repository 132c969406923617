/*
 * Holds the platform's module list as a lazily created singleton backed by the file platform.xml.
 * getInstance builds the instance and reads the file on first use. An environment change clears
 * the singleton through the static listener, so the next getInstance reads the file again. readXML
 * rebuilds the list from Module child tags, and writeXML writes them back under a ModuleManager
 * tag.
 */
package com.fr.web.platform.module;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModuleManager extends XMLFileManager implements Serializable, FCloneable{
	
	private static final String XML_TAG = "ModuleManager";
	
	
    static{
        GeneralContext.addEnvChangedListener(new EnvChangedListener(){
            public void envChanged(){
                ModuleManager.envChanged();
            }});
    }

	private static ModuleManager moduleManager = null;
	
	/**
	 * Synchronized together with envChanged, so a reset cannot interleave with creating and
	 * reading the instance.
	 */
	synchronized static public ModuleManager getInstance() {
		if (moduleManager == null) {
			moduleManager = new ModuleManager();
			moduleManager.readXMLFile();
		}
		return moduleManager;
	}
	
	private synchronized static void envChanged(){
		moduleManager = null;
	}
	
	private List moduleList;
	
	private ModuleManager(){
		super();
		moduleList = new ArrayList();
	}
	
	public String fileName(){
		return "platform.xml";
	}

	
	/**
	 * Returns null instead of throwing for an index outside 0 to count - 1.
	 */
	public Module getModule(int index){
		if(index >=0 && index<moduleList.size()){
			return (Module)moduleList.get(index);	
		}else{
			return null;
		}		
	}

	
	public void addModule(Module module){
		moduleList.add(module);
	}
	
	public int getModuleCount(){
		return moduleList.size();
	}

	public void clearModules(){
		moduleList.clear();
	}
	
	public void readXML(XMLableReader reader) {
		// Clearing on the root attribute event makes a repeated read replace the list rather than
		// append to it.
		if(reader.isAttr()){		
				clearModules();
	    }
		if(reader.isChildNode()){
			String tmpName = reader.getTagName();
			if (tmpName.equals(Module.XML_TAG)) {
				Module module = new Module();				
				reader.readXMLObject(module);
				this.addModule(module);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if(moduleList.size() > 0){
    		for(int i=0;i<moduleList.size();i++){
    			((Module)moduleList.get(i)).writeXML(writer);  			
    		}
    	}
		writer.end();		
	}	
	
	public Object clone() throws CloneNotSupportedException {
		return (ModuleManager)super.clone();
	}
}
