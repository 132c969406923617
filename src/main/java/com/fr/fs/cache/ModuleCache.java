/*
 * Static cache of modules keyed by id, filled from ModuleDAO and emptied when the environment
 * changes. initCacheTree loads only while the map is empty, so it must run before getChildren is
 * useful. getChildren collects matching modules under the map lock and sorts them after releasing
 * it.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Module;
import com.fr.fs.dao.ModuleDAO;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 管理模块的缓存: id到模块, 以及按父id的子模块. 模块很少变动, 初始化后一直用.
 */
public class ModuleCache {
	private static final Map MODULEMAP = new Hashtable();

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				MODULEMAP.clear();
			}
		});
	}

	private ModuleCache() {
	}

	public static void initCacheTree() throws Exception {
		synchronized (MODULEMAP) {
			// A non-empty map counts as loaded; if no modules are stored, the map stays empty and
			// each call queries the DAO again.
			if (MODULEMAP.size() != 0) {
				return;
			}
			List list = ModuleDAO.getInstance().findAll();
			for (int i = 0; list != null && i < list.size(); i++) {
				Module module = (Module) list.get(i);
				MODULEMAP.put(new Long(module.getId()), module);
			}
		}
	}

	/**
	 * 父模块为parentID的模块, 按id排序
	 */
	public static List getChildren(long parentID) {
		List list = new ArrayList();
		synchronized (MODULEMAP) {
			// Copies the values so filtering does not iterate the live map.
			Object[] modules = MODULEMAP.values().toArray();
			for (int i = 0; i < modules.length; i++) {
				if (((Module) modules[i]).getParentId() == parentID) {
					list.add(modules[i]);
				}
			}
		}
		// Sorts by id ascending, since Hashtable iteration order is arbitrary.
		java.util.Collections.sort(list, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				long l1 = ((Module) o1).getId();
				long l2 = ((Module) o2).getId();
				return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
			}
		});
		return list;
	}
}
