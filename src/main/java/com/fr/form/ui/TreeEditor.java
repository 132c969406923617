/*
 * Builds the data and client configuration for a tree widget. Nodes come either from one
 * dictionary per layer (the TreeNodeAttr array) or from a single recursive table-data dictionary,
 * and the per-layer array is checked first. createJSONData chooses filter, ajax or direct mode for
 * each request. Ajax mode returns only the children of one node, named by a dash-separated path id
 * such as "2-3". Filter and direct modes build the whole tree as a flat list. The fields start,
 * limit, count and repeatTotal are paging state shared by the traversal methods, and callers reset
 * them before each build. createValueResult leaves default-value data in joData, which the next
 * createJSONConfig emits once and then clears. Values of ancestor layers sit in a layerMap keyed
 * by layer number strings, and a TreeLayerNameSpace on the calculator exposes them to the
 * dictionaries and conditions of deeper layers.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.Dictionary.MV;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.JQNode.Node;
import com.fr.data.impl.JQNode.QNode;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.formData.DataBinding;
import com.fr.form.ui.FieldEditor.DependenceNameSpace;
import com.fr.form.ui.WidgetValue.WidgetValueInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class TreeEditor extends WriteAbleRepeatEditor implements DataControl {
	/**
	 * Holds the multiple-selection, leaf-only and ajax flags; the boolean accessors below read and
	 * write through it.
	 */
	protected TreeAttr treeAttr = new TreeAttr(false);
	/**
	 * One entry per tree layer, where index 0 is the root layer. When this is non-null, loading
	 * uses it and ignores the auto-build dictionary.
	 */
	protected TreeNodeAttr[] treeNodeAttr;

	// TreeNodeAttr的列表
	private List treeNodeList = new ArrayList();
	// 树节点是否自动建立
	private boolean isAutoBuild = false;
	private TableData tableData;
	/**
	 * Recursive table-data dictionary for auto-built trees; loading consults it only when
	 * treeNodeAttr is null.
	 */
	private TableDataDictionary dictionary;

	/**
	 * Whichever source was last read from XML or set; getNodeOrDict returns it only when both
	 * typed fields are null.
	 */
	private Object nodeOrDict;

	/**
	 * equals compares this map by reference, not by content.
	 */
	private Map depandenceMap = null;

	/**
	 * Created on demand by createValueResult and writeXML when it is missing.
	 */
	private WidgetValue widgetValue;

    // 保存生成的json object
	private JSONObject joData;
    
    /**
     * Number of nodes to skip before nodes start being added (paging offset). The filter request
     * sets it; other modes reset it to 0.
     */
    private int start = 0;
    
    /**
     * Maximum number of nodes to add in one build; 0 means no limit.
     */
    private int limit = 0;
    
    /**
     * Nodes added so far in the current build, compared against limit. TreeDataBuilder updates it
     * and the layer traversal copies it back.
     */
    private int count = 0;

    /**
     * Running count of nodes met when duplicates are kept. It is carried across recursive layer
     * calls so that start applies to the whole tree, not to each layer.
     */
    private int repeatTotal = 0;
	public TreeEditor() {
	}

	public String getXType() {
		return "tree";
	}

	public boolean isEditor() {
		return false;
	}

	public TreeAttr getTreeAttr() {
		return this.treeAttr;
	}

	public void setTreeAttr(TreeAttr treeAttr) {
		this.treeAttr = treeAttr;
	}

	public TreeNodeAttr[] getTreeNodeAttr() {
		return this.treeNodeAttr;
	}

	public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr) {
		this.treeNodeAttr = treeNodeAttr;
	}

	public boolean isMultipleSelection() {
		return treeAttr.isMultipleSelection();
	}

	public void setMultipleSelection(boolean multipleSelection) {
		treeAttr.setMultipleSelection(multipleSelection);
	}

	public boolean isSelectLeafOnly() {
		return treeAttr.isSelectLeafOnly();
	}

	public void setSelectLeafOnly(boolean selectLeafOnly) {
		treeAttr.setSelectLeafOnly(selectLeafOnly);
	}

	public boolean isAjax() {
		return treeAttr.isAjax();
	}

	public void setAjax(boolean ajax) {
		treeAttr.setAjax(ajax);
	}

	/**
	 * Collects dependence names from every layer dictionary and then from the auto-build
	 * dictionary. Each new batch is placed before the names already gathered, and duplicates are
	 * kept. Returns an empty array when no dictionary exists.
	 */
	public String[] dependence(Calculator c) {
		String[] dependence = new String[0];
		if (treeNodeAttr != null) {
			Dictionary dict;
			for (int i = 0, len = treeNodeAttr.length; i < len; i++) {
				dict = treeNodeAttr[i].getDictionary();
				if (dict != null) {
					dependence = ArrayUtils.addAll(dict
							.getDependence(c), dependence);
				}
			}
		}
		if (dictionary != null) {
			dependence = ArrayUtils.addAll(dictionary
					.getDependence(c), dependence);
			return dependence;
		}
		return dependence;
	}
	
	/**
	 * 获得依赖的映射
	 * @return 依赖的map
	 */
	public Map getDepandenceMap() {
		return depandenceMap;
	}
	
	/**
	 * 设置依赖
	 * @param depandenceMap 设置依赖
	 */
	public void setDepandenceMap(Map depandenceMap){
		this.depandenceMap = depandenceMap;
	}

	/**
	 * 创建树结构的JSON数据
	 * 
	 * @param sic
	 *            会话信息
	 * @param c
	 *            计算器
	 * @param request
	 *            请求
	 */
	public JSONArray createJSONData(SessionIDInfor sic, Calculator c, 
			HttpServletRequest request) throws Exception {
	    // A non-empty filter parameter selects filter mode, which reads its own start and limit
	    // from the request. That is why it returns before the reset below.
	    if(com.fr.stable.StringUtils.isNotEmpty(
	    		WebUtils.getHTTPRequestParameter(request, "filter"))){
	    	return QNode.createTreeNode(generatedFilterTreeData(c, request));
	    }
		// Clears paging left over from an earlier filter request, so this ajax or direct build is
		// neither offset nor truncated.
		start = 0;
		limit = 0;
		count = 0;
		if(getTreeAttr().isAjax()){
			return loadAjaxTreeData(sic, c, request);
		}else{
			return loadDirectTreeData(sic, c, request);
		}
	}

	/**
	 * Works out the widget's default value through widgetValue, then stores its tree data under
	 * the upper-cased widget name. A failure is logged and the key is left out.
	 */
	public void createValueResult(DataControl editor, Calculator c,
			JSONObject jo, JSONObject formValue) {
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		Object result = widgetValue.createAttrResult(new WidgetValueInfo(
				getWidgetName(), isMultipleSelection(), isRemoveRepeat()), c, formValue);
		try {
			jo.put(widgetName.toUpperCase(), createJSONDataByDefalutValue(
					result, c));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public JSONObject createJSONConfig(Repository matcher, Calculator c)
			throws JSONException {
		// Adds tree-specific client options on top of the options built by the superclass.
		JSONObject jsonConfig = super.createJSONConfig(matcher, c);
		jsonConfig.put("render", true);
		try {
			jsonConfig.put("autoMode", true);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		jsonConfig.put("mode", "remote");
		jsonConfig.put("async", treeAttr.isAjax());
		jsonConfig.put("mutiSelection", treeAttr.isMultipleSelection());
		jsonConfig.put("delimiter", getDelimiter());
		jsonConfig.put("selectLeafOnly", treeAttr.isSelectLeafOnly());
		String[] dependence = dependence(c);

		// The dependence key is sent only when some dictionary declares dependences.
		if (!ArrayUtils.isEmpty(dependence)) {
			jsonConfig.put("dependence", dependence);
		}

		// Emitting and then clearing joData means a later config call does not resend stale
		// default-value data.
		if (joData != null) {
			jsonConfig.put("controlAttr", joData);
			joData = null;
		}
		return jsonConfig;
	}

	private String getDelimiter() {
		// Multiple selection separates selected paths with ";". Within one path, layers are
		// separated by ",", which TreeDataBuilder splits on.
		return treeAttr.isMultipleSelection() ? ";" : ",";
	}

	/**
	 * 把json的value属性重新设置成树结构的DefalutValue
	 * 
	 * @param oldValue
	 * @param c
	 */
	private JSONObject createJSONDataByDefalutValue(Object oldValue,
			Calculator c) throws Exception {
		// "value" is always present, and is an empty string for null. Tree data is built only for
		// a non-empty value.
		joData = new JSONObject();
		joData.put("value", oldValue == null ? "" : oldValue);
		if (oldValue != null) {
			if (oldValue.toString().length() == 0) {
				return joData;
			}
		} else {
			return joData;
		}

		// Paging is reset so the default-value tree is built in full.
		start = 0;
		limit = 0;
		count = 0;
		// In ajax mode the default value is passed, so only branches along the selected paths are
		// descended and sent. In direct mode null is passed, so every node stays expandable and
		// the whole tree is built.
		List data = this.generatedDirectTreeData(
				new HashMap(), c, "", getTreeAttr().isAjax() ? oldValue : null);
		joData.put("data", QNode.createTreeNode(data, isAjax()));
		// Each dependence is evaluated as "$name" in the calculator and sent under its upper-cased
		// name.
		String[] dependence = ArrayUtils.addAll(
				widgetValue.getDependence(c), dependence(c));
		if (dependence.length > 0) {
			JSONObject dependenceData = new JSONObject();
			for (int i = 0; i < dependence.length; i++) {
				dependenceData.put(dependence[i].toUpperCase(), c
						.evalValue("$" + dependence[i]));
			}
			joData.put("dependence", dependenceData);
		}

		return joData;
	}

	/**
	 * 取得TreeNode节点的数据
	 * 
	 * @param sic
	 *            前后台保持通信的标识
	 * @param calculator
	 * @param request
	 *            请求
	 */
	private JSONArray loadAjaxTreeData(SessionIDInfor sic, 
			Calculator calculator, HttpServletRequest request) throws Exception {
		// path is the id of the node being expanded. "2-3" gives layer 2, the index of the layer
		// that holds its children. A null path means the root, layer 0.
		String path = WebUtils.getHTTPRequestParameter(request, "id");
		String parent = WebUtils.getHTTPRequestParameter(request, "value");
		// The parent value may arrive CJK-encoded from the client and is decoded before it is
		// used.
		if (CodeUtils.isCJKEncoded(parent)) {
			parent = CodeUtils.cjkDecode(parent);
		}
		int layer = 0;
		if (path != null) {
			String[] allID = path.split("-");
			layer = allID.length;
		}
		Map layerMap = null;
		// The parent's value is saved in the session layerMap under the child layer number, so
		// calculations in this and later requests can refer to ancestor values.
		if (parent != null) {
			layerMap = (Map) sic.getAttribute("layerMap");
			if (layerMap == null) {
				layerMap = new HashMap();
				sic.setAttribute("layerMap", layerMap);
			}
			layerMap.put(Integer.toString(layer), parent);
			// 把上一层的值放到命名空间中
			calculator.pushNameSpace(new TreeLayerNameSpace(layerMap));
		}
		// The dependence namespace is removed in finally, so it does not stay on the calculator
		// when loading throws.
		String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
		DependenceNameSpace space = new DependenceNameSpace(dependence);
		calculator.pushNameSpace(space);
		try {
			return loadAjaxTreeNode(path, parent, layer, calculator, request);
		} finally {
			if (space != null) {
				calculator.removeNameSpace(space);
			}
		}
	}

	/**
	 * 根据路径载入ajax树的子节点
	 * 
	 * @param path
	 *            inode
	 * @param parent
	 *            父节点的值
	 * @param layer
	 *            子节点所在的层
	 * @param calculator
	 */
	private JSONArray loadAjaxTreeNode(String path, 
			String parent, int layer, Calculator calculator, 
			HttpServletRequest request) throws Exception {
		// Returns null when neither a layer array nor a dictionary is configured.
		JSONArray jsonArray = null;
		if (getTreeNodeAttr() != null) {
			jsonArray = loadAjaxTreeNodeByLayerBuild(path, layer, calculator, request);
		} else if (getDictionary() != null) {
			jsonArray = loadAjaxTreeNodeByAutoBuild(path, parent, layer,calculator, request);
		}
		return jsonArray;
	}

	/**
	 * 手动建树的方式
	 * 
	 * @param path
	 * @param layer
	 * @param calculator
	 */
	private JSONArray loadAjaxTreeNodeByLayerBuild(String path, 
			int layer, Calculator calculator, HttpServletRequest request) throws Exception {
		TreeNodeAttr[] treeNodeAttr = getTreeNodeAttr();
		// A request below the last configured layer has no children and yields null.
		if (layer >= treeNodeAttr.length) {
			return null;
		}
		TreeNodeAttr nodeAttr = treeNodeAttr[layer];
		List jnArray = new ArrayList();
		produceAjaxTreeNode(nodeAttr, path, layer, jnArray, calculator, request);
		return JQNode.toJSONArray(jnArray);
	}

	/**
	 * 自动建树的方式
	 * 
	 * @param path
	 * @param parent
	 * @param layer
	 *            当前的层
	 * @param calculator
	 */
	private JSONArray loadAjaxTreeNodeByAutoBuild(String path, 
			String parent, int layer, Calculator calculator, 
			HttpServletRequest request) throws Exception {
		// Counts currentLayer from the path in the same way as loadAjaxTreeData.
		List jnArray = new ArrayList();
		int currentLayer = 0;
		if (path != null) {
			String[] nodePathArray = path.split("-");
			currentLayer = nodePathArray.length;
		}
		TableDataDictionary dict = getDictionary();
		RecursionDataModel cdm = (RecursionDataModel) dict.getTableData().createDataModel(
				calculator);
		// The value-path map is keyed by row index as a string, and each entry holds the row's
		// path array as read by needToAddNode.
		HashMap map = cdm.getValuePath();
		int index = 1;
		// null for the root request, or when no row has the parent value. That case only matters
		// at layer 0, where the parent is not compared.
		Object parentID = getIDByValue(dict, parent, calculator);
		for (int i = 0, hlen = cdm.getRowCount(); i < hlen; i++) {
			if (needToAddNode(cdm, (Object[]) map.get(i + ""),
					currentLayer, parentID)) {
				// Child ids are numbered from 1 in row order among the rows that are added. For
				// example, path "1-2" gives "1-2-1", "1-2-2" and so on.
				String id = path == null ? index + "" : path
						+ "-" + index;
				String value = cdm.getValueAt(i, dict.getValueColumnIndex()).toString();
				String text = cdm.getValueAt(i, dict.getKeyColumnIndex()).toString();
				// The fourth JQNode argument receives whether the row has children.
				boolean isLeaf = cdm.hasChildren(i);
				jnArray.add(new JQNode(id, value, text, isLeaf));
				index++;
			}
		}
		return JQNode.toJSONArray(jnArray);
	}

	/**
	 * A row belongs to the requested layer when its path array has exactly currentLayer+1 non-null
	 * entries and, below the root, its entry at currentLayer-1 equals the parent id. For example,
	 * at currentLayer 1 with parent id P, an array of P, X, null is added.
	 */
	private boolean needToAddNode(RecursionDataModel dataModel, 
			Object[] array, int currentLayer, Object parentID) {
		return dataModel.getNotNullLength(array) == currentLayer + 1
				&& (currentLayer == 0 || ComparatorUtils.equals(array[currentLayer - 1], parentID));
	}

	/**
	 * 根据value值得到ID
	 * 
	 * @param dict
	 * @param value
	 * @param calculator
	 * @return value所在行的ID，找不到时为null
	 * @throws TableDataException
	 */
	private Object getIDByValue(TableDataDictionary dict, String value,
			Calculator calculator) throws TableDataException {
		// Creates a fresh data model and returns the mark-field value of the first row whose value
		// column equals value; null value gives null.
		if (value == null) {
			return null;
		}
		RecursionDataModel dataModel = (RecursionDataModel) dict
				.getTableData().createDataModel(calculator);
		for (int i = 0, rowCount = dataModel.getRowCount(); i < rowCount; i++) {
			if (ComparatorUtils.equals(value, dataModel.getValueAt(i, dict.getValueColumnIndex()))) {
				return dataModel.getValueAt(i, dataModel.getMarkField());
			}
		}
		return null;
	}

	/**
	 * 取得树的node的值
	 * 
	 * @param treeNodeAttr
	 *            树的一层
	 * @param path
	 *            inode
	 * @param layer
	 *            当前的层
	 * @param nodes
	 *            ,用来保存节点的列表
	 * @param calculator
	 */
	private void produceAjaxTreeNode(TreeNodeAttr treeNodeAttr, String path, 
			int layer, List nodes, Calculator calculator, 
			HttpServletRequest request) throws Exception {
		DependenceNameSpace space = null;
		// A dependence namespace is pushed only for reload requests.
		String reloadFlag = WebUtils.getHTTPRequestParameter(request, "reload");
		if ("true".equalsIgnoreCase(reloadFlag)) {
			space = new DependenceNameSpace(
					WebUtils.getHTTPRequestParameter(request, "dependence"));
			calculator.pushNameSpace(space);
		}
		// 每一次访问都重新添加一次！
		treeNodeAttr.getDictionary().reset();
		Dictionary dictionary = treeNodeAttr.getDictionary();
		Iterator itr = dictionary.entrys(calculator);
		Condition condition = treeNodeAttr.getDictionary().getCondition();
		// The layerMap is taken from the calculator attribute and created and stored there if it
		// is absent.
		Map layerMap = (Map) calculator.getAttribute("layerMap");
		if (layerMap == null) {
			layerMap = new HashMap();
			calculator.setAttribute("layerMap", layerMap);
		}

		produceAjaxTreeNodeIntoList(nodes, itr, layerMap, layer, condition,
				path, calculator);
		calculator.removeNameSpace(space);

	}

	/**
	 * The local count shadows the field, so limit applies to this single layer, while start comes
	 * from the field. index advances only for entries that pass the condition. Ids therefore stay
	 * dense over accepted entries, including those skipped by start or duplicate removal.
	 */
	private void produceAjaxTreeNodeIntoList(List nodes, Iterator itr, 
			Map layerMap, int layer, Condition condition, String path,
			Calculator calculator) throws Exception {
		int index = 1;
        int repeatCount = 0;
        Set set = new HashSet();
        int count = 0;
		while (itr.hasNext()) {
			MV mv = (MV) itr.next();
			if(limit != 0 && count >= limit) {
				break;
			}
			Object obj = mv.getModel();
			// Stores this entry's value under the child layer number before the condition is
			// evaluated.
			layerMap.put(layer + 1 + "", obj);
			Object text = mv.getView();
			if (condition != null && !condition.eval(obj, calculator)) {
				continue;
			}
			Object id = null;
			if (layer == 0) {
				id = "" + index;
			} else {
				id = path + "-" + index;
			}
			// When duplicates are kept, every accepted entry counts toward start. When they are
			// removed, the set holds the MV entries already seen, and adding begins once the
			// distinct total exceeds start. With start 2, the first two distinct entries are
			// skipped.
			if(!isRemoveRepeat()) {          
				repeatCount++;
				if (repeatCount > start ) {
					nodes.add(new JQNode(id.toString(), FieldEditor
							.toJSONString(obj), FieldEditor
							.toJSONString(text), treeNodeAttr.length != layer + 1));
					count++;
                }
            } else{
                if (!set.contains(mv)) {
                    set.add(mv);
                    if (set.size() > start) {
                        nodes.add(new JQNode(id.toString(), FieldEditor
                                        .toJSONString(obj), FieldEditor
                                        .toJSONString(text), treeNodeAttr.length != layer + 1));
						count++;
					}
				}
            }   
			index++;
		}
	}

    /**
     * 直接生成整棵树的数据
     *
     * @param c 计算器
     * @param request 请求
     * @throws Exception 如果创建失败.
     */
    private JSONArray loadDirectTreeData(Calculator c, HttpServletRequest request) 
    		throws Exception {
        // Uses the calculator's layerMap, or a new map that is not stored back.
        DependenceNameSpace space = new DependenceNameSpace(
                WebUtils.getHTTPRequestParameter(request, "dependence"));
        c.pushNameSpace(space);
        Map layerMap = (Map)c.getAttribute("layerMap");
		if(layerMap == null){
			layerMap = new HashMap();
		}
		List jsonData = generatedDirectTreeData(layerMap, c, "", null);
		c.removeNameSpace(space);
		return QNode.createTreeNode(jsonData);
    }

    /**
     * 直接生成整棵树的数据
     *
     * @param sessionID 会话信息
     * @param c 计算器
     * @param request 请求
     * @throws Exception 如果创建失败.
     */
    private JSONArray loadDirectTreeData(SessionIDInfor sessionID, Calculator c,
    		HttpServletRequest request) 
    		throws Exception {
        // Pushes the session's execution parameters first and the request dependences on top, then
        // removes them in reverse order.
        ParameterMapNameSpace space1 = ParameterMapNameSpace.create(
        		sessionID.getParameterMap4Execute());
        DependenceNameSpace space = new DependenceNameSpace(
        		WebUtils.getHTTPRequestParameter(request, "dependence"));
        c.pushNameSpace(space1);
        c.pushNameSpace(space);
        // The layerMap is read from the session; a new map created here is not stored back.
        Map layerMap = (Map) sessionID.getAttribute("layerMap");
		if(layerMap == null){
			layerMap = new HashMap();
		}
		List jsonData = generatedDirectTreeData(layerMap, c, "", null);
		c.removeNameSpace(space);
		c.removeNameSpace(space1);
		return QNode.createTreeNode(jsonData, false);
    }

	/**
	 * Root nodes get parent id "0". repeatTotal is reset here because it accumulates across
	 * recursion. One set is shared by the whole traversal so duplicates are detected per parent
	 * id.
	 */
	private List generatedDirectTreeData(Map layerMap, 
			Calculator calculator, String filter, Object defaultValue) 
			throws Exception {
		List jsonData = new ArrayList();
		if (getTreeNodeAttr() != null) {
			repeatTotal = 0;
			traversalTreeDataByLayerBuild(layerMap, calculator,
					"0", 0, jsonData, new HashSet(), filter, 0, defaultValue);
		} else if (getDictionary() != null) {
			traversalTreeDataByAutoBuild(calculator, jsonData, filter, defaultValue);
		}

		return jsonData;
	}
	
	private List generatedFilterTreeData(Calculator calculator,
			HttpServletRequest request) throws Exception{
		// startIndex and limitIndex come from the request. Parsing stops at the first value that
		// fails, and that field and any after it keep their previous values.
		String scount = WebUtils.getHTTPRequestParameter(request, "startIndex");
		String slimit = WebUtils.getHTTPRequestParameter(request, "limitIndex");
		String filter = WebUtils.getHTTPRequestParameter(request, "filter");
		try{
			start = Integer.valueOf(scount).intValue();
			limit = Integer.valueOf(slimit).intValue();
		}catch(Exception e){

		}
		count = 0;
		Object defaultValue = null;
        String reloadFlag = WebUtils.getHTTPRequestParameter(request, "reload");
        // On reload, all layer dictionaries are reset and the request dependences are pushed
        // before the tree is rebuilt.
        if ("true".equalsIgnoreCase(reloadFlag)) {
            resetAllDictionary();
            DependenceNameSpace space = new DependenceNameSpace(
                    WebUtils.getHTTPRequestParameter(request, "dependence"));
            calculator.pushNameSpace(space);
        }

		Map layerMap = (Map)calculator.getAttribute("layerMap");
		if(layerMap == null){
			layerMap = new HashMap();
		}
		// defaultValue is always null here, so only the filter decides which nodes appear.
		return  generatedDirectTreeData(layerMap, calculator, filter, defaultValue);
	}
	
	/**
	 * Resets each layer dictionary so it recomputes its entries on the next entrys call; nothing
	 * happens in auto-build mode.
	 */
	private void resetAllDictionary() {
		if(treeNodeAttr == null) {
			return;
		}
		for(int i = 0, len = treeNodeAttr.length; i < len; i++){
			treeNodeAttr[i].getDictionary().reset();
		}
	}

	/**
	 * 逐层遍历TreeNodeAttr，把树的节点添加到列表中
	 * 
	 * @param layerMap
	 * @param calculator
	 * @param id
	 * @param layer
	 * @param jsonData
	 * @throws Exception
	 */
	private void traversalTreeDataByLayerBuild(Map layerMap, 
			Calculator calculator, String id,
			int layer, List jsonData, Set set,
			String filter, int repeatCount, Object newDefaultValue) 
			throws Exception {
		// Recursion stops past the last configured layer.
		if (layer == treeNodeAttr.length) {
			return;
		}
		int index = 1;
		Dictionary dictionary = treeNodeAttr[layer].getDictionary();
		dictionary.reset();
		Iterator itr = dictionary.entrys(calculator);
		Condition condition = dictionary.getCondition();
		MV mv = null;
		Object obj = null;
		Object text = null;
        boolean skipFlag = false;	// 是否可以跳过这个节点
		boolean notSelfFilter = false; //是否不是过滤的结果，相当于!(i.text.indexOf(search) > -1)
		List filterList = new ArrayList();
		// The filter splits into groups on ';' or '；' and each group into per-layer parts on ','
		// or '，'. "a,b;c" gives the groups [a, b] and [c]. Because String.split returns one empty
		// string for empty input, an empty filter gives one group with one empty part. That group
		// matches every node, so nothing is dropped.
		createFilterArrayList(filter, filterList); 
        while (itr.hasNext()) {
            mv = (MV) itr.next();
            // Reaching limit returns from this layer entirely. Enclosing layers keep looping but
            // return on the same check at their next entry.
            if(limit != 0 && count >= limit) {
            	return;
            }
            obj = mv.getModel();
            // Stores the current value under layer number layer+1 and exposes it to the condition
            // and to deeper dictionaries through a pushed namespace.
            layerMap.put(Utils.objectToString(new Integer(layer + 1)), obj);
            TreeLayerNameSpace space = new TreeLayerNameSpace(layerMap);
            calculator.pushNameSpace(space);
			text = mv.getView();

            if (condition != null && !condition.eval(obj, calculator)) {
				calculator.removeNameSpace(space);
				continue;
			}
			skipFlag = false;
			// skipFlag is true when no descendant matches the filter. The last layer has no
			// descendants, so it is always true there. A node is dropped only when neither it nor
			// any descendant matches.
			if (layer < treeNodeAttr.length - 1) {
				skipFlag = skipNode(filterList, layerMap, calculator, layer + 1);
			} else {
				skipFlag = true;
			}
			notSelfFilter = isNotSelf(filterList, Utils.objectToString(text),
					Utils.objectToString(obj), layer);
			if (notSelfFilter && skipFlag) {
				calculator.removeNameSpace(space);
				continue;
			}

			// The builder receives the running count and repeatTotal, and both are copied back
			// after the node is handled.
			TreeDataBuilder builder = new TreeDataBuilder(count, repeatTotal, layer, index,
					id, newDefaultValue, isMultipleSelection(),
					getDelimiter(), text, obj);
			builder.traversalTreeNode(jsonData, isRemoveRepeat(), set, mv, start, layer >= treeNodeAttr.length - 1);
			this.count = builder.count;
			this.repeatTotal = builder.repeatCount;
			calculator.removeNameSpace(space);
			// Children are traversed only when the builder kept the node expanded. A default-value
			// mismatch or a duplicate node stops the descent.
			if (builder.isExpand) {
				TreeLayerNameSpace newSpace = new TreeLayerNameSpace(layerMap);
				calculator.pushNameSpace(newSpace);
				traversalTreeDataByLayerBuild(layerMap, calculator,
						builder.id, layer + 1, jsonData, set, notSelfFilter ? filter : "",
						builder.repeatCount, builder.newValue);
				calculator.removeNameSpace(newSpace);
			}	
			// index advances only for entries that pass the condition and the filter, so sibling
			// ids stay consecutive.
			index++;
		}
	}

	/**
	 * Returns true when no filter group matches this value or text at this layer.
	 */
	private boolean isNotSelf(List filterList, String text, 
    		String value, int layer) {
    	for(int i = 0; i < filterList.size(); i++){
    		if(fixFilterValueOrText((String[]) filterList.get(i), value, text, layer)){
    			return false;
    		}
    	}
    	return true;
	}

	/**
	 * 通过table及table下的dictionary不断遍历生成Json数据。
	 * 
	 * @param calculator
	 * @param jsonData
	 * @param filterString
	 * @param newDefaultValue
	 * @throws Exception
	 */
	private void traversalTreeDataByAutoBuild(Calculator calculator, 
			List jsonData, String filterString, Object newDefaultValue) 
			throws Exception {
		// Creates one collapsed QNode per row, keyed by row id. idMap records which id belongs to
		// each row index, so output can follow row order.
		TableDataDictionary dictionary = getDictionary();
		RecursionDataModel dataModel = (RecursionDataModel) dictionary.getTableData().
			createDataModel(calculator);
		Map modeMap = new HashMap();
		Map idMap = new HashMap();
		String index;
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			index = Integer.toString(i);
			QNode qModel = new JQNode.QNode(dataModel.getId(i),
					dataModel.getParentId(i), dataModel.getValueAt(i,
							dictionary.getValueColumnIndex()).toString(), dataModel.getValueAt(i,
							dictionary.getKeyColumnIndex()).toString(), treeAttr.isMultipleSelection(),
					0, false, dataModel.hasChildren(i));
			modeMap.put(dataModel.getId(i), qModel);
			idMap.put(index, dataModel.getId(i));
		}
		// 是否有符合过滤条件或默认值的节点
        boolean[] isHasResultVisible = new boolean[1];
        isHasResultVisible[0] = false;
        // The one-element array serves as an output flag.
        setNodeExpandForTraversal(modeMap, dataModel, dictionary, filterString, 
				newDefaultValue, isHasResultVisible);
        // When no row matches the filter or default value, the result stays empty. With an empty
        // filter every row matches, since indexOf("") is 0.
        if (isHasResultVisible[0]) {
        	// 按行的顺序填List
        	for (int j = 0; j < dataModel.getRowCount(); j++) {
        		jsonData.add(modeMap.get(idMap.get(index = Integer.toString(j))));
        	}
        }
	}

	/**
	 * 遍历的时候，设置节点的展开
	 * @param modeMap
	 * @param dataModel
	 * @param dictionary
	 * @param filterString
	 * @param newDefaultValue
	 * @param isHasResultVisible
	 */
	private void setNodeExpandForTraversal(Map modeMap,
			RecursionDataModel dataModel, 
			TableDataDictionary dictionary,
			String filterString, Object newDefaultValue, 
			boolean[] isHasResultVisible) {
		List listD = new ArrayList();
		List filterList = new ArrayList();
		createArrayList(newDefaultValue, listD, filterString, filterList);
		
		// 先遍历形成树
		try{
		// Exceptions during the pass are swallowed, and nodes handled before the failure keep
		// their expand flags.
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			boolean isFixDefaultValue = false;
			boolean isLeaf = false;
			QNode qModel = null;
			String id = dataModel.getId(i);
			if(id == null) {
				continue;
			}
			String pID = dataModel.getParentId(i);
			String value = dataModel.getValueAt(i,
                    dictionary.getValueColumnIndex()).toString();
			String text = dataModel.getValueAt(i,
                    dictionary.getKeyColumnIndex()).toString();
			if (indexOfIgnoreCase(value.toString(), filterString)
                    || indexOfIgnoreCase(text.toString(), filterString)) {
				isHasResultVisible[0] = true;
			}
			// Depth comes from the dash count of the row id, so "1-2-3" gives layer 2.
			int layer = id.split("-").length - 1;
			// A non-empty filter takes priority, and in that case the default value is not
			// consulted.
			if(!com.fr.stable.StringUtils.isEmpty(filterString)){
		        for (int j = 0; j < filterList.size(); j++) {
		        	if(fixFilterValueOrText((String[]) filterList.get(j), value, text, layer)){
		        		isFixDefaultValue = true;
		        		// A match by a one-part group also expands all ancestors below, so the
		        		// match is reachable. A multi-part group matches layer by layer, so each
		        		// matching node expands itself.
		        		isLeaf = ((String[])filterList.get(j)).length == 1 ? true : false;
		        		break;
		        	}
		        }
			} else {
		        if(newDefaultValue != null) {
		        	for (int j = 0; j < listD.size(); j++) {
			        	if(fixDefaultValueOrText((String[]) listD.get(j), value, text, layer)){
			        		isFixDefaultValue = true;
			        		isLeaf = ((String[])listD.get(j)).length == 1 ? true : false;
			        		break;
			        	}
			        }
		        }
			}
			isHasResultVisible[0] = isFixDefaultValue == true ? true : isHasResultVisible[0]; 
			qModel = (QNode)modeMap.get(id);
			if(qModel != null && isFixDefaultValue == true) {
				qModel.setExpand(true);
			}
			if (isLeaf){
				// Climbs through parent ids, stopping at a missing parent or one already expanded,
				// because that parent's ancestors were handled when it was expanded.
				while(isFixDefaultValue) {// 不断向上移动设置双亲展开
					qModel = (QNode) modeMap.get(pID);
					if(qModel == null || qModel.isExpand()){
						break;
					}
	        		pID = qModel.getParentID();
					qModel.setExpand(true);
				}
			}
		}
		} catch (Exception e) {
			// 忽略遍历中的异常
		}
	}

	/**
	 * An FArray of FArrays gives one comma-split path per inner array, using its string form. Any
	 * other non-null default gives a single path from its comma-split string. A filter list is
	 * built as well.
	 */
	private void createArrayList(Object newDefaultValue, List listD,
			String filterString, List filterList) {
		if(newDefaultValue instanceof FArray){
			for(int i = 0; i < ((FArray)newDefaultValue).length(); i++) {
				if(((FArray)newDefaultValue).elementAt(i) instanceof FArray){
					listD.add(Utils.objectToString(((FArray)newDefaultValue).elementAt(i)).split(","));
				}
			}
		} 
		if(newDefaultValue != null && listD.size() == 0) {
			listD.add(Utils.objectToString(newDefaultValue).split(","));
		}
		createFilterArrayList(filterString, filterList); 
	}
	
	private void createFilterArrayList(String filterString, List filterList) {
		if(filterString != null){
	        String regex1 = "[;；]";
	        String regex2 = "[,，]";
	        String[] filters = filterString.split(regex1);
	        for (int i = 0; i < filters.length; i++) {
	        	filterList.add(filters[i].split(regex2));
	        }
		}
	}
	
	/**
	 * A one-part group matches a node at any layer. A longer group compares its part at the node's
	 * layer. For example, [A, B] at layer 1 matches value or text "B", and layers past the last
	 * part never match. Comparison is by exact equality.
	 */
	private boolean fixDefaultValueOrText(String[] strings, 
			String value, String text, int layer){
		if(strings.length == 1){
			return ComparatorUtils.equals(value, strings[0]) 
					|| ComparatorUtils.equals(text, strings[0]);
		} else if(strings.length > 1){
			if(layer < strings.length) {
				return ComparatorUtils.equals(value, strings[layer]) 
						|| ComparatorUtils.equals(text, strings[layer]);
			}
		}
		return false;
	}
	
	/**
	 * Same layer rules as fixDefaultValueOrText, but a part matches when it occurs anywhere in the
	 * value or text, ignoring case.
	 */
	private boolean fixFilterValueOrText(String[] strings, 
			String value, String text, int layer){
		if(strings.length == 1){
			return indexOfIgnoreCase(value, strings[0]) 
					|| indexOfIgnoreCase(text, strings[0]);
		} else if(strings.length > 1){
			if(layer < strings.length) {
				return indexOfIgnoreCase(value, strings[layer]) 
						|| indexOfIgnoreCase(text, strings[layer]);
			}
		}
		return false;
	}
	
    /**
     * Returns false as soon as any accepted entry at this layer, or recursively below it, matches
     * a filter group, and returns true when none does. The condition's namespace is removed in
     * finally, even when evaluation throws.
     */
    private boolean skipNode(List filterList, Map layerMap, 
    		Calculator calculator, int layer){
    	Dictionary dictionary = treeNodeAttr[layer].getDictionary();
		// 每一次访问都重新添加一次！
		dictionary.reset();
		Iterator itr = dictionary.entrys(calculator);
		Condition condition = dictionary.getCondition();
		Object obj = null;
		Object text = null;
		MV mv = null;
		while(itr.hasNext()) {
			mv = (MV) itr.next();
			obj = mv.getModel();
			layerMap.put(Utils.objectToString(new Integer(layer + 1)), obj);
			TreeLayerNameSpace space = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(space);
			text = mv.getView();
			boolean accepted;
			try {
				accepted = condition == null || condition.eval(obj, calculator);
			} finally {
				calculator.removeNameSpace(space);
			}
			if (!accepted) {
				continue;
			}
			if (!isNotSelf(filterList, Utils
					.objectToString(text), Utils.objectToString(obj),
					layer)) {
				return false;
			}
			TreeLayerNameSpace spaceNew = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(spaceNew);
			if (layer < treeNodeAttr.length - 1
					&& !skipNode(filterList, layerMap, calculator, layer + 1)) {
				return false;
			}
			calculator.removeNameSpace(spaceNew);
		}
		return true;
    }
	
    /**
     * Upper-cases both sides, so an empty condition always matches.
     */
    private boolean indexOfIgnoreCase(String src, String condition){
        return (src.toUpperCase()).indexOf(condition.toUpperCase()) > -1;
    }
    
	/**
	 * Each TreeNodeAttr child is appended and the array rebuilt, so XML order becomes layer order.
	 * A Dictionary or MVList tag sets the auto-build dictionary. Of widgetValue, text and
	 * databinding, the last one read wins.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("TreeAttr")) {
				TreeAttr treeAttribute = new TreeAttr();
				treeAttribute.readXML(reader);
				setTreeAttr(treeAttribute);
			} else if (name.equals("TreeNodeAttr")) {
				TreeNodeAttr nodeAttr = new TreeNodeAttr();
				reader.readXMLObject(nodeAttr);
				treeNodeList.add(nodeAttr);
				setTreeNodeAttr((TreeNodeAttr[]) treeNodeList
						.toArray(new TreeNodeAttr[treeNodeList.size()]));
				nodeOrDict = getTreeNodeAttr();
			} else if (name.equals("isAutoBuild")) {
				setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
			} else if (name.equals("Dictionary") || name.equals("MVList")) {
				dictionary = (TableDataDictionary)DataXMLUtils.readXMLDictionary(reader);
				nodeOrDict = dictionary;
			} else if ("widgetValue".equals(name)) {
				widgetValue = new WidgetValue();
				reader.readXMLObject(widgetValue);
			} else if ("text".equals(name)) {
				widgetValue = new WidgetValue(reader.getElementValue());
			} else if ("databinding".equals(name)) {
				widgetValue = new WidgetValue(DataBinding
						.String2DataBinding(reader.getElementValue()));
			}
		}
	}

	/**
	 * An empty widgetValue is created when none exists, so its element is always written.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (treeAttr != null) {
			treeAttr.writeXML(writer);
		}
		if (treeNodeAttr != null) {// 对TreeNodeAttr循环
			for (int j = 0, len = treeNodeAttr.length; j < len; j++) {
				writer.startTAG("TreeNodeAttr");
				treeNodeAttr[j].writeXML(writer);
				writer.end();
			}
		}
		writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();
		if (dictionary != null) {
			GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
		}
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		widgetValue.writeXML(writer);
	}

	/**
	 * Compares tree attributes and the layer array by value, and the dependence map by identity.
	 */
	public boolean equals(Object o) {
		return o instanceof TreeEditor
				&& super.equals(o)
				&& ComparatorUtils.equals(treeAttr, ((TreeEditor) o).treeAttr)
				&& ComparatorUtils.equals(treeNodeAttr,
						((TreeEditor) o).treeNodeAttr)
				&& (this.depandenceMap == ((TreeEditor)o).depandenceMap);
	}

	/**
	 * The layer array is copied into a new array that holds the same TreeNodeAttr elements, not
	 * clones of them.
	 */
	public Object clone() throws CloneNotSupportedException {
		TreeEditor editor = (TreeEditor) super.clone();
		if (treeAttr != null) {
			editor.treeAttr = (TreeAttr) treeAttr.clone();
		}
		if (treeNodeAttr != null) {// 对TreeNodeAttr循环
			List treeNodeList = new ArrayList();
			for (int i = 0, len = treeNodeAttr.length; i < len; i++) {
				treeNodeList.add(treeNodeAttr[i]);
			}
			editor.treeNodeAttr = (TreeNodeAttr[]) treeNodeList
					.toArray(new TreeNodeAttr[treeNodeList.size()]);
		}
		editor.isAutoBuild = this.isAutoBuild;
		return editor;
	}

	public boolean isAutoBuild() {
		return isAutoBuild;
	}

	public void setAutoBuild(boolean isAutoBuild) {
		this.isAutoBuild = isAutoBuild;
	}

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public TableDataDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(TableDataDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Returns the layer array first, then the dictionary, and otherwise the stored field.
	 */
	public Object getNodeOrDict() {
		if (getTreeNodeAttr() != null) {
			return getTreeNodeAttr();
		} else if (getDictionary() != null) {
			return getDictionary();
		}
		return nodeOrDict;
	}

	/**
	 * An array switches to layer mode and clears the dictionary; a dictionary does the reverse.
	 * Any other object is only stored.
	 */
	public void setNodeOrDict(Object nodeOrDict) {
		this.nodeOrDict = nodeOrDict;
		if (nodeOrDict instanceof TreeNodeAttr[]) {
			this.treeNodeAttr = (TreeNodeAttr[]) nodeOrDict;
			this.dictionary = null;
		} else if (nodeOrDict instanceof TableDataDictionary) {
			this.dictionary = (TableDataDictionary) nodeOrDict;
			this.treeNodeAttr = null;
		}
		this.nodeOrDict = nodeOrDict;
	}

	public WidgetValue getWidgetValue() {
		return widgetValue;
	}

	public void setWidgetValue(WidgetValue widgetValue) {
		this.widgetValue = widgetValue;
	}

	public int[] getValueType() {
		return new int[] { 1, 2, 3 };
	}


	/**
	 * Per-node helper for layer-built trees. It derives the node id, whether to descend into
	 * children, and the default value narrowed for those children. traversalTreeNode then appends
	 * the node and advances the counters, which the caller copies back.
	 */
	private static class TreeDataBuilder {
        private int count;
		private int repeatCount;

		private boolean isMultipleSelction;

		private Object text, value;

		private String parentId;

		private String id;

		private boolean isExpand;

		private Object newValue;

		/**
		 * The caller passes the view as obj and the model as value, so text holds the display text
		 * and value holds the node value.
		 */
		public TreeDataBuilder(int count, int repeatCount, int layer, int index, String bid,
				Object defaultValue, boolean isMultipleSelction,
				String delimiter, Object obj, Object value) {
			this.repeatCount = repeatCount;
			this.count = count;
			this.isMultipleSelction = isMultipleSelction;
			this.text = obj;
			this.value = value;
			this.parentId = bid;
			buildTreeDataByDefalultValue(
					defaultValue, layer, index,	delimiter);

		}

		/**
		 * 当有defalultvalue时，把树中的值和defalutvalue相比较，来确定node的展开合闭合
		 * 
		 * @param defaultValue
		 * @param layer
		 * @param index
		 * @param delimiter
		 */
		private void buildTreeDataByDefalultValue(
				Object defaultValue, int layer, int index,
				String delimiter) {
			// Layer 0 with index 3 gives "3". Layer 2 under parent "3-1" with index 2 gives
			// "3-1-2".
			if (layer == 0) {
				id = Utils.objectToString(new Integer(index));
			} else {
				id = parentId + "-" + index;
			}
			// With no default value every node stays expanded and newValue stays null, so the full
			// subtree is traversed.
			isExpand = true;
			newValue = null;
			if (defaultValue != null) {
				Object[] oc;
				// The default may be an Object[], an FArray, or a string split by the delimiter
				// (";" for multiple selection, "," otherwise).
				if (defaultValue instanceof Object[]) {
					oc = (Object[]) defaultValue;
				} else if (defaultValue instanceof FArray){
					oc = ((FArray)defaultValue).asObjects();
				} else {
					oc = defaultValue.toString().split(delimiter);
				}
				setNodeExpandForBuild(oc, layer);
			}
		}
		
		/**
		 * 逐层建树时，直接处理expand
		 * @param oc
		 * @param layer
		 */
		private void setNodeExpandForBuild(Object[] oc, int layer) {
			// Each selected path is tested at this layer. For example, with paths "A,B" and "C,D"
			// at layer 0, node "A" keeps only "A,B" and is expanded, while node "X" keeps none and
			// is collapsed. A path with no part at this layer also sets expand.
			if (isMultipleSelction) {
				List list = new ArrayList();
                isExpand = false;
				for (int i = 0; i < oc.length; i++) {
					if (oc[i] instanceof JSONArray) {
						JSONArray js = (JSONArray) oc[i];
						if (js.length() <= layer) {
							isExpand = true;
							continue;
						}
						try {
							if (ComparatorUtils.equals(js.get(layer), value)
									|| ComparatorUtils.equals(js.get(layer), text)) {
								list.add(js);
								isExpand = true;
							}
						} catch (JSONException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					} else {
						String[] names = oc[i].toString().split(",");
						if (names.length <= layer) {
							isExpand = true;
						} else if (ComparatorUtils
								.equals(names[layer], value)
								|| ComparatorUtils.equals(names[layer], text)) {
							list.add(StringUtils.join(",", names));
							isExpand = true;
						}
					}

				}
				// No matching path gives a null newValue, so children built under this node keep
				// their default expanded state.
				newValue = list.size() == 0 ? null : list.toArray();
			} else {
				// For a single selection the whole path is passed down unchanged. With "A,B", node
				// "A" at layer 0 and node "B" at layer 1 expand, and layer 2 does not, because the
				// path has only two parts.
				newValue = oc;
				isExpand = needToSetExpand(oc, layer);
			}
		}

		private boolean needToSetExpand(Object[] oc, int layer) {
			return oc.length > layer
					&& (ComparatorUtils.equals(oc[layer], value) 
							|| ComparatorUtils.equals(oc[layer], text));
		}


		/**
		 * When duplicates are removed, the key is the parent id plus the entry, so the same entry
		 * under different parents is kept. A repeat under the same parent is not added and is
		 * collapsed, which stops descent. When duplicates are kept, every node counts toward start
		 * across the whole tree.
		 */
		private void traversalTreeNode(List jsonD, boolean isEliminateRe, Set set, 
				MV mv, int start, boolean isLeaf) throws Exception {
			if(isEliminateRe){
				if (!set.contains(new Node(parentId, mv))) {
                    set.add(new Node(parentId, mv));
                    if (set.size() > start) {
                        QNode q = new QNode(id, parentId, FieldEditor.toJSONString(value),
                                FieldEditor.toJSONString(text), isMultipleSelction, 0,
                                isExpand, !isLeaf);
                        jsonD.add(q);
						count++;
                    }
                } else {
					isExpand = false;
				}
			} else {
				repeatCount++;
				if (repeatCount > start) {
	                QNode q = new QNode(id, parentId, FieldEditor.toJSONString(value),
	                        FieldEditor.toJSONString(text), isMultipleSelction, 0,
	                        isExpand, !isLeaf);
	                jsonD.add(q);
					count++;
                }
			}
		}
	}
}
