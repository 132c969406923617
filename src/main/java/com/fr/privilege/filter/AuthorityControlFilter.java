/*
 * Decides whether a logged-in user may view, fill in a form for, or write a requested report by
 * matching its path against paths granted to the user's authorities. Allocations are kept in a map
 * keyed by authority name, filled by addAuthorityAllocation or readXML and written out by
 * writeXML. filter gathers the session login, the reportlet parameter and an access type from op,
 * and passes them to access.
 */
package com.fr.privilege.filter;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限控制 用户对应角色，角色对应权，在权限中指定可以编辑的报表目录，或者报表名字
 * 
 */
public class AuthorityControlFilter extends BasePrivilegeFilter {

	/*
	 * 权限和权限分配信息（即报表授权）的映射关系列表
	 */
	protected Map authorityAllocationMap;

	/*
	 * 构造函数
	 */
	public AuthorityControlFilter() {
		// 初始化列表
		authorityAllocationMap = new HashMap();
	}

	/**
	 * 添加权限分配
	 * 
	 * @param authorityAllocation
	 *            权限分配
	 */
	public void addAuthorityAllocation(AuthorityAllocation authorityAllocation) {
		if (authorityAllocation == null || authorityAllocation.getAuthority() == null
				|| authorityAllocation.getAuthority().getName() == null) {
			return;
		}
		// Keyed by authority name, so adding a second allocation whose authority has the same name
		// replaces the first.
		authorityAllocationMap.put((authorityAllocation.getAuthority().getName()), authorityAllocation);
	}

	/**
	 * 根据权限名称获取权限分配
	 * 
	 * @param authorityName
	 *            权限名称
	 * @return 权限分配
	 */
	public AuthorityAllocation getAuthorityAllocation(String authorityName) {
		return (AuthorityAllocation) authorityAllocationMap.get(authorityName);
	}

	/**
	 * 清空权限分配映射列表
	 */
	public void clearAuthorityAllocation() {
		authorityAllocationMap.clear();
	}

	/**
	 * 权限分配映射列表的遍历对象
	 * 
	 * @return 以Map.Entry的形式获取遍历列表的对象
	 */
	public Iterator authorityAllocationIterator() {
		return authorityAllocationMap.entrySet().iterator();
	}

	/**
	 * 权限过滤器 判断是否有权限访问请求的报表或目录
	 * 
	 * @param req
	 *            一个HTTP请求
	 * @return 权表投票结果
	 */
	public PrivilegeVote filter(HttpServletRequest req) {
		Authentication authentication = AuthenticationFactory
				.exAuth4CommonAccess(req);
		String resourceName = WebUtils.getHTTPRequestParameter(req,
				"reportlet");
		int checkType = createCheckType(req);

		return this.access(authentication, resourceName, checkType);

	}

	/**
	 * 根据op参数得到授权类别 0代表view 1代表Form 2代表Edit
	 * 
	 * @param req
	 *            一个HTTP请求
	 * @return 授权类别
	 */
	public static int createCheckType(HttpServletRequest req) {
		String op = null;
		try {
			op = WebUtils.getHTTPRequestParameter(req, "op");
		} catch (Exception e) {
			// ignore
		}

		int checkType = 0;

		// The comparison ignores case. A missing op, one that failed to read, or any value other
		// than write or form gives 0, the view check.
		if ("write".equalsIgnoreCase(op)) {
			checkType = 2;
		} else if ("form".equalsIgnoreCase(op)) {
			checkType = 1;
		}
		return checkType;
	}

	/**
	 * 访问资源评定，给出投票结果。
	 * 
	 * @param authentication
	 *            给定组权限
	 * @param resourceName
	 *            需要访问的资源
	 * @param checkType
	 *            授权编辑类别 0代表view 1代表Form 2代表Edit
	 * @return 要求访问的资源在给定的组权限资源中时返回SUCCESS
	 */
	public PrivilegeVote access(Authentication authentication,
			String resourceName, int checkType) {

		// Checks run in a fixed order. A missing or unauthenticated login gives MP_AUTH_ERROR
		// before roles are looked at. An empty authority list gives MP_ROLE_ERROR even for a root
		// user, since the root shortcut comes after it.
		if (authentication == null || authentication.isAuthenticated() == false) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;// not logon
		}

		Authority[] authorities = authentication.getAuthorities();// 获取认证信息

		// 授权不允许为null 角色短缺
		if (authorities == null || authorities.length == 0) {
			return PrivilegeVoteImpls.MP_ROLE_ERROR;
		}

		if (authentication.isRoot()) { // 超级用户
			return PrivilegeVoteImpls.SUCCESS;
		}
		resourceName = StringUtils.perfectStart(resourceName, "/"); // 在资源名称前加上斜线，为了parentPath的正确匹配
		// Normalising before matching means a name such as /a/../b/./c.cpt is compared as
		// /b/c.cpt. A name that climbs above the root becomes null and so matches no allowed path.
		resourceName = normalizePath(resourceName);

		AuthorityAllocation authorityAllocation;
		Allocation allocation;

		// The first allocated path that the resource falls under, for any authority, grants
		// access. Authorities with no allocation are skipped, and a checkType outside 0 to 2 never
		// matches, ending in MP_ROLE_ERROR.
		for (int i = 0; i < authorities.length; i++) {
			authorityAllocation = getAuthorityAllocation(authorities[i]
					.getName());
			if (authorityAllocation == null
					|| authorityAllocation.getAllocation() == null) {
				continue;
			}

			allocation = authorityAllocation.getAllocation();
			switch (checkType) {
            // 查看分配的反馈结果
            case 0:
                for (int j = 0; j < allocation.getViewCount(); j++) {
                    if (isUnderPath(resourceName, allocation.getView(j).getPath())) {
                        return PrivilegeVoteImpls.SUCCESS;// 根据路径判断能否进行view的操作
                    }
                }
                break;
            // Form分配的反馈结果
            case 1:
                for (int j = 0; j < allocation.getFormCount(); j++) {
                    if (isUnderPath(resourceName, allocation.getForm(j).getPath())) {
                        return PrivilegeVoteImpls.SUCCESS;// 根据路径判断能否查看Form表单
                    }
                }
                break;
            // 编辑分配的反馈结果
            case 2:
                for (int j = 0; j < allocation.getWriteCount(); j++) {
                    if (isUnderPath(resourceName, allocation.getWrite(j).getPath())) {
                        return PrivilegeVoteImpls.SUCCESS;// 根据路径判断能否编辑
                    }
                }
                break;
            default:
            		break;
			}
		}
		return PrivilegeVoteImpls.MP_ROLE_ERROR;
	}

	/**
	 * Turns backslashes into slashes, drops empty and . segments, and lets .. remove the previous
	 * segment. Example: /a/../b/./c.cpt splits into empty, a, .., b, ., c.cpt; a is added then
	 * removed, giving /b/c.cpt. A .. with nothing left to remove returns null, and a path with no
	 * segments left becomes /.
	 */
	private static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String[] parts = path.replace('\\', '/').split("/");
		List segments = new ArrayList();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0 || ".".equals(parts[i])) {
				continue;
			}
			if ("..".equals(parts[i])) {
				if (segments.isEmpty()) {
					return null;
				}
				segments.remove(segments.size() - 1);
			} else {
				segments.add(parts[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segments.size(); i++) {
			sb.append('/').append(segments.get(i));
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	/**
	 * Requires a prefix match that ends at a segment boundary. With allowed path /demo, both /demo
	 * and /demo/a.cpt match, but /demo2.cpt does not, because the character after the prefix is 2
	 * rather than a slash. An allowed path ending in a slash matches anything it prefixes. The
	 * allowed path is used as stored, not normalised.
	 */
	private static boolean isUnderPath(String resourceName, String allowedPath) {
		if (resourceName == null || allowedPath == null || !resourceName.startsWith(allowedPath)) {
			return false;
		}
		return resourceName.length() == allowedPath.length() || allowedPath.endsWith("/")
				|| resourceName.charAt(allowedPath.length()) == '/';
	}

	/**
	 * 获取ID的标签
	 * 
	 * @return 返回权限过滤器的ID
	 */
	public int getID() {
		// Distinguishes this filter type: the base filter returns 0 and the digital-sign filter 2.
		return 1;
	}

	/**
	 * 读取xml，读取属性时先清空映射列表，读到AuthorityAllocation子节点时添加权限分配关系
	 * 
	 * @param reader
	 *            XMLableReader对象
	 * 
	 */
	public void readXML(XMLableReader reader) {
		// Clearing on the attribute pass means reading replaces earlier allocations rather than
		// merging with them.
		if (reader.isAttr()) { // 读取属性时先清空原有的映射
			this.authorityAllocationMap.clear();
		}
		if (reader.isChildNode()
				&& "AuthorityAllocation".equals(reader.getTagName())) {
			AuthorityAllocation aa = new AuthorityAllocation();
			reader.readXMLObject(aa);
			this.addAuthorityAllocation(aa);
		}
	}

	/**
	 * 写入xml,将每个权限分配写入XML
	 * 
	 * @param writer
	 *            xml编写器
	 */
	public void writeXML(XMLPrintWriter writer) {

		// Entries come out in HashMap order, which need not match the order they were added; null
		// values are skipped.
		Iterator it = authorityAllocationIterator();
		Map.Entry entry;
		AuthorityAllocation aa;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			aa = (AuthorityAllocation) entry.getValue();

			if (aa != null) {
				aa.writeXML(writer);
			}
		}

	}

}
