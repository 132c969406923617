/*
 * Lazily created singleton that maps entry type codes 0 to 7 to their DAOs, saves and deletes
 * entries through them, and keeps EntryCache in step. Reads come from EntryCache after
 * FSContext.initData. Moving an entry to another folder rebuilds the whole cache. Deletion also
 * rebuilds both role caches, because privileges point at entries.
 */
package com.fr.fs.control;

import com.fr.fs.FSContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录节点(文件夹, 模板, 文件, 链接, 分析, 流程, 即时查询, BI报表)的保存, 删除与查找.
 * 节点按类型存在各自的表中, 目录树缓存在EntryCache.
 */
public class EntryControl {
	private static EntryControl instance;

	public static EntryControl getInstance() {
		if (instance == null) {
			instance = new EntryControl();
		}
		return instance;
	}

	private EntryControl() {
	}

	/**
	 * 类型对应的DAO, 没有这个类型时为null
	 */
	public static EntryDAO getEntryDAO(int type) {
		// These codes must match the switch in saveOrUpdateEntry; add a new type to both.
		switch (type) {
			case 0:
				return FolderEntryDAO.getInstance();
			case 1:
				return FileEntryDAO.getInstance();
			case 2:
				return ReportletEntryDAO.getInstance();
			case 3:
				return URLEntryDAO.getInstance();
			case 4:
				return AnalysisEntryDAO.getInstance();
			case 5:
				return ProcessEntryDAO.getInstance();
			case 6:
				return FastQueryEntryDAO.getInstance();
			case 7:
				return BIReportEntryDAO.getInstance();
			default:
				return null;
		}
	}

	/**
	 * 保存(id小于0时新增)节点并放入目录树
	 */
	public boolean saveOrUpdateEntry(Entry entry) throws Exception {
		if (entry == null) {
			return false;
		}
		// The data is loaded first so that the cache lookup after saving sees the current tree.
		FSContext.initData();
		boolean saved;
		// The cast must fit the type code, or a ClassCastException is thrown. An unknown code
		// returns false without saving anything.
		switch (entry.getEntryType()) {
			case 0:
				saved = FolderEntryDAO.getInstance().saveOrUpdate((FolderEntry) entry);
				break;
			case 1:
				saved = FileEntryDAO.getInstance().saveOrUpdate((FileEntry) entry);
				break;
			case 2:
				saved = ReportletEntryDAO.getInstance().saveOrUpdate((ReportletEntry) entry);
				break;
			case 3:
				saved = URLEntryDAO.getInstance().saveOrUpdate((URLEntry) entry);
				break;
			case 4:
				saved = AnalysisEntryDAO.getInstance().saveOrUpdate((AnalysisEntry) entry);
				break;
			case 5:
				saved = ProcessEntryDAO.getInstance().saveOrUpdate((ProcessEntry) entry);
				break;
			case 6:
				saved = FastQueryEntryDAO.getInstance().saveOrUpdate((FastQueryEntry) entry);
				break;
			case 7:
				saved = BIReportEntryDAO.getInstance().saveOrUpdate((BIReportEntry) entry);
				break;
			default:
				return false;
		}
		if (saved) {
			// The cached copy still shows the state before this save, so its parent id is the old
			// folder. Example: cached parent 10 and entry parent 12 means the entry moved, so the
			// cache is rebuilt. A new entry has no cached copy and is simply cached.
			Entry cached = EntryCache.getCacheEntry(entry.getEntryType(), entry.getId());
			if (cached != null && cached.getParentId() != entry.getParentId()) {
				// 换了文件夹: 目录树按库重建
				EntryCache.reInit();
			} else {
				EntryCache.cache(entry);
			}
		}
		return saved;
	}

	/**
	 * 删除节点(连同对它的权限与收藏); 文件夹连同其下的节点从目录树中去掉
	 */
	public boolean deleteEntry(int type, long id) throws Exception {
		EntryDAO dao = getEntryDAO(type);
		if (dao == null) {
			return false;
		}
		FSContext.initData();
		// For a folder, each descendant found in the cached tree is first deleted through the DAO
		// of its own type; those results are not checked.
		if (type == 0) {
			EntryTreeFolderNode node = EntryCache.getFolderTreeNode(id);
			List children = node == null ? new ArrayList() : node.getAllChildEntries();
			for (int i = 0; i < children.size(); i++) {
				Entry child = (Entry) children.get(i);
				getEntryDAO(child.getEntryType()).deleteByID(child.getId());
			}
		}
		boolean deleted = dao.deleteByID(id);
		if (deleted) {
			// Both role caches are rebuilt in full, since privileges on the removed entries may be
			// held in them.
			EntryCache.removeCache(type, id);
			CustomRoleCache.reInitCache();
			CompanyRoleCache.reinitCache();
		}
		return deleted;
	}

	public Entry getEntry(int type, long id) {
		FSContext.initData();
		// Reads only the cache and never calls a DAO.
		return EntryCache.getCacheEntry(type, id);
	}

	public EntryTreeFolderNode getRootNode() {
		FSContext.initData();
		return EntryCache.getRootNode();
	}

	public EntryTreeFolderNode getFolderNode(long folderID) {
		FSContext.initData();
		return EntryCache.getFolderTreeNode(folderID);
	}
}
