package com.fr.file;

import com.fr.base.Env;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * Settings kept in one XML file under the environment's resources/: fileName() names it,
 * readXMLFile() reads it on first use, and Env.writeResource(manager) writes it back through
 * writeXML when a job saves.
 */
public abstract class XMLFileManager implements XMLable {

	/**
	 * The file name under resources/, such as "config.xml".
	 */
	public abstract String fileName();

	/**
	 * Reads the file of the current environment into this manager.
	 *
	 * @return false when there is no environment or no such file, or it cannot be read (what
	 * was read before the failure stays)
	 */
	public boolean readXMLFile() {
		Env env = GeneralContext.getEnvProvider();
		if (env == null) {
			return false;
		}
		try {
			// Null from readResource means there is no file; that case is not logged, unlike a
			// failed read.
			InputStream in = env.readResource(fileName());
			if (in == null) {
				return false;
			}
			XMLTools.readInputStreamXML(this, in);
			return true;
		} catch (Exception e) {
			// Every failure is logged and reported as false; nothing is rethrown to callers.
			FRLogger.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so subclasses copy their own lists, as FunctionManager does.
		return super.clone();
	}
}
