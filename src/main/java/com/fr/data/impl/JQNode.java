/*
 * Builds the JSON for tree-control nodes in two ways. A JQNode writes one flat level whose
 * children are fetched later. A QNode is part of a whole list that is linked by parent id and
 * written recursively, with children under ChildNodes. Node is a key made of a parent id and an
 * entry, comparing by both, for telling duplicate children apart. createTreeNode first indexes
 * every node by id, then files each node into a children list or the root list, and finally writes
 * the roots, whose recursion reaches their descendants.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树控件(jQuery树)的节点. 节点的JSON: id, value, text, hasChildren, isexpand, complete, showcheck,
 * checkstate, 子节点在ChildNodes中.
 */
public class JQNode {
	private String id;
	private String value;
	private String text;
	private boolean hasChildren;

	/**
	 * 异步加载的一层节点, 子节点以后再取; hasChildren: 下面还有一层
	 */
	public JQNode(String id, String value, String text, boolean hasChildren) {
		this.id = id;
		this.value = value;
		this.text = text;
		this.hasChildren = hasChildren;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("value", value);
		jo.put("text", text);
		jo.put("hasChildren", hasChildren);
		// isexpand and complete are always false for this kind of node, whereas QNode derives them
		// from its state.
		jo.put("isexpand", false);
		jo.put("complete", false);
		return jo;
	}

	public static JSONArray toJSONArray(List nodes) {
		JSONArray ja = new JSONArray();
		// A null list gives an empty array; a node whose JSON fails is logged and skipped, and the
		// rest are still written.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			try {
				ja.put(((JQNode) nodes.get(i)).toJSONObject());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return ja;
	}

	/**
	 * 去重用的键: 父节点id加上字典项
	 */
	public static class Node {
		private String parentId;
		private Object entry;

		public Node(String parentId, Object entry) {
			this.parentId = parentId;
			this.entry = entry;
		}

		public boolean equals(Object obj) {
			return obj instanceof Node && ComparatorUtils.equals(parentId, ((Node) obj).parentId)
					&& ComparatorUtils.equals(entry, ((Node) obj).entry);
		}

		public int hashCode() {
			// Combines both fields that equals compares, so two keys with the same parent id and
			// entry hash alike.
			return (parentId == null ? 0 : parentId.hashCode()) * 31 + (entry == null ? 0 : entry.hashCode());
		}
	}

	/**
	 * 一次生成的整棵树中的节点, 按父节点id连成树
	 */
	public static class QNode {
		private String id;
		private String parentID;
		private String value;
		private String text;
		private boolean showCheck;
		private int checkState;
		private boolean expand;
		private boolean hasChildren;

		public QNode(String id, String parentID, String value, String text, boolean showCheck, int checkState,
				boolean expand, boolean hasChildren) {
			this.id = id;
			this.parentID = parentID;
			this.value = value;
			this.text = text;
			this.showCheck = showCheck;
			this.checkState = checkState;
			this.expand = expand;
			this.hasChildren = hasChildren;
		}

		public String getParentID() {
			return parentID;
		}

		public boolean isExpand() {
			return expand;
		}

		public void setExpand(boolean expand) {
			this.expand = expand;
		}

		private JSONObject toJSONObject(Map childrenMap, boolean isAjax) throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("value", value);
			jo.put("text", text);
			jo.put("showcheck", showCheck);
			jo.put("checkstate", checkState);
			jo.put("isexpand", expand);
			jo.put("hasChildren", hasChildren);
			// childrenMap holds each id's children in list order; a node with no entry gets an
			// empty ChildNodes array.
			List children = (List) childrenMap.get(id);
			JSONArray ja = new JSONArray();
			for (int i = 0; children != null && i < children.size(); i++) {
				// Children are written before complete is computed because complete depends on how
				// many were found; for example, with isAjax true, a node with hasChildren true and
				// no children in the list gets complete false.
				ja.put(((QNode) children.get(i)).toJSONObject(childrenMap, isAjax));
			}
			// 异步时没有取到子节点的节点以后再加载
			jo.put("complete", !isAjax || !hasChildren || ja.length() > 0);
			jo.put("ChildNodes", ja);
			return jo;
		}

		public static JSONArray createTreeNode(List nodes) {
			return createTreeNode(nodes, false);
		}

		/**
		 * 按父节点id把节点连成树, 父节点不在列表中的是根节点
		 */
		public static JSONArray createTreeNode(List nodes, boolean isAjax) {
			JSONArray ja = new JSONArray();
			// A null list gives an empty array.
			if (nodes == null) {
				return ja;
			}
			// ids maps each id to its node; with duplicate ids the later node wins here, but the
			// second pass still places every node.
			Map ids = new HashMap();
			Map childrenMap = new HashMap();
			for (int i = 0; i < nodes.size(); i++) {
				QNode node = (QNode) nodes.get(i);
				if (node != null) {
					ids.put(node.id, node);
				}
			}
			List roots = new ArrayList();
			for (int i = 0; i < nodes.size(); i++) {
				QNode node = (QNode) nodes.get(i);
				if (node == null) {
					continue;
				}
				// A node becomes a root when it has no parent id, when its parent id is not in the
				// list, or when it names itself as its parent; for example, A with parent null and
				// B with parent A give one root A with child B.
				if (node.parentID != null && ids.containsKey(node.parentID) && !ComparatorUtils.equals(node.parentID, node.id)) {
					List children = (List) childrenMap.get(node.parentID);
					if (children == null) {
						children = new ArrayList();
						childrenMap.put(node.parentID, children);
					}
					children.add(node);
				} else {
					roots.add(node);
				}
			}
			for (int i = 0; i < roots.size(); i++) {
				// A root whose JSON fails is logged and left out, and the other roots are still
				// written.
				try {
					ja.put(((QNode) roots.get(i)).toJSONObject(childrenMap, isAjax));
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return ja;
		}
	}
}
