/*
 * Keeps a lazily built, class-wide map from system name to SystemOfProcesses. The map is loaded
 * from the database and given parameters from each system's file. Every public method is
 * synchronized on the class and goes through getSystems, which rebuilds the map after an
 * environment change has cleared it. Additions update the map and rewrite the system file; removal
 * also deletes the database row and the file.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.pdl.io.SystemIOUtils;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.EnvChangedListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 流程系统的缓存: 库里记下系统与它的流程, 系统文件(SystemIOUtils)记下参数.
 */
public class SystemCache {

	/**
	 * Null means not loaded yet; clear sets it back to null when the environment changes.
	 */
	private static Map systems = null;

	static {
		// Registered once when the class loads, so switching environment drops cached systems and
		// the next call reloads them.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				clear();
			}
		});
	}

	private static synchronized void clear() {
		systems = null;
	}

	private static synchronized Map getSystems() {
		if (systems == null) {
			systems = new HashMap();
			List list = SystemOfProcesses.getDaoAccess().findAll();
			for (int i = 0, size = list.size(); i < size; i++) {
				SystemOfProcesses sys = (SystemOfProcesses) list.get(i);
				try {
					// When the file cannot be read, the failure is logged at INFO and the system
					// is still cached with its database values.
					sys.setParameters(SystemIOUtils.readSystem(sys.getSystemName()).getParameters());
				} catch (Exception e) {
					// no system file yet: the system has no parameters
					FRContext.getLogger().log(Level.INFO, e.getMessage());
				}
				systems.put(sys.getSystemName(), sys);
			}
		}
		return systems;
	}

	/**
	 * 包含该流程的系统名, 没有时为null.
	 */
	public static synchronized String getSystemNameOfProcess(String processName) {
		// Linear scan over all systems. If a process name is listed in more than one system,
		// whichever the HashMap yields first wins.
		Iterator it = getSystems().values().iterator();
		while (it.hasNext()) {
			SystemOfProcesses sys = (SystemOfProcesses) it.next();
			if (sys.hasProcess(processName)) {
				return sys.getSystemName();
			}
		}
		return null;
	}

	/**
	 * 包含该流程的系统名; 没有时以流程名为新系统的名字.
	 */
	public static synchronized String getOrCreateSystemName(String processName) {
		String name = getSystemNameOfProcess(processName);
		return name == null ? processName : name;
	}

	public static synchronized SystemOfProcesses getSystem(String systemName) {
		return systemName == null ? null : (SystemOfProcesses) getSystems().get(systemName);
	}

	/**
	 * 缓存并写出系统文件.
	 */
	public static synchronized void addSystemOfProcesses(SystemOfProcesses system) {
		// The map entry is replaced before writing, so the cache holds the system even if the file
		// write fails and is only logged. The database row is not touched here.
		getSystems().put(system.getSystemName(), system);
		try {
			SystemIOUtils.writeSystem(system);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 从缓存, 库与系统文件中删除系统.
	 */
	public static synchronized void removeSystem(String systemName) {
		// Removed from the map first. sys.remove deletes the database row only when the system was
		// cached and has an id, and the file deletion is attempted either way.
		SystemOfProcesses sys = (SystemOfProcesses) getSystems().remove(systemName);
		if (sys != null) {
			sys.remove();
		}
		try {
			SystemIOUtils.removeSystemFile(systemName);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
