package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The formula functions users added, kept in functions.xml as FunctionDef elements.
 */
public class FunctionManager extends XMLFileManager {

	/**
	 * Made on first getInstance and dropped on each environment change, so the next call rereads
	 * functions.xml.
	 */
	private static FunctionManager functionManager = null;

	private List functionDefList = new ArrayList();

	static {
		// Registered once when the class loads; from then on every environment change drops the
		// cached manager.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				FunctionManager.envChanged();
			}
		});
	}

	public static synchronized FunctionManager getInstance() {
		if (functionManager == null) {
			functionManager = new FunctionManager();
			// A missing or unreadable file still leaves an empty manager cached, and it is not
			// reread until the environment changes.
			functionManager.readXMLFile();
		}
		return functionManager;
	}

	private static synchronized void envChanged() {
		functionManager = null;
	}

	/**
	 * Reads the settings sent by the designer into a new manager, puts it in place of the
	 * current one and writes it to the environment; a stream that does not read leaves the
	 * current one.
	 */
	public static synchronized void readInputStream(InputStream in) throws Exception {
		FunctionManager manager = new FunctionManager();
		XMLTools.readInputStreamXML(manager, in);
		// Swapped in only after the whole stream has been read, so a read that throws leaves the
		// old instance.
		functionManager = manager;
		// If this write throws, the new settings stay in use but are not saved.
		GeneralContext.getEnvProvider().writeResource(functionManager);
	}

	public String fileName() {
		return "functions.xml";
	}

	public int getFunctionDefCount() {
		return this.functionDefList.size();
	}

	public FunctionDef getFunctionDef(int index) {
		return (FunctionDef) this.functionDefList.get(index);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The root's attributes start a new read, so reading again does not add the
			// definitions twice.
			this.functionDefList.clear();
		} else if (reader.isChildNode() && "FunctionDef".equals(reader.getTagName())) {
			FunctionDef def = new FunctionDef();
			reader.readXMLObject(def);
			this.functionDefList.add(def);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FunctionManager");
		for (int i = 0; i < this.functionDefList.size(); i++) {
			writer.startTAG("FunctionDef");
			getFunctionDef(i).writeXML(writer);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		FunctionManager cloned = (FunctionManager) super.clone();
		// The copy gets its own list but shares the FunctionDef objects.
		cloned.functionDefList = new ArrayList(this.functionDefList);
		return cloned;
	}
}
