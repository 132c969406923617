/*
 * Mutable in-memory tree of the directory, in which each node wraps one FolderEntry and holds its
 * child folder nodes and leaf entries. Mutators and list readers synchronize on the node. The tree
 * walks take sorted copies and release the lock before recursing into children. Visibility for a
 * user comes from UserControl.hasEntryPrivilege on the folder itself (type 0) or on any leaf below
 * it, found recursively. The JSON builders use it to prune folders and leaves the user cannot see.
 * Sorted views order children by sort index, then id.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.fs.schedule.entry.FolderEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 目录树中的一个文件夹: 它的下级文件夹与其中的节点(模板, 文件, 链接…).
 * 用户只看到他有权限的节点, 以及含有这种节点的文件夹.
 */
public class EntryTreeFolderNode {
	/**
	 * Items that are not BaseEntry count as sort index 0, and every item must be an Entry for the
	 * id step. Example: (sortindex 1, id 9) comes first, then (2, 3), then (2, 7).
	 */
	private static final Comparator ENTRY_ORDER = new Comparator() {
		public int compare(Object o1, Object o2) {
			long s1 = o1 instanceof BaseEntry ? ((BaseEntry) o1).getSortindex() : 0;
			long s2 = o2 instanceof BaseEntry ? ((BaseEntry) o2).getSortindex() : 0;
			if (s1 != s2) {
				return s1 < s2 ? -1 : 1;
			}
			long i1 = ((Entry) o1).getId();
			long i2 = ((Entry) o2).getId();
			return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
		}
	};

	private FolderEntry folder;
	private List folderNodes = new ArrayList();
	private List entries = new ArrayList();

	public EntryTreeFolderNode(FolderEntry folder) {
		this.folder = folder;
	}

	public synchronized void setFolder(FolderEntry folder) {
		this.folder = folder;
	}

	public long getFolderID() {
		return folder.getId();
	}

	public long getFolderParentID() {
		return folder.getParentId();
	}

	/**
	 * 文件夹节点的副本
	 */
	public synchronized FolderEntry getLClonedFolderEntry() {
		// Returns a copy rather than the cached folder object; a clone failure is rethrown
		// unchecked.
		try {
			return (FolderEntry) folder.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void addFolder(long id, EntryTreeFolderNode node) {
		// Removing first means a folder added again with an existing id replaces the old child
		// instead of sitting beside it.
		removeFolderNode(id);
		folderNodes.add(node);
	}

	public synchronized void addNode(Entry entry) {
		// A null entry is ignored.
		if (entry != null) {
			entries.add(entry);
		}
	}

	public synchronized void removeNode(Entry entry) {
		// Walks backwards so that removing index i does not skip the next item; every entry with
		// the same type and id goes, not just the first.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = (Entry) entries.get(i);
			if (e.getEntryType() == entry.getEntryType() && e.getId() == entry.getId()) {
				entries.remove(i);
			}
		}
	}

	public synchronized void removeFolderNode(long id) {
		// Same backward walk, so every child with that folder id is removed.
		for (int i = folderNodes.size() - 1; i >= 0; i--) {
			if (((EntryTreeFolderNode) folderNodes.get(i)).getFolderID() == id) {
				folderNodes.remove(i);
			}
		}
	}

	/**
	 * 清空文件夹, 返回其下所有的节点(下级文件夹以FolderEntry给出)
	 */
	public synchronized List removeAll() {
		List removed = new ArrayList();
		for (int i = 0; i < folderNodes.size(); i++) {
			EntryTreeFolderNode node = (EntryTreeFolderNode) folderNodes.get(i);
			// Each child folder is reported, then emptied recursively, and this node's leaves come
			// last. Example: child A holding leaf x, and own leaf y, give [A, x, y].
			removed.add(node.folder);
			removed.addAll(node.removeAll());
		}
		removed.addAll(entries);
		folderNodes.clear();
		entries.clear();
		return removed;
	}

	/**
	 * 其下所有的节点(下级文件夹以FolderEntry给出), 下级的在前
	 */
	public synchronized List getAllChildEntries() {
		List all = new ArrayList();
		for (int i = 0; i < folderNodes.size(); i++) {
			EntryTreeFolderNode node = (EntryTreeFolderNode) folderNodes.get(i);
			all.addAll(node.getAllChildEntries());
			// The child's contents precede the child folder itself, the reverse of removeAll; the
			// same tree gives [x, A, y].
			all.add(node.folder);
		}
		all.addAll(entries);
		return all;
	}

	private synchronized EntryTreeFolderNode[] sortedFolders() {
		// Copies under the lock and sorts the copy, so the live list keeps insertion order and
		// callers iterate without the lock.
		List list = new ArrayList(folderNodes);
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ENTRY_ORDER.compare(((EntryTreeFolderNode) o1).folder, ((EntryTreeFolderNode) o2).folder);
			}
		});
		return (EntryTreeFolderNode[]) list.toArray(new EntryTreeFolderNode[list.size()]);
	}

	private synchronized Entry[] sortedEntries() {
		List list = new ArrayList(entries);
		Collections.sort(list, ENTRY_ORDER);
		return (Entry[]) list.toArray(new Entry[list.size()]);
	}

	/**
	 * 用户能不能看到这个文件夹: 对它有权限, 或者其下有他能看到的节点
	 */
	public boolean isVisible(long userID) {
		// Entry type 0 is used for the folder itself in the privilege check.
		if (UserControl.getInstance().hasEntryPrivilege(userID, 0, getFolderID())) {
			return true;
		}
		Entry[] leaves = sortedEntries();
		for (int i = 0; i < leaves.length; i++) {
			if (UserControl.getInstance().hasEntryPrivilege(userID, leaves[i].getEntryType(), leaves[i].getId())) {
				return true;
			}
		}
		// Child folders are searched only after this folder's own leaves, stopping at the first
		// hit; when the user has no privilege anywhere, the whole subtree is walked.
		EntryTreeFolderNode[] folders = sortedFolders();
		for (int i = 0; i < folders.length; i++) {
			if (folders[i].isVisible(userID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用户能看到的下级文件夹
	 */
	public FolderEntry[] getShowFolderEntrys(long userID) {
		EntryTreeFolderNode[] folders = sortedFolders();
		List list = new ArrayList();
		for (int i = 0; i < folders.length; i++) {
			if (folders[i].isVisible(userID)) {
				list.add(folders[i].getLClonedFolderEntry());
			}
		}
		return (FolderEntry[]) list.toArray(new FolderEntry[list.size()]);
	}

	/**
	 * 用户能看到的下级文件夹与节点; recursive时文件夹带上它的下级(ChildNodes)
	 */
	public JSONArray createAllEntryJSONArray(long userID, boolean recursive) throws Exception {
		JSONArray ja = new JSONArray();
		// Favourites are read once per call, and again at each recursive level. A leaf takes
		// favoriteid from a favourite with the same type and id, and the last match wins if there
		// are several.
		List favorites = FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
		EntryTreeFolderNode[] folders = sortedFolders();
		for (int i = 0; i < folders.length; i++) {
			if (!folders[i].isVisible(userID)) {
				continue;
			}
			JSONObject jo = folders[i].folder.createJSONConfig();
			if (recursive) {
				// Without recursive, a visible folder is listed with no ChildNodes key.
				jo.put("ChildNodes", folders[i].createAllEntryJSONArray(userID, true));
			}
			ja.put(jo);
		}
		Entry[] leaves = sortedEntries();
		for (int i = 0; i < leaves.length; i++) {
			// Leaves are checked one by one, so a folder shown because of a deeper entry may list
			// none of its own leaves.
			if (UserControl.getInstance().hasEntryPrivilege(userID, leaves[i].getEntryType(), leaves[i].getId())) {
				JSONObject jo = leaves[i].createJSONConfig();
				// A null favourites list counts as none.
				for (int j = 0; favorites != null && j < favorites.size(); j++) {
					FavoriteNode favorite = (FavoriteNode) favorites.get(j);
					if (favorite.getType() == leaves[i].getEntryType() && favorite.getEntryid() == leaves[i].getId()) {
						jo.put("favoriteid", favorite.getId());
					}
				}
				ja.put(jo);
			}
		}
		return ja;
	}

	/**
	 * 整个子树, 不检查权限(分配权限时用)
	 */
	public JSONArray createAllEntryJSONArrayNoCheck() throws JSONException {
		JSONArray ja = new JSONArray();
		EntryTreeFolderNode[] folders = sortedFolders();
		for (int i = 0; i < folders.length; i++) {
			JSONObject jo = folders[i].folder.createJSONConfig();
			// Every folder gets ChildNodes here, even an empty array, unlike the manager tree.
			jo.put("ChildNodes", folders[i].createAllEntryJSONArrayNoCheck());
			ja.put(jo);
		}
		Entry[] leaves = sortedEntries();
		for (int i = 0; i < leaves.length; i++) {
			ja.put(leaves[i].createJSONConfig());
		}
		return ja;
	}

	/**
	 * 文件夹中的节点(不含下级文件夹), 不检查权限
	 */
	public JSONArray createLeafEntryJSONArray() throws JSONException {
		JSONArray ja = new JSONArray();
		Entry[] leaves = sortedEntries();
		for (int i = 0; i < leaves.length; i++) {
			ja.put(leaves[i].createJSONConfig());
		}
		return ja;
	}

	/**
	 * 目录管理用的文件夹树: 用户能管理的文件夹(对它有权限)及下级文件夹
	 */
	public JSONObject createManagerJSONConfig(long userID) throws JSONException {
		JSONObject jo = folder.createJSONConfig();
		JSONArray children = new JSONArray();
		EntryTreeFolderNode[] folders = sortedFolders();
		for (int i = 0; i < folders.length; i++) {
			// Uses isVisible, so a folder appears when the user has privilege on it or on anything
			// below it; leaves never appear in this tree.
			if (folders[i].isVisible(userID)) {
				children.put(folders[i].createManagerJSONConfig(userID));
			}
		}
		// ChildNodes is added only when at least one child folder is shown.
		if (children.length() > 0) {
			jo.put("ChildNodes", children);
		}
		return jo;
	}
}
