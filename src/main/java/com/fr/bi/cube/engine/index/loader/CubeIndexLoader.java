/*
 * Keeps a process-wide singleton that lazily creates and caches one TableIndex per table, and
 * turns grouped cube results into chart tables and cross tables. Table lookups spin until the
 * status becomes LOADED. Threads that register a lock are woken when the status becomes LOADED or
 * when releaseAll runs. loadGroup is the core path: for each summary target and each of its
 * calculated keys, it builds column keys from the row dimensions, turns filter-map entries into
 * keys carrying GroupValueIndex filters, prepends user-right and bind keys, and gets a grouped
 * Node through getSumGroupValue, which reuses or extends groups cached in GroupManager. The
 * per-key roots are merged, then calculator targets are filled in. Every new map entry, and every
 * fresh group built under low memory, can first release existing indexes and cached groups.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.cube.engine.calculator.filter.DateKeyTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeDeltraTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.CrossRoot;
import com.fr.bi.cube.engine.result.CrossValue;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.filter.DateDeltraFilter;
import com.fr.bi.cube.engine.result.filter.DateFilter;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.result.filter.NumberFieldFilter;
import com.fr.bi.cube.engine.result.filter.StringFilter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.DateDeltraFilterColumnKey;
import com.fr.bi.cube.engine.store.Group;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.UserRightColumnKey;
import com.fr.bi.cube.engine.store.UserRightDateDeltraColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.stable.EnvChangedListener;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide holder of the per-table cube indexes, keyed by table. Lookups wait until the status
 * is LOADED, and entries may be dropped whenever free memory runs low.
 */
public class CubeIndexLoader {
    /**
     * LOADED means the indexes are ready. Lookups in this class spin until it is set, and
     * setting it wakes every thread registered through regeistIndexCheck.
     */
    private volatile byte status = BIConstant.STATUS.UNLOAD;
    /**
     * Lock objects of threads blocked in regeistIndexCheck; notifyCheckList empties it as it wakes
     * them.
     */
    private List indexCheckList = new ArrayList();

    public byte getTableStatus(){
        return status;
    }

    public void setStatus(byte status){
        this.status = status;
        // Only the transition to LOADED releases waiters. Other values leave registered threads
        // blocked.
        if(status == BIConstant.STATUS.LOADED){
            notifyCheckList();
        }
    }

    /**
     * Blocks the calling thread on the given lock until the status is LOADED or releaseAll runs.
     * The lock is added under its own monitor before the status is checked, so a notify issued
     * during the call is not lost. An interrupt ends the wait quietly.
     */
    public void regeistIndexCheck(Object lock){
        synchronized (lock){
            indexCheckList.add(lock);
            try {
                // Waits a single time without re-checking, so the method returns on the first
                // wake-up whatever the status is then. If the status is already LOADED, the lock
                // stays listed until the next notifyCheckList.
                if(status != BIConstant.STATUS.LOADED) lock.wait();
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Wakes each listed lock and removes it, so a registration is notified at most once. Null
     * entries are simply dropped.
     */
    private void notifyCheckList(){
        Iterator iter = indexCheckList.iterator();
        while(iter.hasNext()){
            Object lock = iter.next();
            if(lock != null){
                synchronized (lock){
                    lock.notifyAll();
                }
            }
            iter.remove();
        }
    }
    
	/**
	 * Cached instance returned by getInstance; envChanged clears it so the next getInstance picks
	 * up the fresh holder instance.
	 */
	private static CubeIndexLoader loader;
	
	protected CubeIndexLoader() {
		
	}

	static {
		// Runs when the class is initialized, so every environment change from then on releases
		// the current indexes and installs a new loader.
		GeneralContext.addEnvChangedListener(new EnvChangedListener(){
			public void envChanged() {
			    CubeIndexLoader.envChanged();
			}
		});
	}
	
	/**
	 * Releases the old loader's indexes and wakes its waiters before swapping instances. The new
	 * instance starts with status UNLOAD, so table lookups on it spin until setStatus(LOADED) is
	 * called on it.
	 */
	public static void envChanged(){
		if (loader != null) {
			loader.releaseAll();
		}
		loader = null;
		INDEXHOLDER.holder = new CubeIndexLoader();
	}
	
	// 持有单例实例
	private static class INDEXHOLDER{
		/**
		 * Created when INDEXHOLDER is first touched; envChanged reassigns it, so it is not fixed
		 * for the life of the process.
		 */
		private static CubeIndexLoader holder = new CubeIndexLoader();
	}

	/**
	 * The first call copies the holder into loader; later calls return that cached value until
	 * envChanged sets it back to null.
	 */
	public static CubeIndexLoader getInstance() {
		if (loader == null) {
			loader = INDEXHOLDER.holder;
		}
		return loader;
	}
	
	/**
	 * A concurrent map whose put first runs MemoryFit, so storing a new table index may first
	 * release the contents of existing indexes and all cached groups. put is synchronized on the
	 * map instance.
	 */
	private class DynamicHashtable extends ConcurrentHashMap {

		private static final long serialVersionUID = -5348478368548625578L;

		public synchronized Object put(Object key, Object value) {
			CubeIndexLoader.this.MemoryFit();
			return super.put(key, value);
		}

	}

	/**
	 * Threshold compared with CubeUtils.getAvailableMemSize by MemoryFit; getSumGroupValue uses
	 * its own threshold of 64.
	 */
	private static int min_memsize = 128;
	/**
	 * Keys are BITableKey values from new BITableKey(...) or table.createKey(); values are
	 * TableIndex instances.
	 */
	private Map indexMap = new DynamicHashtable();
	
	/**
	 * Compares the reported available memory with min_memsize. For example, a reading of 100
	 * releases every table's indexes and GroupManager's groups, while 200 does nothing.
	 */
	public void MemoryFit(){
		if(CubeUtils.getAvailableMemSize() <= min_memsize){
			releaseIndexs();
			GroupManager.getGroupManager().release();
		}
	}

	/**
	 * Calls releaseIndexs on each TableIndex but keeps the map entries. releaseAll instead calls
	 * release and clears the map.
	 */
	public void releaseIndexs(){
		for(Iterator iter=indexMap.entrySet().iterator(); iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			((TableIndex)entry.getValue()).releaseIndexs();
		}
		System.gc();
	}
	
	/**
	 * Waits for the LOADED status, then returns the table's index, creating and registering it on first
	 * use. If creation fails, the error is logged and null is returned.
	 */
	public TableIndex getTableIndex4Columns(String dbName,
			String schemaName, String tableName) {
	    // Polls every 10 ms. Interrupts are swallowed, so the loop only ends once another thread
	    // sets LOADED.
	    while(status != BIConstant.STATUS.LOADED){
	        try {
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
	    }
		BITableKey key = new BITableKey(dbName, schemaName, tableName);
		TableIndex index = (TableIndex) indexMap.get(key);
		if (index == null) {
		    try{
		    	// If construction throws, the error is logged and null is returned. Nothing is
		    	// stored, so the next call tries again.
		    	index = new TableIndex(dbName, schemaName, tableName);
		    	// Goes through DynamicHashtable.put, so MemoryFit runs before the new index is
		    	// stored.
		    	indexMap.put(key, index);
		    } catch(Exception e){
		    	FRContext.getLogger().error(new StringBuffer().append("table:").append(dbName).append(".")
                		.append(schemaName).append(".").append(tableName)
                		.append("not exist!").append(e.getMessage()).toString());
		    }
		}
		return index;
	}

	/**
	 * Same wait-then-create logic as getTableIndex4Columns, with the key taken from
	 * table.createKey().
	 */
	public TableIndex getTableIndex(BITableDefine table) {
        while(status != BIConstant.STATUS.LOADED){
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
        }
		TableIndex index = (TableIndex) indexMap.get(table.createKey());
		if (index == null) {
		    try{
		        index = new TableIndex(table.getDbName(),
		                table.getSchema(), table.getTableName());
		        indexMap.put(table.createKey(), index);
		    }catch(Exception e){
		        FRContext.getLogger().error(new StringBuffer().append("table:").append(table.getDbName()).append(".")
                		.append(table.getSchema()).append(".").append(table.getTableName())
                		.append("not exist!").append(e.getMessage()).toString());
		    }
		}
		return index;
	}

	public TableIndex getTableIndex(String dbName,
			String schemaName, String tableName) {
		// Delegates to the overload that takes a BITableKey.
		return getTableIndex(new BITableKey(dbName, schemaName, tableName));
	}

	public int getFieldIndex(BIAbstractFieldDefine field) {
		// Resolves the field's column position inside its table's index, waiting for LOADED
		// through getTableIndex4Columns.
		return getTableIndex4Columns(field.getDbName(), field.getSchema(),
				field.getTableName()).getColumnIndex(field.getFieldName());
	}

	public ColumnKey createColumnKey(BIAbstractFieldDefine field) {
		// Pairs the field with its column position from getFieldIndex.
		return new ColumnKey(field, getFieldIndex(field));
	}	
	//将分组结果展开为图表用的二维表数据
	public TableData loadChartData(BIDimension[] dimensions,
			BIDimension[] dimensions2, BIDimension[] switch_dimensions, BISumaryTarget[] targets, BISumaryTarget[] postTargets,
			Map filterMap, BITargetBind targetBind, String sessionID, boolean net) throws NoneAccessablePrivilegeException{
		// Without targets, no table is built. With one target, the first dimension of dimensions
		// and of dimensions2 are each kept. For example, dims [A,B] and dims2 [C] give columns A,
		// C, t. With several targets, only dimensions[0] is kept and dimensions2 is ignored, so
		// dims [A,B] with targets t1..t3 give columns A, t1, t2, t3.
		if(targets.length == 0) return null;
		String[] targetNames;
		BISumaryTarget[] copy_targets;
		String[] dimensionNames;
		BIDimension[] copy_dimensions;
		if(targets.length == 1){
			targetNames = new String[1];
			copy_targets = new BISumaryTarget[1];
			targetNames[0] = targets[0].getName();
			copy_targets[0] = targets[0];
			List tempDimensionNames = new ArrayList();
			List tempDimensions = new ArrayList();
			if(dimensions.length > 0){
				tempDimensionNames.add(dimensions[0].getName());
				tempDimensions.add(dimensions[0]);
			}
			if(dimensions2.length > 0){
				tempDimensionNames.add(dimensions2[0].getName());
				tempDimensions.add(dimensions2[0]);
			}
			dimensionNames = (String[])tempDimensionNames.toArray(new String[tempDimensionNames.size()]);
			copy_dimensions = (BIDimension[])tempDimensions.toArray(new BIDimension[tempDimensions.size()]);
		}else{
			targetNames = new String[targets.length];
			copy_targets = new BISumaryTarget[targets.length];
			List tempDimensionNames = new ArrayList();
			List tempDimensions = new ArrayList();
			for(int i = 0, len = targets.length; i < len; i++){
				targetNames[i] = targets[i].getName();
				copy_targets[i] = targets[i];
			}
			if(dimensions.length > 0){
				tempDimensionNames.add(dimensions[0].getName());
				tempDimensions.add(dimensions[0]);
			}
			dimensionNames = (String[])tempDimensionNames.toArray(new String[tempDimensionNames.size()]);
			copy_dimensions = (BIDimension[])tempDimensions.toArray(new BIDimension[tempDimensions.size()]);
		}
		// The tree is grouped on postTargets with sortType -1 and the global group cache, while
		// the values read below use keys built from copy_targets.
		Node root = loadGroup(copy_dimensions, switch_dimensions, postTargets, -1, filterMap, true, targetBind, sessionID);
		// When net is false, rows are read from the tree returned by createTempShowNode instead of
		// the grouped tree.
		if(!net){
			root = root.createTempShowNode();
		}
		EmbeddedTableData data = new EmbeddedTableData();
		//定义列名
		for(int i = 0, len = dimensionNames.length; i < len; i++){
			data.addColumn(dimensionNames[i], classForName("java.lang.String"));
		}
		for(int i = 0, len = targetNames.length; i < len; i++){
			data.addColumn(targetNames[i], classForName("java.lang.Double"));
		}
		
		// Descends to the leftmost leaf; rows are then produced by following getSibling from that
		// leaf.
		while(root.getFirstChild() != null){
			root = root.getFirstChild();
		}
		Node loopRoot = root;
		TargetGettingKey[] keys = new TargetGettingKey[copy_targets.length];
		for(int i = 0, len = copy_targets.length; i < len; i++){
			keys[i] = new TargetGettingKey(copy_targets[i].createSumaryKey(), copy_targets[i].getName());
		}
		while(loopRoot != null){
			List row = new ArrayList();
			Node current = loopRoot;
			// Target values are appended first, then dimension labels are inserted at the front
			// while climbing to the root, from the last dimension backwards. Example: leaf path
			// x→y with two targets yields ["x","y",v1,v2]. This needs the leaf depth to equal
			// copy_dimensions.length.
			for(int i = 0, len = keys.length; i < len; i++){
				row.add(current.getSumaryValue(keys[i]));
			}
			int index = copy_dimensions.length;
			while(current.getParent() != null){
				index--;
				row.add(0, copy_dimensions[index].toString(current.getData()));
				current = current.getParent();
			}
			data.addRow(row);
			loopRoot = loopRoot.getSibling();
		}
		return data;
	}
	
	/**
	 * Null data acts as a wildcard that selects all children, which is how subtotal positions are
	 * matched. Otherwise only the matching child is selected, or none.
	 */
	private static List getChildValue(Node root, Object data){
		List childNodes = new ArrayList();
		if(data == null){
			childNodes = root.getChilds();
		}else{
			Node child =root.getChild(data);
			if(child != null)
				childNodes.add(child);
		}
		return childNodes;
	}
	
	private Node getSumSortedGroupValue(ColumnKey[] columnKeys, BITargetKey targetKey, int targetBegin, int calculateBegin, int sortType, boolean useGlobalMemory){
		// Pure pass-through to getSumGroupValue.
		return getSumGroupValue(columnKeys, targetKey, targetBegin, calculateBegin, sortType, useGlobalMemory);
	}
	
	/**
	 * Tries three sources in order. First, a group cached under exactly this table key and these
	 * column keys. Next, the longest cached prefix of the keys, which is extended into a child
	 * Group and cached if useGlobalMemory is true. Last, a fresh Group over all keys. Example:
	 * [u,a,b] missing but [u,a] cached gives new Group(2, parent, [u,a,b]).
	 */
	private Node getSumGroupValue(ColumnKey[] columnKeys, BITargetKey targetKey, int targetBegin, int calculateBegin, int sortType, boolean useGlobalMemory){
		BITableKey key = targetKey.createKey();
		if(GroupManager.getGroupManager().contains(key, columnKeys)){
			return GroupManager.getGroupManager().getGroup(key, columnKeys).executor(sortType, targetKey, targetBegin, calculateBegin);
		}else{
			// Stops at i > 0, so a prefix of length zero is never looked up.
			for(int i = columnKeys.length - 1; i > 0; i--){
				ColumnKey[] starts = new ColumnKey[i];
				System.arraycopy(columnKeys, 0, starts, 0, i);
				if(GroupManager.getGroupManager().contains(key, starts)){
					Group parent = GroupManager.getGroupManager().getGroup(key, starts);
					Group child = new Group(starts.length, parent, columnKeys);
					if(useGlobalMemory)GroupManager.getGroupManager().addGroup(key, columnKeys, child);
					return child.executor(sortType, targetKey, targetBegin, calculateBegin);
				}
			}
		}
		Group group = new Group(columnKeys);
		// Under low memory (below 64 as reported), indexes and groups are dropped before the fresh
		// group is possibly cached.
		if(CubeUtils.getAvailableMemSize() < 64){
			CubeIndexLoader.getInstance().releaseIndexs();
			GroupManager.getGroupManager().release();
		}
		if(useGlobalMemory)GroupManager.getGroupManager().addGroup(key, columnKeys, group);
		return group.executor(sortType, targetKey, targetBegin, calculateBegin);
	}
	
	public Object getGroup(ColumnKey columnKey){
		// Loads the group for the key's column along its relation list from the owning table
		// index.
		return getTableIndex(columnKey).loadGroup(columnKey.getRelationList(), columnKey.getColumnIndex());
	}
	
	public void loadGroupIndex(ColumnKey columnKey){
		// Skips keys whose column index is negative, such as -1.
		if(columnKey.getColumnIndex() > -1)
			getTableIndex(columnKey).loadGroup(columnKey.getRelationList(), columnKey.getColumnIndex());
	}
	
	/**
	 * Descends one tree level per data element, keeping matching children, or all children for a
	 * null element. Each target then computes its value from the collected nodes, and null results
	 * are left out of the map. Example: [x, null] collects every child of x. It returns null for
	 * empty data or when no node matches.
	 */
	private static Map getCrossValue(Node root, Object[] data, TargetGettingKey[] targetKeys){
		if(data.length == 0){
			return null;
		}
		List childNodes = getChildValue(root, data[0]);
		for(int i = 1, len = data.length; i < len; i++){
			Object value = data[i];
			Iterator iterator = childNodes.iterator();
			List tempNodes = new ArrayList();
			while(iterator.hasNext()){
				Node child = (Node)iterator.next();
				tempNodes.addAll(getChildValue(child, value));
			}
			childNodes = tempNodes;
		}
		if(childNodes.size() == 0){
			return null;
		}
		Map map = new HashMap();
		for(int i =0, len=targetKeys.length;i < len; i++){
			Double d = targetKeys[i].getTargetKey().calculateChildNodes(targetKeys[i], childNodes);
			if(d != null)
				map.put(targetKeys[i], d);
		}
		return map;
	}
	
	public CrossRoot loadCrossGroup(BIDimension[] row, BIDimension[] column,
			BIDimension[] summary_column, BISumaryTarget[] targets, int sortType, Map filterMap, BITargetBind targetBind, String sessionID, boolean net, TargetGettingKey[] postCalTargetKeys) throws NoneAccessablePrivilegeException {
		// The header cell is built from the dimension and target names; see getCrossRootValue.
		Object rootTarget = getCrossRootValue(row, column, targets);
		CrossRoot root = new CrossRoot(rootTarget);

		// The column and row trees are grouped independently with sortType and without the global
		// cache. summary_column serves as the filter dimensions for both.
		Node columnNode = loadGroup(column, summary_column, targets, sortType, filterMap, false, targetBind, sessionID);
		Node rowNode = loadGroup(row, summary_column, targets, sortType, filterMap, false, targetBind, sessionID);
		// The same net flag later selects the totals used by createCrossValue to size the matrix.
		if(!net){
			columnNode = columnNode.createTempShowNode();
			rowNode = rowNode.createTempShowNode();
		}
		root.setColumnNode(columnNode);
		root.setRowNode(rowNode);
		// Cell values come from a third tree grouped on row and column dimensions together, inside
		// createCrossValue.
		CrossValue[][] values = createCrossValue(columnNode, rowNode, row, column, summary_column, targets, filterMap, targetBind, sessionID, net, postCalTargetKeys);
		root.setCrossMap(values);
		return root;
	}
	
	public Node loadGroup(BIDimension[] row, BIDimension[] column, BISumaryTarget[] targets, int sortType, Map filterMap, boolean useGlobalMemory, BITargetBind targetBind, String sessionID){
		// Only design sessions may load groups. Any other session type raises
		// NoneAccessablePrivilegeException, so biDesignSessionIDInfo is non-null from here on.
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		BIDesignSessionIDInfo biDesignSessionIDInfo = null;
		if(sessionIDInfor instanceof BIDesignSessionIDInfo){
			biDesignSessionIDInfo = (BIDesignSessionIDInfo)sessionIDInfor;
		} else {
			throw new NoneAccessablePrivilegeException();
		}
		int target_length = targets.length;
		int row_length = row.length;
		List roots = new ArrayList();
		List keys = new ArrayList();
		LinkedList postCalculate = new LinkedList();
		for(int i = 0; i < target_length; i++){
			// Allocated once per target and overwritten for each calculated key. A null row
			// dimension leaves a null slot.
			ColumnKey[] starts = new ColumnKey[row_length];
			if(targets[i] == null)continue;
			BITargetKey targetKey = targets[i].createSumaryKey();
			// Calculator targets are queued for evaluation after the merged tree exists, while
			// their calculated keys are still grouped below.
			if(targetKey instanceof BICalculatorTargetKey) postCalculate.add(new TargetGettingKey(targetKey, targets[i].getName()));
			BITargetKey[] calculatedKeys = targetKey.createCalcualteTargets();
			// A target whose summary key yields no calculated keys adds nothing to the result.
			if(calculatedKeys == null)continue;
			for(BITargetKey ck : calculatedKeys){
				for(int k = 0; k < row_length; k++){
					if(row[k] == null) continue;
					BIDimensionTarget target = (BIDimensionTarget)targets[i];
					// A single dimension the target may not access aborts the whole load.
					if(!target.hasAccessablePrivilege(row[k], biDesignSessionIDInfo)){
						throw new NoneAccessablePrivilegeException();
					}
					starts[k] = target.createColumnKey(row[k]);
				}
				List filterIndex = new ArrayList();
				
				// Keys are dimension names looked up among column, and values are NodeFilters.
				// Unknown names, show-all filters and filters yielding no column key are skipped.
				// Each remaining filter becomes one key carrying a GroupValueIndex, with the
				// values inside a filter combined by OR.
				if(filterMap != null){
					Set entrySet = filterMap.entrySet();
					for(Iterator iter = entrySet.iterator(); iter.hasNext();){
						Map.Entry entry = (Map.Entry) iter.next();
						BIDimension d = (BIDimension) CubeUtils.getTargetByName((String)entry.getKey(), column);
						if(d == null) continue;
						ColumnKey key = ((BIDimensionTarget)targets[i]).createColumnKey(d);
						NodeFilter nodeFilter = (NodeFilter) entry.getValue();
						if(nodeFilter.isAllShow()) continue;
						ColumnKey columnKey = nodeFilter.createNewColumnKey(key);
						if(columnKey == null){
							continue;
						}
						// A date-delta key is filtered by the filter's start-to-end range and
						// carries that range in the wrapped key.
						if(columnKey instanceof DateDeltraFilterColumnKey){
                            DateDeltraFilter dateDeltraFilter = (DateDeltraFilter) nodeFilter;
                            TimeTargetFilter timetargetFilter = new TimeTargetFilter();
                            timetargetFilter.setStart(dateDeltraFilter.getStart());
                            timetargetFilter.setEnd(dateDeltraFilter.getEnd());

                            GroupValueIndex gvi = timetargetFilter.createIndex(columnKey,ck);
                            filterIndex.add(new UserRightDateDeltraColumnKey(columnKey,0,gvi,dateDeltraFilter.getStart(), dateDeltraFilter.getEnd()));

                        }else if(columnKey instanceof DateColumnKey) {
							// Date keys are filtered on the selected date-key set at the key's
							// date grouping.
							DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)columnKey).getGroupDate());

							filter.setFilterSet(((DateFilter)nodeFilter).getDateKeyFilterSet());

							GroupValueIndex gvi = filter.createIndex(columnKey,ck);
							filterIndex.add(new UserRightColumnKey(columnKey, 0, gvi));
						}else if(columnKey instanceof NumberColumnKey) {

							NumberGroup.GroupInfo gi = null;

							NumberTargetFilter filter = null;
							// A time-delta column needs TimeDeltraTargetFilter; other numeric
							// columns use NumberTargetFilter.
							if(columnKey instanceof BITimeDeltraColumnKey){
								filter = new TimeDeltraTargetFilter();
							} else
								filter = new NumberTargetFilter();

							// A NumberFieldFilter contributes one group info built from the field
							// filter. A DateFilter's values become one-value groups combined by
							// OR. Any other filter is treated as a StringFilter.
							if (nodeFilter instanceof NumberFieldFilter) {
								NumberFieldFilter numberFieldFilter = (NumberFieldFilter) nodeFilter;
								gi = numberFieldFilter.createNumberGroupInfo();
								filter.setGroupValues(gi);
								GroupValueIndex gvi = filter.createIndex(columnKey,ck);
								filterIndex.add(new UserRightColumnKey(columnKey,0,gvi));
							}else if (nodeFilter instanceof DateFilter) {
								Iterator iter1 = ((DateFilter)nodeFilter).getSetValueIter();
								GroupValueIndex filterGvi = null;
								while(iter1.hasNext()){
									Object temp = iter1.next();
									gi = null;
									Number number;
									if(temp instanceof Number) {
										number = (Number) temp;
									} else {
										try {
											// Values that do not parse as numbers are logged and
											// skipped. If every value is skipped, filterGvi stays
											// null and is still wrapped in the key.
											number = new Double(Double.parseDouble(temp.toString()));
										}catch (Exception e) {
											FRContext.getLogger().error(e.getMessage(),e);
											continue;
										}
									}
									gi = NumberGroup.GroupInfo.createOneValueGroup(number);
									filter.setGroupValues(gi);
									GroupValueIndex gvi1 = filter.createIndex(columnKey, ck);
									if(filterGvi == null){
										filterGvi = gvi1;
									}else {
										filterGvi = filterGvi.OR(gvi1);
									}
								}
								filterIndex.add(new UserRightColumnKey(columnKey,0,filterGvi));
							} else {
								Set filterSet = ((StringFilter)nodeFilter).getFilterSet();
								GroupValueIndex filterGvi = null;
								for (Object obj : filterSet) {
									NumberGroup group = ((NumberColumnKey)columnKey).getGroup();
									NumberGroup.GroupInfo filterGroupInfo = null;
									// Without a NumberGroup, each value is parsed into a one-value
									// group. With one, the string names a group through
									// getGroupInfo, and names it does not know are skipped.
									if(group == null && obj != null) {
										Number number = null;
										if(obj instanceof Number) {
											number = (Number) obj;
										} else {
											try {
												number = new Double(Double.parseDouble(obj.toString()));
											}catch (Exception e) {
												FRContext.getLogger().error(e.getMessage(),e);
												continue;
											}
										}
										filterGroupInfo = NumberGroup.GroupInfo.createOneValueGroup(number);
									} else if(obj != null){
										filterGroupInfo = ((NumberColumnKey)columnKey).getGroupInfo(obj.toString());
									}
									if(filterGroupInfo == null){
										continue;
									}
									filter.setGroupValues(filterGroupInfo);
									GroupValueIndex gvi = filter.createIndex(columnKey,ck);

									if(filterGvi == null){
										filterGvi = gvi;
									}else {
										filterGvi = filterGvi.OR(gvi);
									}
								}
								filterIndex.add(new UserRightColumnKey(columnKey, 0, filterGvi));
							}
						} else if (columnKey instanceof StringColumnKey){
							Set filterSet = ((StringFilter)nodeFilter).getFilterSet();
							GroupValueIndex filterGvi = null;
							for (Object obj : filterSet) {
								// Each selected string is expanded into a value set by the column
								// key, and the resulting indexes are combined by OR.
								Set filterValueSet = ((StringColumnKey)columnKey).createFilterValueSet((String) obj);
								StringTargetFilter sf = new StringTargetFilter();
								sf.setFilterSet(filterValueSet);
								GroupValueIndex gvi = sf.createIndex(columnKey, ck);
								if(filterGvi == null){
									filterGvi = gvi;
								}else {
									filterGvi = filterGvi.OR(gvi);
								}
							}
							filterIndex.add(new UserRightColumnKey(columnKey, 0, filterGvi));
						}
					}
				}

				ColumnKey[] userKeys = null;
				if(targetBind != null){
					userKeys = targetBind.dealWithBindKeys(ck, sessionID);
				}
				boolean useGlobal = true;
				// Grouping is cached globally only when there are no filter keys and the bind
				// returned a non-null empty array. For example, a null targetBind leaves userKeys
				// null, so nothing is cached.
				if(filterIndex.size() > 0 || userKeys == null || userKeys.length > 0)useGlobal = false;
				
				ColumnKey[] groupKeys = starts;
				int user_begin = 0;
				if(biDesignSessionIDInfo != null){
					// Key order is user-right keys, filter keys, bind keys, then row keys.
					// user_begin is the number of keys in front of the row keys.
					ColumnKey[] userFilterKeys = CubeUtils.union(
							CubeUtils.union(biDesignSessionIDInfo.createUserRightFilterColumnKey(ck),
									(ColumnKey[])filterIndex.toArray(new ColumnKey[filterIndex.size()])), userKeys);
					user_begin = userFilterKeys.length;
					groupKeys = CubeUtils.union(userFilterKeys, groupKeys);
				}
				int calculate_begin = groupKeys.length;
				keys.add(new TargetGettingKey(ck, targets[i].getName()));
				// Goes through getInstance(), which after envChanged may be a different loader
				// than this one.
				Node root = getInstance().getSumSortedGroupValue(
						groupKeys, ck, user_begin, calculate_begin - starts.length, sortType, useGlobal);
				roots.add(root);
			}
		}
		// Combines the per-calculated-key roots into one tree, labelled by the matching keys list.
		Node root = CubeUtils.mergeNodes((Node[]) roots.toArray(new Node[roots.size()]),
				(TargetGettingKey[])keys.toArray(new TargetGettingKey[keys.size()]));
		// Each pass computes the calculator targets whose fields are ready in root. If a pass
		// makes no progress, the rest are computed anyway, so the loop always ends. Example: queue
		// [c2,c1] where c2 needs c1: pass one computes c1, left 1 differs from 2, and pass two
		// computes c2.
		int unDoLoop = postCalculate.size();
		while(postCalculate.size() != 0 && root != null){
			Iterator iter = postCalculate.iterator();
			while(iter.hasNext()){
				TargetGettingKey key = (TargetGettingKey)iter.next();
				if(((BICalculatorTargetKey)key.getTargetKey()).isAllFieldsReady(root)){
					((BICalculatorTargetKey)key.getTargetKey()).calCalculateTarget(root);
					iter.remove();
				}
			}
			int left = postCalculate.size();
			if(unDoLoop == left){
				iter = postCalculate.iterator();
				while(iter.hasNext()){
					TargetGettingKey key = (TargetGettingKey)iter.next();
					((BICalculatorTargetKey)key.getTargetKey()).calCalculateTarget(root);
					iter.remove();
				}
			} else {
				unDoLoop = left;
			}
		}
		// Callers receive an empty node instead of null when no root was produced.
		if(root == null){
			root = new Node(null, null);
		}
		return root;
	}
	
	// 字段过滤 date处理
	public GroupValueIndex createFilterIndexCK(Map filterMap, BIDesignSessionIDInfo biDesignSessionIDInfo, BIDimension[] row, BIDimensionTarget targets, BITargetKey ck, BITargetBind targetBind, String sessionID) {
		// Applies the same filter translation as loadGroup, but looks names up in row and combines
		// separate filters with AND, while values within one filter still combine with OR. For
		// example, filter A {x,y} and range B give (A=x OR A=y) AND B. The target's own filter
		// index and the bind index are then ANDed in. Returns null when nothing applies.
		GroupValueIndex gviIndex = null;
		if(filterMap != null){
			Set entrySet = filterMap.entrySet();
			for(Iterator iter = entrySet.iterator(); iter.hasNext();){
				Map.Entry entry = (Map.Entry) iter.next();
				BIDimension d = (BIDimension) CubeUtils.getTargetByName((String)entry.getKey(), row);
				if(d == null) continue;
				ColumnKey key = targets.createColumnKey(d);
				NodeFilter nodeFilter = (NodeFilter) entry.getValue();
				if(nodeFilter.isAllShow()) continue;
				ColumnKey columnKey = nodeFilter.createNewColumnKey(key);
				if(columnKey == null){
					continue;
				}
				 if(columnKey instanceof DateDeltraFilterColumnKey){
                    DateDeltraFilter dateDeltraFilter = (DateDeltraFilter) nodeFilter;
                    TimeTargetFilter timetargetFilter = new TimeTargetFilter();
                    timetargetFilter.setStart(dateDeltraFilter.getStart());
                    timetargetFilter.setEnd(dateDeltraFilter.getEnd());
                    GroupValueIndex gvi = timetargetFilter.createIndex(columnKey,ck);
                    if(gviIndex == null){
                        gviIndex = gvi;
                    } else {
                        gviIndex = gviIndex.AND(gvi);
                    }
                }else if(columnKey instanceof DateColumnKey) {
					DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)columnKey).getGroupDate());
					filter.setFilterSet(((DateFilter)nodeFilter).getDateKeyFilterSet());
					GroupValueIndex gvi = filter.createIndex(columnKey,ck);
					if(gviIndex == null){
						gviIndex = gvi;
					} else {
						gviIndex = gviIndex.AND(gvi);
					}
				}else if(columnKey instanceof NumberColumnKey) {
					NumberGroup.GroupInfo gi = null;
					NumberTargetFilter filter = null;
					if(columnKey instanceof BITimeDeltraColumnKey){
							filter = new TimeDeltraTargetFilter();
					} else
							filter = new NumberTargetFilter();
					if (nodeFilter instanceof NumberFieldFilter) {
						NumberFieldFilter numberFieldFilter = (NumberFieldFilter) nodeFilter;
						gi = numberFieldFilter.createNumberGroupInfo();
						filter.setGroupValues(gi);
						GroupValueIndex gvi = filter.createIndex(columnKey,ck);
						if(gviIndex == null){
							gviIndex = gvi;
						} else {
							gviIndex = gviIndex.AND(gvi);
						}
					} else if (nodeFilter instanceof DateFilter) {
						Iterator iter1 = ((DateFilter)nodeFilter).getSetValueIter();
						GroupValueIndex filterGvi = null;
						while(iter1.hasNext()){
							Object temp = iter1.next();
							gi = null;
							Number number;
							if(temp instanceof Number) {
								number = (Number) temp;
							} else {
								try {
									number = new Double(Double.parseDouble(temp.toString()));
								}catch (Exception e) {
									FRContext.getLogger().error(e.getMessage(),e);
									continue;
								}
							}
							gi = NumberGroup.GroupInfo.createOneValueGroup(number);
							filter.setGroupValues(gi);
							GroupValueIndex gvi1 = filter.createIndex(columnKey, ck);
							if(filterGvi == null){
								filterGvi = gvi1;
							}else {
								filterGvi = filterGvi.OR(gvi1);
							}
						}
						if(gviIndex == null){
							gviIndex = filterGvi;
						} else {
							gviIndex = gviIndex.AND(filterGvi);
						}
					} else {
						Set filterSet = ((StringFilter)nodeFilter).getFilterSet();
						GroupValueIndex filterGvi = null;
						for (Object obj : filterSet) {
							NumberGroup group = ((NumberColumnKey)columnKey).getGroup();
							NumberGroup.GroupInfo filterGroupInfo = null;
							if(group == null && obj != null) {
								Number number = null;
								if(obj instanceof Number) {
									number = (Number) obj;
								} else {
									try {
										number = new Double(Double.parseDouble(obj.toString()));
									}catch (Exception e) {
										FRContext.getLogger().error(e.getMessage(),e);
										continue;
									}
								}
								filterGroupInfo = NumberGroup.GroupInfo.createOneValueGroup(number);
							} else if(obj != null){
								filterGroupInfo = ((NumberColumnKey)columnKey).getGroupInfo(obj.toString());
							}
							if(filterGroupInfo == null){
								continue;
							}
							filter.setGroupValues(filterGroupInfo);
							GroupValueIndex gvi = filter.createIndex(columnKey, ck);
							if(filterGvi == null){
								filterGvi = gvi;
							}else {
								filterGvi = filterGvi.OR(gvi);
							}
						}
						if(gviIndex == null){
							gviIndex = filterGvi;
						} else {
							gviIndex = gviIndex.AND(filterGvi);
						}
					}
				} else if (columnKey instanceof StringColumnKey){
					Set filterSet = ((StringFilter)nodeFilter).getFilterSet();
					GroupValueIndex filterGvi = null;
					for (Object obj : filterSet) {
						Set filterValueSet = ((StringColumnKey)columnKey).createFilterValueSet((String) obj);
						StringTargetFilter sf = new StringTargetFilter();
						sf.setFilterSet(filterValueSet);
						GroupValueIndex gvi = sf.createIndex(columnKey, ck);
						if(filterGvi == null){
							filterGvi = gvi;
						}else {
							filterGvi = filterGvi.OR(gvi);
						}
					}
					if(gviIndex == null){
						gviIndex = filterGvi;
					} else {
						gviIndex = gviIndex.AND(filterGvi);
					}
				}
			}
		}
		// Must run before userFilter and getFilterIndex are read below.
		ck.calculateFilterIndex();
		if(ck.userFilter()){
			if(gviIndex == null){
				gviIndex = ck.getFilterIndex();
			} else {
				gviIndex = gviIndex.AND(ck.getFilterIndex());
			}
		}
		if(targetBind != null){
			// Narrows the result to the rows the bind allows for this session.
			GroupValueIndex bind_index = targetBind.createFilterIndex(ck, sessionID);
			if(gviIndex == null){
				gviIndex = bind_index;
			}else{
				gviIndex = gviIndex.AND(bind_index);
			}
		}

		return gviIndex;
	}
	
	/**
	 * Fills the cross matrix column by column. Each cell is looked up in tempParent, a tree
	 * grouped on all row and column dimensions with the global cache and no sorting. The matrix
	 * size comes from the row and column totals, including subtotal positions, for the given net
	 * flag.
	 */
	private CrossValue[][] createCrossValue(Node columnNode, Node rowNode, BIDimension[] row, BIDimension[] column, BIDimension[] summary_column, BISumaryTarget[] target, Map filterMap, BITargetBind targetBind, String sessionID, boolean net, TargetGettingKey[] targetCheckKeys) throws NoneAccessablePrivilegeException{
		int row_length = row.length;
		int column_length = column.length;
		BIDimension[] dimension = new BIDimension[row_length + column_length];
		for(int i = 0; i < row_length; i++){
			dimension[i] = row[i];
		}
		for(int i = 0; i < column_length; i++){
			dimension[row_length + i] = column[i];
		}
		Node tempParent = loadGroup(dimension, summary_column, target, -1, filterMap, true, targetBind, sessionID);
		CrossValue[][] values = new CrossValue[rowNode.getTotalLengthWithSumary(net)][columnNode.getTotalLengthWithSumary(net)];

		// Both cursors start at the leftmost leaf and advance with getSibling.
		while(rowNode.getFirstChild() != null){
			rowNode = rowNode.getFirstChild();
		}
		Node rowCursor = rowNode;
		while(columnNode.getFirstChild() != null){
			columnNode = columnNode.getFirstChild();
		}
		Node columnCursor = columnNode;
		
		int rowIndex = 0, columnIndex = 0;
		//列置顶
		while(columnCursor != null){
			while(rowCursor != null){
				int sumRow = 0, sumColumn = 0;
				// Leaf cells carry no wildcard levels, so both subtotal depths are 0.
				values[rowIndex][columnIndex] = getCrossValue(row, column, rowCursor, sumRow, columnCursor, sumColumn, tempParent, targetCheckKeys);
				rowIndex++;
				Node rowPlaceHolder = rowCursor;
				// While the node is its parent's last child, the loop climbs and writes a subtotal
				// cell one level deeper each time. Example: row tree P→{a,b} fills rows a, b, then
				// P, with sumRow 1.
				while(rowPlaceHolder.getParent() != null && rowPlaceHolder.getParent().getLastChild() == rowPlaceHolder ){
					//下置顶
					rowPlaceHolder = rowPlaceHolder.getParent();
					sumRow++;
					values[rowIndex][columnIndex] = getCrossValue(row, column, rowPlaceHolder, sumRow, columnCursor, sumColumn, tempParent, targetCheckKeys);
					rowIndex++;
				}
				rowCursor = rowCursor.getSibling();
			}
			rowIndex = 0;
			columnIndex++;
			//右置顶
			Node columnPlaceHolder = columnCursor;
			int columnCount = 0;
			// After the last child of a column parent, a whole subtotal column is written, one per
			// level climbed.
			while(columnPlaceHolder.getParent() != null && columnPlaceHolder.getParent().getLastChild() == columnPlaceHolder){
				columnPlaceHolder = columnPlaceHolder.getParent();
				rowCursor = rowNode;
				int sumRow = 0, sumColumn = 0;
				columnCount++;
				while(rowCursor != null){
					sumColumn = 0;
					// In this pass sumRow is the row position, sumColumn is the row subtotal depth
					// passed as row_sum, and columnCount is the column subtotal depth.
					values[sumRow][columnIndex] = getCrossValue(row, column, rowCursor, sumColumn, columnPlaceHolder, columnCount, tempParent, targetCheckKeys);
					sumRow++;
					Node rowPlaceHolder = rowCursor;
					while(rowPlaceHolder.getParent() != null && rowPlaceHolder.getParent().getLastChild() == rowPlaceHolder ){
						//下置顶
						rowPlaceHolder = rowPlaceHolder.getParent();
						sumColumn++;
						values[sumRow][columnIndex] = getCrossValue(row, column, rowPlaceHolder, sumColumn, columnPlaceHolder, columnCount, tempParent, targetCheckKeys);
						sumRow++;
					}
					rowCursor = rowCursor.getSibling();
				}
				columnIndex++;
			}
			columnCursor = columnCursor.getSibling();
			rowCursor = rowNode;
			rowIndex = 0;
		}
		return values;
	}
	
	/**
	 * Builds the lookup path row data, row_sum nulls, column data, column_sum nulls, each path
	 * ordered root first. Example: row subtotal P with column leaf X→Y gives [P, null, X, Y]. The
	 * nulls act as wildcards in the tree lookup, so subtotals aggregate over all children.
	 */
	private static CrossValue getCrossValue(BIDimension[] row, BIDimension[] column,Node row_node, int row_sum, Node column_node, int column_sum, Node roots, TargetGettingKey[] targetCheckKeys){
		List list = new ArrayList();
		Node currentColumnNode = column_node;
		for(int i = 0; i < column_sum; i++) list.add(0, null);
		while(currentColumnNode.getParent() != null){
			list.add(0, currentColumnNode.getData());
			currentColumnNode = currentColumnNode.getParent();
		}
		Node currentRowNode = row_node;
		for(int i = 0; i < row_sum; i++) list.add(0, null);
		while(currentRowNode.getParent() != null){
			list.add(0, currentRowNode.getData());
			currentRowNode = currentRowNode.getParent();
		}
		Object[] objs = list.toArray(new Object[list.size()]);
		JSONArray jsonArray = new JSONArray();
		int count = 0;
		Node temp = row_node;
		while(temp.getParent() != null){
			temp = temp.getParent();
			count++;
		}
		// count starts as the node's depth minus one, which is the index of the node's own row
		// dimension. Entries are written innermost first, one {name: data} per level, and JSON
		// errors are ignored.
		for(count--, temp = row_node; count != -1 && temp != null; count--, temp = temp.getParent()){
			try {
				jsonArray.put(new JSONObject().put(row[count].getName(), temp.getData()));
			} catch (JSONException e) {
			}
		}
		temp = column_node;
		count = 0;
		while(temp.getParent() != null){
			temp = temp.getParent();
			count++;
		}
		Node temp2 = column_node;
		for(count--; count != -1; count--){
			try {
				// Column entries go through toFilterObject rather than the raw node data.
				jsonArray.put(new JSONObject().put(column[count].getName(), column[count].toFilterObject(temp2.getData())));
			} catch (JSONException e) {
			}
			temp2 = temp2.getParent();
		}
		// Pairs the computed target map with the JSON description of the cell's dimension values.
		return new CrossValue(getCrossValue(roots, objs, targetCheckKeys), jsonArray.toString());
	}
	
	private Object getCrossRootValue(BIDimension[] row, BIDimension[] column, BISumaryTarget[] targets){
		// With several targets, the header joins column names, target names in reverse, then row
		// names, separated by '|' with the trailing one removed. Example: column [C], targets
		// [t1,t2], row [R] gives "C|t2|t1|R", wrapped in BiasTextPainter. With one target, the
		// header is just its name.
		if(targets.length > 1){
			StringBuffer sb = new StringBuffer();
			char chose = '|';
			for(BIDimension d : column){
				sb.append(d.getName()).append(chose);
			}
			for(int i=targets.length-1;i>-1;i--){
				sb.append(targets[i].getName()).append(chose);
			}
			for(BIDimension d : row){
				sb.append(d.getName()).append(chose);
			}
			return new BiasTextPainter(sb.substring(0, sb.length()-1));
		}else{
			StringBuffer sb = new StringBuffer();
			sb.append(targets[0].getName());
			return sb.toString();
		}
	}
	
	/**
	 * Releases every TableIndex and wakes waiting threads whatever the current status, then
	 * empties the map so later lookups create fresh indexes.
	 */
	public void releaseAll(){
	    for(Iterator iter=indexMap.entrySet().iterator(); iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			((TableIndex)entry.getValue()).release();
		}
	    notifyCheckList();
		indexMap.clear();
		System.gc();
	}

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the original
	 * cause; used for the chart column types.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
