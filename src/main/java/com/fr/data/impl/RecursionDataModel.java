package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the DataModel which contains recursion data.
 */
public class RecursionDataModel extends AbstractDataModel{
	/** The DataModel which does not contains recursion data.*/
	private DataModel originalTableDataModel;
	/** The column name of this RecursionDataModel. */
	private transient List columnNameList = new ArrayList();
	/** The layer List of DataModel.*/
	private List layerList = new ArrayList();
	/** The temp layer List of DataModel.*/
	private transient List tempLayerList = new ArrayList();
	/** The column index of mark field.*/
	private int markField;
	/** The column index of parent mark field.*/
	private int parentMarkField;
	/** The parent IDs.*/
	private String[] parentIDs;
	/** The prefix of generation fields.*/
	private final String genField = "FR_GEN_";
	/** The value path which stands for the position of each row of data.*/
	private HashMap valuePath = new HashMap();
	/**The layer length of the RecursionDataModel.*/
	private int layerLength;

	/**
	 * Constructor.
	 * @param orginalTableDataModel orginalTableDataModel
	 * @param markField1           markField1
	 * @param parentMarkField1     parentMarkField1
	 */
	public RecursionDataModel(DataModel orginalTableDataModel, int markField1, int parentMarkField1){
		this.originalTableDataModel = orginalTableDataModel;
		setMarkField(markField1);
		this.parentMarkField = parentMarkField1;
	}
	/**
	 * Get the column count.
	 */
	public int getColumnCount() throws TableDataException {
		initColumn();
		return columnNameList.size();
	}

	/**
	 * Create the column list.
	 * @throws TableDataException
	 */
	private synchronized void initColumn() throws TableDataException {
		// The tree is built only once per instance: later calls see a non-empty column list and
		// return at once. An empty source yields no generation columns, so it is rebuilt on every
		// call.
		if (columnNameList.size() == 0) {
			if (originalTableDataModel == null) {
				columnNameList = new ArrayList(0);
				return;
			}
			// With no parent column, a row's parent is inferred from mark-value lengths: the
			// parent of "0101" is the first row whose value has the next shorter length and is a
			// prefix of it. For example, with lengths {2, 4, 6}, "010203" looks for a six-length's
			// predecessor, length 4, such as "0102".
			if (parentMarkField < 0) {//实际操作时候,DB_Field_Declare即parentMarkField(左父节点)没有，需要自己产生出来
				parentIDs = new String[getRowCount()];
				HashSet ids = new HashSet();
				for (int i = 0, rowCount = getRowCount(); i < rowCount; i++) {
					Object obj = originalTableDataModel.getValueAt(i, getMarkField());
					String IDcurtStr = obj == null ? "" : obj.toString();
					// Lengths are stored as strings so that duplicates collapse in the set;
					// sortIDArray parses them back to ints.
					ids.add(new StringBuffer().append(IDcurtStr.length()).append("").toString());
				}
				//把ids按从小到大的顺序排列
				int[] sortIds = new int[ids.size()];
				sortIds = sortIDArray(ids);
				//按照规则长度往上找父节点
				for (int i = 0, rowCount = getRowCount(); i < rowCount; i++) {
					Object obj = originalTableDataModel.getValueAt(i, getMarkField());
					String IDcurtStr = obj == null ? "" : obj.toString();
					int indexInIds = ArrayUtils.indexOf(sortIds, IDcurtStr.length());
					// Index 0 is the shortest length, so these rows are roots; a row whose prefix
					// parent is not found also keeps a null parent.
					if (indexInIds > 0) {//如果indexInIds=0，表示它已经是最上层的父结点了
						int parentLength = sortIds[indexInIds - 1];
						for (int tempi = 0; tempi < rowCount; tempi++) {
							Object tempObj = originalTableDataModel.getValueAt(tempi, getMarkField());
							String string = tempObj == null ? "" : tempObj.toString();
							if (string.length() == parentLength) {
								if (IDcurtStr.startsWith(string)) {
									parentIDs[i] = string;
									break;
								}
							}
						}
					} else {
						parentIDs[i] = null;
					}
				}
			}
			// When parentMarkField is negative, parentIDs was filled just above, so the length
			// check cannot hit a null array here.
			if ((parentMarkField >= 0 && parentMarkField < originalTableDataModel.getColumnCount()) || parentIDs.length > 0) {
				int i2;
				for (i2 = 0; i2 < getRowCount(); i2++) {//把所有第一代做成一个layer放进layerList
					String parentIDcurtStr = _getParentValue(i2); 
					Object obj = originalTableDataModel.getValueAt(i2, getMarkField());
					String curtStr = obj == null ? "" : obj.toString();
					// A blank parent, whether null, empty or whitespace, marks a first-generation
					// row; each root becomes its own one-element group in layer 0.
					if (StringUtils.isBlank(parentIDcurtStr)) {
						List tempList = new ArrayList();
						
						tempList.add(curtStr);
						tempLayerList.add(tempList);
					}
					
					
				}
				// The root layer is copied, and tempLayerList is reset before recursion because
				// makeTreeNodeListFromGenList fills tempLayerList with the next layer.
				if (tempLayerList.size() != 0) {
					List tempList = cloneList(tempLayerList);
					tempLayerList = new ArrayList();
					makeTreeNodeListFromGenList(tempList, getMarkField(), parentMarkField);
				}
			}
		}
	}
	/**
	 * Recursion sort the DataModel.
	 * @param tempList     the temp List.
	 * @param selfIndex1   the self index.		
	 * @param parentIndex1 the parent index.
	 * @throws TableDataException
	 */
	private void makeTreeNodeListFromGenList(List tempList, int selfIndex1, int parentIndex1 ) 
			throws TableDataException {
		// Each layer is a list of groups. Each non-null group member adds exactly one entry to the
		// next layer, namely its children or null, and a null group also adds one null. This keeps
		// positions aligned so getNObjectFromListList can walk back up.
		layerList.add(tempList);
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i) == null){
				tempLayerList.add(null);
			} else {
				List elemList = (List)tempList.get(i);
				for (int j = 0, myCount = elemList.size(); j < myCount; j++) {
					String curtStr = elemList.get(j).toString();
					
					List tempLayerModelList = new ArrayList();

					// For every node this rescans all rows, so building the tree costs about rows
					// times nodes value reads.
					for (int k = 0, rowCount = getRowCount(); k < rowCount; k++) {
						String parentIDcurtStr = _getParentValue(k);
						Object obj = originalTableDataModel.getValueAt(k, getMarkField());
						String markFieldcurtStr = obj == null ? "" : obj.toString();
						if (curtStr.equals(parentIDcurtStr)) tempLayerModelList.add(markFieldcurtStr);
					}
					
					if (tempLayerModelList.size() == 0){
						tempLayerList.add(null);
					} else {
						tempLayerList.add(tempLayerModelList);
					}
				}
			}
		}
		// Recursion stops when a layer holds no children at all. The columns are then the original
		// columns followed by FR_GEN_0 to FR_GEN_(n-1), one per generation. Cyclic parent links
		// never reach this state.
		if (isAllNullinList(tempLayerList)){
			//这一层每个都一个也没有了
			int columnCount = originalTableDataModel.getColumnCount();
			for (int colIndex = 0; colIndex < columnCount; colIndex++){
				columnNameList.add(originalTableDataModel.getColumnName(colIndex));
			}
			for (int columnIndex = 0; columnIndex < layerList.size(); columnIndex ++){
				columnNameList.add(new StringBuffer().append(this.genField).append(columnIndex).toString());
			}
			setLayerLength(layerList.size());
		} else {
			List cloneList = cloneList(tempLayerList);
			tempLayerList = new ArrayList();
			makeTreeNodeListFromGenList(cloneList, selfIndex1, parentIndex1);
		}
	}

	private List cloneList(List tempList) {
		List cloneList = new ArrayList();
		for (Object aTempList : tempList) {
			cloneList.add(aTempList);
		}
		return cloneList;
	}

	/**
	 * get the column Name.
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		initColumn();
		return (String) (columnNameList.get(columnIndex));
	}

	/**
	 * get the row count.
	 */
	public int getRowCount() throws TableDataException {
		return originalTableDataModel.getRowCount();
	}

	/**
	 * get the value according to the index.
	 *@param rowIndex      the row index.
	 *@param columnIndex   the column index.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		if (rowIndex < 0 || columnIndex < 0){
			return null;
		}
		if (columnIndex < originalTableDataModel.getColumnCount()){
			return originalTableDataModel.getValueAt(rowIndex, columnIndex);
		} else {
			return getValueFromLayerList(rowIndex, columnIndex - originalTableDataModel.getColumnCount());
		}
	}

	/**
	 * Get value according to the row index and column index.
	 * @param rowIndex    the row index.
	 * @param columnIndex the column index.
	 * @throws TableDataException
	 */
	private Object getValueFromLayerList(int rowIndex, int columnIndex) throws TableDataException {
		initColumn();
		if (valuePath.isEmpty()){
			initValuePath();
		}
		// Row keys are the decimal row index as a string, for example "3".
		Object obj[] = (Object[])valuePath.get(new StringBuffer().append(rowIndex).append("").toString());
		return obj[columnIndex];
	}


	/**
	 * get N object if List.get(N) is convertable sequentially.
	 * @param inputList    the inputList.
	 * @param inputIndex   the inputIndex. 
	 */
	private Object[] getNObjectFromListList(List inputList, int inputIndex){
		Object[] returnList = new Object[2];
		for (int i = 0; i < inputList.size(); i++){
			List tempList = (List)inputList.get(i);
			if (tempList == null){
				inputIndex --;
				continue;
			}
			if (tempList.size() > inputIndex){
				returnList[0] = tempList.get(inputIndex);
				returnList[1] = new Integer(i);
				return returnList;
			}
			inputIndex -= tempList.size();
		}
		// Null is returned when inputIndex lies past the end of the sequence.
		return null;
	}


	/**
	 * Release the Datamodel.
	 */
	public void release()throws Exception {
	}

	/**
	 * Get value path.
	 * @return the value path. 
	 * @throws TableDataException
	 */
	public HashMap getValuePath() throws TableDataException{
		initColumn();
		if (valuePath.isEmpty()){
			initValuePath();
		}
		return valuePath;
	}

	/**
	 * Get the value path.
	 * @throws TableDataException
	 */
	private void initValuePath() throws TableDataException {
		for (int i = 0; i < getRowCount(); i++){
			add2ValuePath(i);
		}
	}

	/**
	 * Add the value path.
	 * @param rowIndex the rowIndex.
	 * @throws TableDataException
	 */
	private void add2ValuePath(int rowIndex) throws TableDataException {
		Object obj = originalTableDataModel.getValueAt(rowIndex, getMarkField());
		// As in the other lookups, a null mark value is mapped to "" here.
		String objStr = obj == null ? "" : obj.toString();
		Object[] valueList = new Object[layerList.size()];
		for (int i = 0; i < layerList.size(); i++){
			List tempList = (List)layerList.get(i);
			for (int j = 0; j < tempList.size(); j++){
				if (tempList.get(j) == null) {
					continue;
				}
				// The row's generation is the first layer that contains its mark value. Its
				// ancestors are then recovered by turning the group index in each layer into a
				// flat position in the layer above.
				if (((List)tempList.get(j)).contains(objStr)){
					valueList[i] = objStr;
					int tempIntIndex = j;
					for (int grandI = i - 1; grandI >= 0; grandI--){
						Object[] getObject = getNObjectFromListList((List)layerList.get(grandI), tempIntIndex);
						valueList[grandI] = getObject[0];
						tempIntIndex = ((Integer)getObject[1]).intValue();
					}
					valuePath.put(new StringBuffer().append(rowIndex).append("").toString(), valueList);
					return;
				}
			}
		}

		// A row found in no layer gets an all-null path, so getNotNullLength returns 0 for it.
		for (int i = 0; i < valueList.length; i++){
			valueList[i] = null;
		}
		valuePath.put(new StringBuffer().append(rowIndex).append("").toString(), valueList);
	}

	/**
	 * judge whether the row has children.
	 * @param rowIndex the row index.
	 * @return true if the row has children, otherwise false.
	 * @throws TableDataException
	 */
	public boolean hasChildren(int rowIndex) throws TableDataException {
		initColumn();
		Object obj = originalTableDataModel.getValueAt(rowIndex, getMarkField());
		String objStr = obj == null ? "" : obj.toString();
		for (int i = 0, rowCount = getRowCount(); i < rowCount; i++) {
			if (ComparatorUtils.equals(_getParentValue(i),objStr)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sort the id.
	 * @param idSet the id set.
	 * @return Returns the sorted id array.
	 */
	private int[] sortIDArray(HashSet idSet){
		// A bubble sort into ascending order, so index 0 holds the shortest ID length.
		int returnArray[] = new int[idSet.size()];
		
		Iterator it = idSet.iterator();
		int i = 0;
		while (it.hasNext()){
			returnArray[i++] = Integer.parseInt(it.next().toString());
		}
		for (int j = 0; j < returnArray.length; j++){
			for (int k = 0; k < returnArray.length - j - 1; k++){
				if (returnArray[k] > returnArray[k + 1]){
					int tempInt = returnArray[k];
					returnArray[k] = returnArray[k + 1];
					returnArray[k + 1] = tempInt;
				}
			}
		}
		return returnArray;
	}

	/**
	 * Get parent index.
	 * @param rowIndex the row index.
	 * @return Returns parent index.
	 * @throws TableDataException
	 */
	private int getParentIndex(int rowIndex) throws TableDataException {
		initColumn();
		String parentIDcurtStr = _getParentValue(rowIndex);
		for (int i = 0, rowCount = getRowCount(); i < rowCount; i++) {
			//考虑到parentIDs的情况
			Object obj = getValueAt(i, markField);
			if (ComparatorUtils.equals(obj == null ? "" : obj.toString(),parentIDcurtStr)) {
				return i;
			}
		}
		return -1;
	}

	private String _getParentValue(int rowIndex) throws TableDataException {
		Object obj = null;
		// A negative parentMarkField means the parents come from parentIDs, which initColumn must
		// have filled first.
		if (parentMarkField >= 0) {
			obj = originalTableDataModel.getValueAt(rowIndex, parentMarkField);
		} else {
			if (rowIndex < parentIDs.length) obj = parentIDs[rowIndex];
		}
		
		return obj == null ? "" : obj.toString();
	}
	
	/**
	 * get the parent value.
	 * @param rowIndex the row index.
	 * @return Returns the parent value.
	 * @throws TableDataException
	 */
	public String getParentValue(int rowIndex) throws TableDataException {
		initColumn();
		return _getParentValue(rowIndex);
	}
	/**
	 * Get the parent id.
	 * @param rowIndex the row index.
	 * @return Returns the parent id.
	 * @throws TableDataException
	 */
	public String getParentId(int rowIndex) throws TableDataException {
		initColumn();
		int parentIndex = getParentIndex(rowIndex);
		// A row with no matching parent row reports "0" as its parent id.
		if (parentIndex == -1) return "0";
		return getId(parentIndex);
	}
	/**
	 * get the id.
	 * @param rowIndex the row index
	 * @return Returns the id.
	 * @throws TableDataException
	 */
	public String getId(int rowIndex) throws TableDataException {
		initColumn();
		// The ids are hierarchical and 1-based. A root is numbered by its order among roots, for
		// example "2". A deeper row appends its order among earlier rows of the same depth that
		// share the same parent value, for example "2-1".
		int id = 1;
		HashMap myHashMap = getValuePath();
		Object myObj[] = (Object[])myHashMap.get(new StringBuffer().append(rowIndex).append("").toString());
		int length = getNotNullLength(myObj);
		if (length == 1){
			for (int i = 0; i < rowIndex; i++){
				if (getNotNullLength((Object[])myHashMap.get(new StringBuffer().append(i).append("").toString())) == 1){
					id ++;
				}
			}
			return new StringBuffer().append(id).append("").toString();
		}
		// A row that is absent from the tree gets a null id.
		if (length == 0){
			return null;
		}
		for (int i = 0; i < rowIndex; i++){
			Object tempObj[] = (Object[])myHashMap.get(new StringBuffer().append(i).append("").toString());
			if (getNotNullLength(tempObj) == length){
				if (tempObj[length - 2].equals(myObj[length - 2])){
					id ++;
				}
			}
		}

		return new StringBuffer().append(getId(getParentIndex(rowIndex))).append("-").append(id).toString();
	}

	/**
	 * Get not null length.
	 * @param input the input.
	 * @return Returns length.
	 */
	public int getNotNullLength(Object[] input){
		// This counts the leading non-null entries, which is the depth of a value path.
		for (int i = 0; i < input.length; i++){
			if (input[i] == null){
				return i;
			}
		}
		return input.length;
	}

	/**
	 * Judge whether is all null in List.
	 * @param tempList the temp list.
	 * @return true if is all null in list,otherwise false.
	 */
	private boolean isAllNullinList(List tempList) {
		// An empty list counts as all null, which ends the recursion.
		if (tempList.size() == 0) return true;
		for (Object aTempList : tempList) {
			if (aTempList != null)
				return false;
		}
		return true;
	}
	
	/**
	 * get the mark field.
	 */
	public int getMarkField() {
		return markField;
	}
	/**
	 * Set mark field.
	 * @param markField the mark field.
	 */
	public void setMarkField(int markField) {
		this.markField = markField;
	}
	/**
	 * get the layer Length.
	 * @return Returns the layer Length.
	 */
	public int getLayerLength() {
		return layerLength;
	}
	/**
	 * Set the layer length.
	 * @param layerLength1 the layer length.
	 */
	public void setLayerLength(int layerLength1) {
		this.layerLength = layerLength1;
	}
}
