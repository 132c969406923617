/*
 * Caches the department hierarchy in two forms: a tree of DepartmentTreeNode objects and a flat
 * static map from department ID to node. A synthetic root with ID -1 and parent ID -2 is
 * registered first. initCacheTree creates a node for every department from the DAO, then links
 * each node under the node whose ID equals its parent ID, so top-level departments must carry
 * parent ID -1. reInit and clearCache swap in a new root and empty the map under the map's
 * monitor. Adding, renaming and removing a single department take a per-ID lock from
 * IDLockCreator.
 */
package com.fr.fs.cache;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 管理部门的缓存, 应该有个顶端部门, 这里初始化的时候直接生成这个顶端部门(ID为-1).
 * 部门ID --> DepartmentTreeNode, 每个部门节点挂到其上级部门节点下.
 */
public class DepartmentCache {
	/**
	 * reInit and clearCache replace this node, so a node obtained earlier from getRootNode keeps
	 * pointing at the old tree.
	 */
	private static DepartmentTreeNode root;

	/**
	 * The key is a Long department ID, including -1 for the root once initCacheTree has run.
	 */
	private static Map listMap = new Hashtable();
	
    private static final IDLockCreator dIDLockCreator = new IDLockCreator();
   
    static {
        // The root's negative ID keeps it out of names and paths, because apName and apPath skip
        // negative IDs, and cache and removeCache ignore it.
        Department ROOT_DEPARTMENT = new Department();
        ROOT_DEPARTMENT.setName("root");
        ROOT_DEPARTMENT.setId(-1);
        ROOT_DEPARTMENT.setPid(-2);
        root = new DepartmentTreeNode(ROOT_DEPARTMENT);
    }
    
	/**
	 * 初始化数据, 将部门的Tree都缓存起来. Key为ID, Value为 DepartmentTreeNode.
	 * 先为每个部门生成对应的DepartmentTreeNode,
	 * 再把每个节点存进其上级部门节点的map中.
	 * 
	 * @throws Exception 异常
	 */
	public static void initCacheTree() throws Exception {
		synchronized (listMap) {
			if (listMap.size() != 0) {
				return;
			}

			try {
	        	// The root goes in first so that departments with parent ID -1 find it during the
	        	// linking pass.
	        	listMap.put(new Long(-1), root);
				// If findAll returns null, size() throws a NullPointerException; the catch below
				// then clears the map and rethrows it.
				List departmentList = FSConfig.getInstance().getControl().getDepartmentDAO().findAll();
				int len = departmentList.size();
				for (int i = 0; i < len; i++) {
					Department department = (Department) departmentList.get(i);
					
					// If two departments share an ID, the later one replaces the earlier node.
					listMap.put(new Long(department.getId()), new DepartmentTreeNode(department));
				}
				
				// 找不到上级部门的部门
				List orphanList = new ArrayList();
				
				// 把每个节点挂到其上级部门节点下.
				for (Iterator it = listMap.entrySet().iterator(); it.hasNext();) {
					// The loop also visits the root, and the root's parent ID -2 has no node.
					DepartmentTreeNode node = (DepartmentTreeNode) ((Map.Entry) it.next()).getValue();
					DepartmentTreeNode fatherNode = (DepartmentTreeNode) listMap.get(new Long(node.getDepartment().getPid()));
					
					if (fatherNode != null) {
	                    // addNode also sets the child's parent link, which getPath and getShowName
	                    // follow upward.
	                    fatherNode.addNode(node.getDepartment().getId(), node);
	                } else {
	                    // A node whose parent is missing stays in listMap with no parent. It can
	                    // be found by ID, but it is not under root, and its path and name cover
	                    // only itself.
	                    orphanList.add(node.getDepartment());
	                }
				}
			} catch (Exception ex) {
				listMap.clear();
				throw ex;
			}
		}
	}

	/**
	 * 重新大刷
	 * @throws Exception 异常
	 */
    public static void reInit() throws Exception {
        synchronized(listMap){
            Department ROOT_DEPARTMENT = new Department();
            ROOT_DEPARTMENT.setName("root");
            ROOT_DEPARTMENT.setId(-1);
            ROOT_DEPARTMENT.setPid(-2);
            
            root = new DepartmentTreeNode(ROOT_DEPARTMENT);
            // Emptying the map lets initCacheTree's emptiness check pass so the tree is rebuilt
            // from the DAO.
            listMap.clear();

    		initCacheTree();
        }
    }
    
	/**
	 * 清空缓存
	 * 
	 * @throws Exception 异常
	 */
	public static void clearCache() throws Exception {
		synchronized (listMap) {
			Department ROOT_DEPARTMENT = new Department();
			ROOT_DEPARTMENT.setName("root");
			ROOT_DEPARTMENT.setId(-1);
			ROOT_DEPARTMENT.setPid(-2);

			root = new DepartmentTreeNode(ROOT_DEPARTMENT);
			// The root is not put back in the map, so until initCacheTree runs, cache finds no
			// parent for top-level departments.
			listMap.clear();
		}
	}

	/**
	 * 缓存Department
	 * @param department Department
	 */
	public static void cache(Department department) {
		if (department == null || department.getId() < 0) {
			return;
		}

		Object roleLockObject = dIDLockCreator.getIDLock(department.getId());
		try {
			synchronized (roleLockObject) {
				// 缓存对象
				if (listMap.containsKey(new Long(department.getId()))) {
					// 已经存在, 不缓存了.
					return;
				}

				// 生成树.
				DepartmentTreeNode treeNode = (DepartmentTreeNode) listMap.get(new Long(department.getPid()));
                
                // The parent must already be cached; for example, a department whose parent ID 5
                // is not in listMap is silently left out.
                if (treeNode != null) {
                    // 增加到父节点上
                    DepartmentTreeNode node = new DepartmentTreeNode(department);
                    treeNode.addNode(department.getId(), node);

                    // 放到缓存中.
                    listMap.put(new Long(department.getId()), node);
                }
			}
		} finally {
			dIDLockCreator.releaseIDLock();
		}
	}

	/**
	 * 缓存新名字
	 * @param departmentID ID
	 * @param newName newName
	 */
	public static void cacheNewName(long departmentID, String newName) {
		if (departmentID < 0) {
			return;
		}
		
		Object roleLockObject = dIDLockCreator.getIDLock(departmentID);
		try {
			synchronized (roleLockObject) {
				DepartmentTreeNode node = (DepartmentTreeNode) listMap.get(new Long(departmentID));
				if (node != null) {
					// This renames the cached Department in place, so getShowName of every
					// descendant picks up the new name.
					node.getDepartment().setName(newName);
				}
			}
		} finally {
			dIDLockCreator.releaseIDLock();
		}
	}
	
	/**
     * 取缓存的ROOT部门节点. 
	 * @return ROOT部门节点
	 */
	public static DepartmentTreeNode getRootNode() {
		return root;
	}

	/**
     * 如果存在id的部门, 那么返回这个部门的复本.
	 * @param departmentID ID
	 * @return 如果存在id的部门, 那么返回这个部门的复本.
	 */
	public static Department getDepartment(long departmentID) {
		DepartmentTreeNode departmentTreeNode = (DepartmentTreeNode) listMap.get(new Long(departmentID));
		if (departmentTreeNode != null) {
			try {
				// Callers get a clone, not the cached object; if cloning throws
				// CloneNotSupportedException, the method falls through to null.
				return (Department) departmentTreeNode.getDepartment().clone();
			} catch (CloneNotSupportedException ex) {
				// 复制失败时返回null
			}
		}
		
		return null;
	}
	
    /**
     * 查找 对应的部门id串----[1,23,36,7,22]
     * @param departmentID 部门id
     * @return 部门id串
     */
    public static Long[] getDepartmentPath(long departmentID) {
        if (departmentID < 0) {
            return null;
        }
        
        DepartmentTreeNode departmentTreeNode = (DepartmentTreeNode) listMap.get(new Long(departmentID));
        if (departmentTreeNode != null) {
            // The path runs from the top down without the root; for example, department 7 under
            // department 3 under root gives [3, 7].
            return departmentTreeNode.getPath();
        }
        
        return null;
    }
    
	/**
	 * 取带有上级部门, 中间以flag分隔的名字. 调用前会重新加载缓存.
	 * 
	 * @param departmentID departmentID
	 * @param flag flag
	 * @return 如果存在, 那么返回部门的名字.
	 */
	public static String getShowDepartmentName(long departmentID, String flag) {
		if (departmentID < 0) {
			return null;
		}
		
		try {
			// Every call reloads the whole tree from the DAO. A failure is only logged, and
			// because a failed load leaves the map empty, the lookup below then returns null.
			DepartmentCache.reInit();
		} catch (Exception ex) {
			FRContext.getLogger().info(ex.getMessage());
		}
		
		DepartmentTreeNode departmentTreeNode = (DepartmentTreeNode) listMap.get(new Long(departmentID));
		if (departmentTreeNode != null) {
			// For example, Sales under HQ under root with flag "/" gives "HQ/Sales".
			return departmentTreeNode.getShowName(flag);
		}
		
		return null;
	}
	
	/**
	 * 删除部门
	 * @param departmentID 部门ID
	 */
	public static void removeCache(long departmentID) {
	    // 先生成避免Cycle的parent
	    List dontNeedToRe_entrantList = new ArrayList();
	    
	    removeCache(departmentID, dontNeedToRe_entrantList);
	}
	
	/**
	 * 删除部门
	 * @param departmentID 部门ID
	 * @param parentList parentList
	 */
	private static void removeCache(long departmentID, List parentList) {
        if (departmentID < 0) {
            return;
        }
        
        // 防止循环节点的removeCache.
        if (parentList.contains(new Long(departmentID))) {
            // A repeated ID aborts the removal with DeathCycleException before any lock is taken.
            throw new DeathCycleException("A Point Cycle in Deparment Cache Tree.");
        }
        
        parentList.add(new Long(departmentID));
        
        // 锁住这个部门ID, 防止并发操作.
        Object roleLockObject = dIDLockCreator.getIDLock(departmentID);
        try {
            synchronized (roleLockObject) {
                // 缓存对象
                DepartmentTreeNode node = (DepartmentTreeNode) listMap.remove(new Long(departmentID));
                if (node != null) {
                    // 从父Node中删除本身.
                    node.removeSelf();
                    
                    // 所有Child清除缓存.
                    Long[] childIDs = node.getNodeIDs();
                    // The child IDs are read after this node has left its parent. Each child goes
                    // through the public removeCache with a new list while this ID's monitor is
                    // still held, so the whole subtree leaves listMap.
                    if (childIDs != null) {
                        for (int i = 0; i < childIDs.length; i++) {
                            removeCache(childIDs[i].longValue());
                        }
                    }
                }
            }
        } finally {
            // 去掉同步锁.
            dIDLockCreator.releaseIDLock();
        }
	}
}
