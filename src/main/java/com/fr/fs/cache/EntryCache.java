/*
 * Keeps an in-memory tree of platform entries loaded from the folder, reportlet, file, URL,
 * analysis, process, fast-query and BI-report DAOs, plus a flat Hashtable keyed by entry type and
 * id that points into that tree. initCacheTree fills the map once: it links folders to their
 * parents first, then hangs the other entries under their folder nodes. cache and removeCache keep
 * the tree and the map in step afterwards, and getCacheEntry hands out clones. Type 0 marks folder
 * keys throughout. An environment change empties everything, and reInit clears the cache and then
 * reloads it.
 */
package com.fr.fs.cache;

import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EntryCache {
	/**
	 * The root folder's id; getFolderTreeNode and getCacheEntry reject any id below it, so the
	 * root is the lowest id that can be found.
	 */
	public static final long ROOT_FOLDER_ID = -1L;
	
	private static FolderEntryDAO folderDao = FolderEntryDAO.getInstance();
	private static ReportletEntryDAO reportletDao = ReportletEntryDAO.getInstance();
	private static FileEntryDAO fileDao = FileEntryDAO.getInstance();
	private static URLEntryDAO urlDao = URLEntryDAO.getInstance();
	private static AnalysisEntryDAO analysisDao = AnalysisEntryDAO.getInstance();
	private static ProcessEntryDAO processDao = ProcessEntryDAO.getInstance();
	private static FastQueryEntryDAO fastqueryDao = FastQueryEntryDAO.getInstance();
	private static BIReportEntryDAO BIReportEntryDao = BIReportEntryDAO.getInstance();
	
	/**
	 * Replaced by a fresh node on every clear, so a node obtained earlier from getRootNode no
	 * longer reflects the cache.
	 */
	private static EntryTreeFolderNode svrRoot;
	
	static{
		// This only empties the cache. It stays empty until initCacheTree or reInit runs, and that
		// reload is possible because an empty map is what marks the cache as not yet loaded.
		GeneralContext.addEnvChangedListener(new EnvChangedListener(){
			public void envChanged() {
				EntryCache.clearEntryCache();
			}
		});
	}
	
	/**
	 * Under type 0 keys it holds EntryTreeFolderNode values, and under every other type it holds
	 * Entry values. Callers cast according to the type they ask for.
	 */
	private static final Map LISTMAP = new Hashtable(128);
	/**
	 * Returned by getParentFolderID both for negative ids and for ids that are not cached.
	 */
	private static final long ROOT_PARENTFOLDER_ID = -100L;
	
	static{
		FolderEntry rootFolder = new FolderEntry(Inter.getLocText(new String[]{"Management", "Directory"}), "This is the root.");
		rootFolder.setId(ROOT_FOLDER_ID);
		rootFolder.setParentId(-2);
		svrRoot = new EntryTreeFolderNode(rootFolder);
	}
	
	public static synchronized void initCacheTree()throws Exception{
		synchronized(LISTMAP){
			if(LISTMAP.size() != 0){
				return;
			}
			try{
				// The root goes in first so that folders and entries with parent id -1 find it
				// when they are linked.
				LISTMAP.put(EntryTypeAndID.getInstance(0, ROOT_FOLDER_ID), svrRoot);
				
				List folders = folderDao.findAll();
				List reportlets = reportletDao.findAll();
				List files = fileDao.findAll();
				List urls = urlDao.findAll();
				List analysisCubes = analysisDao.findAll();
				List processes = processDao.findAll();
				List fastQueries = fastqueryDao.findAll();
				
				List BIReports = BIReportEntryDao.findAll();
				
				List outlierNodes = new ArrayList();
				if(folders != null){
					int size = folders.size();
					// Every folder is registered before any linking happens, so a child folder
					// listed before its parent can still find that parent in the second pass.
					for(int i = 0; i < size; i++){
						FolderEntry folder = (FolderEntry)folders.get(i);
						LISTMAP.put(EntryTypeAndID.getInstance(0, folder.getId()), new EntryTreeFolderNode(folder));
					}
					size = folders.size();
					for(int i = 0; i < size; i++){
						FolderEntry folder = (FolderEntry)folders.get(i);
						
						EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, folder.getParentId()));
						if(folderNode != null){
							folderNode.addFolder(folder.getId(), (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, folder.getId())));
							continue;
						}
						// A folder whose parent is not in the map stays registered, so it can
						// still be looked up, but it cannot be reached from the root.
						outlierNodes.add(folder);
			        }
					addEntry(reportlets, outlierNodes);
					addEntry(files, outlierNodes);
					addEntry(urls, outlierNodes);
					addEntry(analysisCubes, outlierNodes);
					addEntry(processes, outlierNodes);
					addEntry(fastQueries, outlierNodes);
					addEntry(BIReports, outlierNodes);
				}
			}catch(Exception e){
				// Emptying the map on failure keeps a partial load from counting as loaded, so the
				// next call retries from scratch.
				LISTMAP.clear();
				throw e;	
			}
		}
	}
	
	public static synchronized void reInit()throws Exception{
		synchronized(LISTMAP){
			clearEntryCache();
			initCacheTree();
		}
	}
	
	private static void clearEntryCache(){
		synchronized(LISTMAP){
			FolderEntry rootFolder = new FolderEntry(Inter.getLocText(new String[]{"Management", "Directory"}), "This is the root.");
			rootFolder.setId(ROOT_FOLDER_ID);
			rootFolder.setParentId(-2); 
			svrRoot = new EntryTreeFolderNode(rootFolder);
			LISTMAP.clear();
		}
	}
  
	/**
	 * Unlike folders, an entry whose parent folder is missing is never put into the map, so later
	 * lookups for it return null.
	 */
	private static void addEntry(List entries, List outlierNodes){
		if(entries != null){
			int size = entries.size();
			for(int i = 0; i < size; i++){
				Entry entry = (Entry)entries.get(i);
				EntryTreeFolderNode node = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
				if(node != null){
					node.addNode(entry);
					LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
					continue;
				}
				outlierNodes.add(entry);
        	}
		}
	}
	
	public static EntryTreeFolderNode getRootNode(){
		return svrRoot;
	}
	
	/**
	 * For example, -1 yields the root node, while -5 yields null without a lookup.
	 */
	public static EntryTreeFolderNode getFolderTreeNode(long folderID){
		if(folderID < ROOT_FOLDER_ID){
			return null;
		}
		return (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, folderID));
	}
	
	/**
	 * For folders, the parent comes from the tree node; for other entries, it comes from the Entry
	 * itself. Both negative ids and misses give -100.
	 */
	public static long getParentFolderID(int type, long id){
		if(id < 0){
			return ROOT_PARENTFOLDER_ID;
		}
		Object obj = LISTMAP.get(EntryTypeAndID.getInstance(type, id));
		if(obj == null){
			return ROOT_PARENTFOLDER_ID;
		}
		if(type == 0){
			return ((EntryTreeFolderNode)obj).getFolderParentID();
		}
		return ((Entry)obj).getParentId();
	}
	
	/**
	 * Callers get copies, cloned folder entries or clone() results, so editing a returned entry
	 * changes nothing in the cache until it is passed back through cache().
	 */
	public static Entry getCacheEntry(int type, long id){
		if(id < ROOT_FOLDER_ID){
			return null;
		}

		if(type == 0){
			EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(type, id));
			return folderNode == null ? null : folderNode.getLClonedFolderEntry();
		}
		try{
			BaseEntry entry = (BaseEntry)LISTMAP.get(EntryTypeAndID.getInstance(type, id));
			if(entry == null){
				return null;
			}
			return (Entry)entry.clone();
		}catch(CloneNotSupportedException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds an entry or replaces one in place. It returns false for null, for a negative id, or
	 * when the parent folder is not cached. Changing the parent is refused with an exception, so
	 * moving an entry needs removeCache followed by cache.
	 */
	public synchronized static boolean cache(Entry entry){
		if(entry == null || entry.getId() < 0){
			return false;
		}
		if(entry instanceof FolderEntry){
			EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
			if(folderNode == null){
				EntryTreeFolderNode parentFolderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
				if(parentFolderNode != null){
					EntryTreeFolderNode newNode = new EntryTreeFolderNode((FolderEntry)entry);
					parentFolderNode.addFolder(entry.getId(), newNode);
					LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), newNode);
					return true;
				}
				return false;
			}
			// For example, a cached folder under folder 3 that is resubmitted with parent 7 throws
			// here and is left unchanged.
			if(folderNode.getFolderParentID() != entry.getParentId()){
				throw new RuntimeException("Can not update parent-folder!");
			}
			folderNode.setFolder((FolderEntry)entry);
			return true;
		}

    	Entry cachedEntry = (Entry)LISTMAP.get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
        if(cachedEntry == null){
        	EntryTreeFolderNode parentFolderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
    		if(parentFolderNode != null){
    			parentFolderNode.addNode(entry);
    			LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
    			return true;
    		}
    		return false;
        }
        
        if(cachedEntry.getParentId() != entry.getParentId()){
			throw new RuntimeException("Can not update parent-folder!");
		}
        
        EntryTreeFolderNode parentFolderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
		if(parentFolderNode != null){
			// The old instance is taken out of the node before the new one is added, so the folder
			// does not list the entry twice.
			parentFolderNode.removeNode(cachedEntry);
			parentFolderNode.addNode(entry);
			LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
			return true;
		}
		// The parent folder is gone, so the stale entry is dropped rather than being kept outside
		// the tree.
		LISTMAP.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
		return false;
	}
	
	/**
	 * Negative ids, including the root's -1, are ignored, so the root can never be removed.
	 */
	public synchronized static void removeCache(int type, long id){
		if(id < 0){
			return;
		}
		
		if(type == 0){
			EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP.remove(EntryTypeAndID.getInstance(type, id));
			if(folderNode != null){
				// Each entry returned by removeAll is also unmapped, so getCacheEntry stops
				// finding the contents of the removed folder.
				List removed = folderNode.removeAll();
				int size = removed.size();
				for(int i = 0; i < size; i++){
					Entry entry = (Entry)removed.get(i);
					LISTMAP.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
				}
				EntryTreeFolderNode parentFolderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, folderNode.getFolderParentID()));
				if(parentFolderNode != null){
					parentFolderNode.removeFolderNode(id);
				}
			}
		}else{
			Entry removedEntry = (Entry)LISTMAP.remove(EntryTypeAndID.getInstance(type, id));
			if(removedEntry != null){
				EntryTreeFolderNode parentFolderNode = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0, removedEntry.getParentId()));
				if(parentFolderNode != null){
					parentFolderNode.removeNode(removedEntry);
				}
			}
		}
	}
}
