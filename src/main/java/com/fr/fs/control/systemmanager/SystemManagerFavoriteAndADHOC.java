/*
 * Keeps the system manager's ad hoc report, BI report and task nodes in three in-memory lists,
 * filled from the platform configuration and written back to it. readXML adds one node per child
 * element by copying attributes into the fields that reflection finds. init must run after reading
 * to drop nodes with a negative id. Each save or delete changes a list and then writes the whole
 * FSConfig resource through the current environment. The lookup and update methods are
 * synchronized on the singleton.
 */
package com.fr.fs.control.systemmanager;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统管理员不在用户表中, 他的即时查询报表, BI报表与任务节点存在平台配置(fsconfig.xml)里.
 * 每个节点写成一个元素, 节点的各个字段是它的属性.
 */
public class SystemManagerFavoriteAndADHOC implements XMLReadable {
	/**
	 * These element names are matched by readXML and emitted by writeNodes, so renaming one stops
	 * existing configuration from being read back.
	 */
	private static final String ADHOC_TAG = "ADHOCReportNode";
	private static final String BI_TAG = "BIReportNode";
	private static final String TASK_TAG = "TaskNode";

	private static SystemManagerFavoriteAndADHOC instance = new SystemManagerFavoriteAndADHOC();

	/**
	 * Each list holds DAOBean subclasses; saveOrUpdate gives new nodes an id and replaces stored
	 * nodes that have the same id.
	 */
	private List adhocNodes = new ArrayList();
	private List biNodes = new ArrayList();
	private List taskNodes = new ArrayList();

	public static SystemManagerFavoriteAndADHOC getInstance() {
		return instance;
	}

	private SystemManagerFavoriteAndADHOC() {
	}

	/**
	 * 读完配置后调用: 去掉没有id的节点
	 */
	public synchronized void init() {
		removeInvalid(adhocNodes);
		removeInvalid(biNodes);
		removeInvalid(taskNodes);
	}

	private static void removeInvalid(List nodes) {
		// Walks backwards so that removing index i does not shift the elements still to be
		// checked.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (((DAOBean) nodes.get(i)).getId() < 0) {
				nodes.remove(i);
			}
		}
	}

	public synchronized ADHOCReportNode findSysADHOCReportNodeById(long id) {
		return (ADHOCReportNode) find(adhocNodes, id);
	}

	public synchronized void saveADHOCReportNode(ADHOCReportNode node) throws Exception {
		saveOrUpdate(adhocNodes, node);
	}

	public synchronized List findSysBIReportNodes() {
		// Copies only the list: callers can iterate it without holding the lock, but the node
		// objects are the stored ones.
		return new ArrayList(biNodes);
	}

	public synchronized BIReportNode findSysBIReportNodeById(long id) {
		return (BIReportNode) find(biNodes, id);
	}

	public synchronized void saveOrUpdateBINode(BIReportNode node) throws Exception {
		saveOrUpdate(biNodes, node);
	}

	public synchronized boolean deleteBIReportById(long id) throws Exception {
		return delete(biNodes, id);
	}

	public synchronized void saveTaskNode(TaskInfoUser node) throws Exception {
		saveOrUpdate(taskNodes, node);
	}

	/**
	 * 任务节点的副本
	 */
	public synchronized List findSysTaskNodes() throws CloneNotSupportedException {
		List list = new ArrayList();
		for (int i = 0; i < taskNodes.size(); i++) {
			// Each task node goes through DAOBean.clone, unlike the BI list, which hands out the
			// stored objects.
			list.add(((DAOBean) taskNodes.get(i)).clone());
		}
		return list;
	}

	public synchronized boolean deleteTaskNodeById(long id) throws Exception {
		return delete(taskNodes, id);
	}

	/**
	 * Linear search that returns the first node with the id, or null.
	 */
	private static DAOBean find(List nodes, long id) {
		for (int i = 0; i < nodes.size(); i++) {
			if (((DAOBean) nodes.get(i)).getId() == id) {
				return (DAOBean) nodes.get(i);
			}
		}
		return null;
	}

	/**
	 * 新节点(id小于0)给一个新的id后加入, 已有的替换; 然后写入配置
	 */
	private void saveOrUpdate(List nodes, DAOBean node) throws Exception {
		// For a new node the id becomes the largest stored id plus one, counting from 0: stored
		// ids 2 and 5 give 6, and an empty list gives 1.
		if (node.getId() < 0) {
			long max = 0;
			for (int i = 0; i < nodes.size(); i++) {
				max = Math.max(max, ((DAOBean) nodes.get(i)).getId());
			}
			node.setId(max + 1);
		} else {
			// A node with a known id replaces any stored node with the same id; if none is stored,
			// it is added with its own id.
			DAOBean old = find(nodes, node.getId());
			if (old != null) {
				nodes.remove(old);
			}
		}
		// Appending means an updated node moves to the end of the list and of the written XML.
		nodes.add(node);
		// The list is already changed when the write runs, so a failing write propagates while the
		// in-memory change stays.
		save();
	}

	private boolean delete(List nodes, long id) throws Exception {
		DAOBean old = find(nodes, id);
		if (old == null) {
			return false;
		}
		nodes.remove(old);
		save();
		return true;
	}

	private void save() throws Exception {
		// Without a current environment nothing is written, and the change lives only in memory.
		if (FRContext.getCurrentEnv() != null) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	public void readXML(XMLableReader reader) {
		// Only child elements are handled; any tag other than the three node names is skipped
		// without notice.
		if (!reader.isChildNode()) {
			return;
		}
		String tag = reader.getTagName();
		if (ADHOC_TAG.equals(tag)) {
			adhocNodes.add(readNode(reader, new ADHOCReportNode()));
		} else if (BI_TAG.equals(tag)) {
			// BI nodes are created through DAOUtils.newInstance rather than a constructor call.
			biNodes.add(readNode(reader, (DAOBean) DAOUtils.newInstance(BIReportNode.class)));
		} else if (TASK_TAG.equals(tag)) {
			taskNodes.add(readNode(reader, new TaskInfoUser()));
		}
	}

	/**
	 * 在FSConfig开始的元素中写出各节点(元素由FSConfig结束)
	 */
	public synchronized void writeXML(XMLPrintWriter writer) {
		// Node kinds are always written in the same order: ad hoc, BI, then task.
		writeNodes(writer, ADHOC_TAG, adhocNodes);
		writeNodes(writer, BI_TAG, biNodes);
		writeNodes(writer, TASK_TAG, taskNodes);
	}

	/**
	 * Collects the instance fields of the class and its superclasses up to Object that are
	 * primitive, String or Date and neither static nor transient; only these fields are read and
	 * written as attributes.
	 */
	private static List fieldsOf(Class cls) {
		List fields = new ArrayList();
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				int mod = declared[i].getModifiers();
				Class type = declared[i].getType();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& (type.isPrimitive() || type == String.class || Date.class.isAssignableFrom(type))) {
					fields.add(declared[i]);
				}
			}
		}
		return fields;
	}

	private static DAOBean readNode(XMLableReader reader, DAOBean node) {
		List fields = fieldsOf(node.getClass());
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);
			// The attribute name is the field name; a missing attribute leaves the field at
			// whatever value the new bean has.
			String value = reader.getAttrAsString(field.getName(), null);
			if (value == null) {
				continue;
			}
			if (Date.class.isAssignableFrom(field.getType())) {
				// Dates are stored as milliseconds since the epoch, so "0" becomes the epoch start
				// and a non-numeric value throws NumberFormatException.
				DAOUtils.setFieldValue(node, field.getName(), new Date(Long.parseLong(value)));
			} else {
				// All other fields receive the attribute text as it is.
				DAOUtils.setFieldValue(node, field.getName(), value);
			}
		}
		return node;
	}

	private static void writeNodes(XMLPrintWriter writer, String tag, List nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			Object node = nodes.get(i);
			writer.startTAG(tag);
			List fields = fieldsOf(node.getClass());
			for (int j = 0; j < fields.size(); j++) {
				Field field = (Field) fields.get(j);
				Object value = DAOUtils.getFieldValue(node, field.getName());
				// Dates are written with getTime so that readNode can parse them back; null values
				// are left out and read back as the bean's default.
				if (value instanceof Date) {
					writer.attr(field.getName(), ((Date) value).getTime());
				} else if (value != null) {
					writer.attr(field.getName(), value.toString());
				}
			}
			writer.end();
		}
	}
}
