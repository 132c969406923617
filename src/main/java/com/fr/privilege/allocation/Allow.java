/*
 * Works out whether a role may reach a template path for one kind of access by matching the path
 * against that role's Allocation entries of the same kind. The allocation is either passed in or
 * looked up by role name, and the lookup only happens when PrivilegeManager's filter is an
 * AuthorityControlFilter that knows the role. Without an allocation, every answer is 0.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 * 某个角色对模板路径的权限状态: 0没有, 1有(路径本身或它的上级分配给了角色), 2部分有(下级有分配的)
 */
public class Allow {
	private Allocation allocation;

	/**
	 * 没有角色: 都是0
	 */
	public Allow() {
	}

	/**
	 * 角色在当前角色权限控制中的分配
	 */
	public Allow(String authorityName) {
		PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
		if (filter instanceof AuthorityControlFilter) {
			AuthorityAllocation aa = ((AuthorityControlFilter) filter).getAuthorityAllocation(authorityName);
			if (aa != null) {
				this.allocation = aa.getAllocation();
			}
		}
	}

	public Allow(Allocation allocation) {
		this.allocation = allocation;
	}

	public int allowView(String path) {
		return state(0, path);
	}

	public int allowWrite(String path) {
		return state(1, path);
	}

	public int allowDesign(String path) {
		return state(2, path);
	}

	public int allowForm(String path) {
		return state(3, path);
	}

	private int state(int kind, String path) {
		if (allocation == null || path == null) {
			return 0;
		}
		String p = StringUtils.perfectStart(path, "/");
		List frags = allocation.getFrags(kind);
		int state = 0;
		for (int i = 0; i < frags.size(); i++) {
			String allowed = ((FileFrag) frags.get(i)).getPath();
			if (allowed == null) {
				continue;
			}
			allowed = StringUtils.perfectStart(allowed, "/");
			// An entry equal to the path, or one that is a prefix of the path after perfectEnd
			// with "/", returns 1 at once, so it outranks any 2 found earlier in the list.
			if (p.equals(allowed) || p.startsWith(StringUtils.perfectEnd(allowed, "/"))) {
				return 1;
			}
			if (allowed.startsWith(StringUtils.perfectEnd(p, "/"))) {
				state = 2;
			}
		}
		return state;
	}
}
