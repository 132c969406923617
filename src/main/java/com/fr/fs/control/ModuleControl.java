/*
 * Lazily created singleton that answers module privilege checks by delegating to UserControl, with
 * one shortcut per fixed module id from FSConstants.MODULEID. It builds module trees as JSON from
 * ModuleCache. createTree recurses down through parent ids; with checking on, a module without
 * privilege is dropped together with its whole subtree.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Module;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 管理模块(平台管理, 用户管理, 日志…)与用户对它们的权限. 权限来自用户的角色, 系统管理员都有.
 */
public class ModuleControl {
	private static ModuleControl instance;

	public static ModuleControl getInstance() {
		if (instance == null) {
			instance = new ModuleControl();
		}
		return instance;
	}

	private ModuleControl() {
	}

	public boolean hasModulePrivilege(long userID, long moduleID) {
		// UserControl alone decides the answer; nothing else is checked here.
		return UserControl.getInstance().hasModulePrivilege(userID, moduleID);
	}

	/**
	 * 用户管理(用户, 部门, 职位, 角色)的权限
	 */
	public boolean hasCustomModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.USER);
	}

	public boolean hasReportManagerModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.REPORTMANAGER);
	}

	public boolean hasFSTitlePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.TITLE);
	}

	public boolean hasScheduleModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.SCHEDULE);
	}

	public boolean hasRegisterInfoModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.REGISTER);
	}

	public boolean hasProcessManagerModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.PROCESS);
	}

	public boolean hasSysExamModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.SYSEXAM);
	}

	public boolean hasServerSettingsModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.SERVERCONFIG);
	}

	public boolean hasMonitorModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.MONIT0R);
	}

	public boolean hasLogModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.LOG);
	}

	public boolean hasAccessInfoModulePrivilege(long userID) {
		return hasModulePrivilege(userID, FSConstants.MODULEID.VISITOR);
	}

	/**
	 * 全部模块的树, 分配角色权限时用
	 */
	public JSONArray getModuleRootInfo() throws Exception {
		ModuleCache.initCacheTree();
		// -1 is used as the parent id of the top level. The user id has no effect because checking
		// is off.
		return createTree(-1L, -1L, false);
	}

	/**
	 * 某模块下用户有权限的子模块的树
	 */
	public JSONArray getModuleNodeShowInfo(long parentID, long userID) throws Exception {
		ModuleCache.initCacheTree();
		// parentID itself is not checked; only its descendants are.
		return createTree(parentID, userID, true);
	}

	private JSONArray createTree(long parentID, long userID, boolean check) throws Exception {
		JSONArray ja = new JSONArray();
		List children = ModuleCache.getChildren(parentID);
		for (int i = 0; i < children.size(); i++) {
			Module module = (Module) children.get(i);
			// The children of a skipped module are never visited, even when the user has privilege
			// on them.
			if (check && !hasModulePrivilege(userID, module.getId())) {
				continue;
			}
			JSONObject jo = module.createJSONConfig();
			JSONArray sub = createTree(module.getId(), userID, check);
			// ChildNodes is set only when there are children, so a leaf has no such key.
			if (sub.length() > 0) {
				jo.put("ChildNodes", sub);
			}
			ja.put(jo);
		}
		return ja;
	}
}
