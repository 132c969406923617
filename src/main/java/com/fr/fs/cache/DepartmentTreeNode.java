/*
 * Holds one department in the cached hierarchy: the Department itself, a link to its parent node
 * and a map of child nodes keyed by Long ID. A parent link is set only when the parent's addNode
 * is called. getPath and getShowName recurse up to the top first and then add each node on the way
 * back, skipping negative IDs such as the root's. Reads and writes of the child map synchronize on
 * the map itself. createJSONConfig walks the children depth first to build nested JSON.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Department;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DepartmentTreeNode {
    private Department department;
    
    private DepartmentTreeNode parent = null;
    
    /**
     * A TreeMap ordered by the comparator from IDComparator, so getNodes and getNodeIDs return
     * children in that order rather than in insertion order.
     */
    private Map nodeMap = new TreeMap(IDComparator.getIstance());

    protected DepartmentTreeNode(Department department) {
        this.department = department;
    }
    
    /**
     * 添加下级部门
     * @param key key
     * @param node node
     */
    public void addNode(long key, DepartmentTreeNode node) {
        synchronized (nodeMap) {
            nodeMap.put(new Long(key), node);
        }
        
        // The parent link is set outside the map lock, and a later addNode on another node
        // overwrites it.
        node.setParent(this);
    }

    /**
     * 设置父
     * @param parent parent
     */
    private void setParent(DepartmentTreeNode parent) {
        this.parent = parent;
    }
    
    /**
     * 从parent中把本身删除. 供cache部门删除部门缓存时调用.
     */
    protected void removeSelf() {
        // 只要ID不为-1, 那么parent肯定不是null
        parent.removeNode(department.getId());
    }

    /**
     * 得到带分隔符的名称
     * @param flag 分隔符
     * @return 带分隔符的名称
     */
    public String getShowName(String flag) {
        StringBuffer result = new StringBuffer();
        
        apName(result, flag);
        
        return result.toString();
    }
    
    /**
     * 递归拼名字
     * @param result StringBuffer
     * @param flag 分隔符
     */
    private void apName(StringBuffer result, String flag) {
        // 一直把parent拼完
        if (parent != null) {
            // Recursing before appending puts ancestor names ahead of this node's name.
            parent.apName(result, flag);    
        }
        
        if (department.getId() >= 0) {
            // A separator is added only after existing text, so there is never a leading flag, and
            // a null flag runs the names together.
            if (flag != null && result.length() > 0) {
                result.append(flag);    
            }
            
            result.append(department.getName());
        }
    }
    
    /**
     * 获取path
     * @return path
     */
    public Long[] getPath() {
        List result = new ArrayList();
        
        apPath(result);

        return (Long[])result.toArray(new Long[result.size()]);
    }
    
    /**
     * 拼Path
     * @param result List
     */
    private void apPath(List result) {
        // 一直把parent拼完
        if (parent != null) {
            parent.apPath(result);    
        }
        
        if (department.getId() >= 0) {
            result.add(new Long(department.getId()));
        }
    }

    /**
     * 移除下级部门信息
     * @param key 部门ID
     */
    private void removeNode(long key) {
        synchronized (nodeMap) {
            nodeMap.remove(new Long(key));
        }
    }
    
    /**
     * 返回所有节点.
     * @return 返回所有节点.
     */
    public DepartmentTreeNode[] getNodes() {
        // The cast holds because getNodes(false) builds a DepartmentTreeNode array.
        return (DepartmentTreeNode[])getNodes(false);
    }
    
    /**
     * 返回节点ID.
     * @return 返回节点ID.
     */
    protected Long[] getNodeIDs() {
        return (Long[])getNodes(true);
    }
    
    /**
     * 返回所有的结点或者ids.
     * @param onlyID 是否只返回id
     * @return 子节点
     */
    private Object[] getNodes(boolean onlyID) {
        // Builds a snapshot under the map lock, so callers can iterate over it while children are
        // added or removed.
        synchronized (nodeMap) {
            Iterator iterator = nodeMap.entrySet().iterator();
            List idList = new ArrayList(nodeMap.size());
            while (iterator.hasNext()) {
                Map.Entry en = (Map.Entry) iterator.next();
                if(onlyID){
                    idList.add(en.getKey());
                } else {
                    idList.add(en.getValue());
                }
            }

            if(onlyID){
                return (Long[])idList.toArray(new Long[idList.size()]);
            }
            
            return (DepartmentTreeNode[])idList.toArray(new DepartmentTreeNode[idList.size()]);
        }
    }
    
    /**
     * 部门
     * @return 部门
     */
    protected Department getDepartment() {
        return department;
    }
    
    /**
     * 创建树形JSON
     * @return 树形JSON
     */
    public JSONObject createJSONConfig() throws JSONException {
    	JSONObject jo = department.createJSONConfig();
    	
    	DepartmentTreeNode[] nodes = getNodes();
    	// The "ChildNodes" key is added only when there are children, so leaf nodes carry no such
    	// key.
    	if(!ArrayUtils.isEmpty(nodes)){
    		JSONArray jsonArray = new JSONArray();
        	for(int i = 0; i < nodes.length; i++){
        		// Each child nests its own children, so the result mirrors the whole subtree.
        		jsonArray.put(nodes[i].createJSONConfig());
        	}
            
            jo.put("ChildNodes", jsonArray);
    	}
    	
    	return jo;
    }
}
