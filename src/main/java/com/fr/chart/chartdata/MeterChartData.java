/*
 * Holds gauge data as parallel arrays of category names and values, where position i pairs
 * names[i] with values[i]. The accessors treat a null array as a zero count or an empty label.
 * Discarding drops entries whose value is not a number, then hands both lists to the same trimming
 * rule. Presentation rebuilds the category display labels, and a one-row table model exposes the
 * data for demo editing.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MeterChartData extends TopChartData implements MeterData{
 	private Object[] names;
 	private Object[] values;
 	
 	public MeterChartData() {
 		super();
 	}
 	
 	public MeterChartData(Object[] names, Object[] values) {
 		super();
 		this.names = names;
 		this.values = values;
 	}
 	
 	public Object getCategoryOriginalLabel(int index) {
 		// A null name array, or an index past its end, yields an empty string.
 		return this.names == null || index >= this.names.length ? "" : this.names[index];
 	}
 	
 	public int getCategoryLabelCount() {
 		return this.names != null ? this.names.length : 0;
 	}
    /**
     * 获得数据集中的第index个数值
     * @param index,序列号
     * @return Number 返回的数值
     */
 	public Number getValue(int index) {
 		return this.getObjectNumber(index, this.values);
 	}
 	
 	public int getValuesCount() {    	
    	return this.values != null ? this.values.length : 0;
    }
    /**
     * 适应舍弃
     * @param index int, 舍弃的位置索引
     * @param sort int, 舍弃的方式
     * @param otherValue boolean, 剩余值
     * @param absolute boolean
     * @param clearNull boolean, 空值强制舍弃
     * @param putEnd boolean, 舍弃的丢在最后
     */
    protected void dealDiscard(int index, int sort, boolean otherValue, boolean absolute, boolean clearNull, boolean putEnd) {
    	//index为-1时只有在需要舍弃空值的情况下才继续处理
    	if(!clearNull && index == -1) {
    		return ;
    	}
    	
		// The arrays are copied into ArrayLists because Arrays.asList views cannot remove
		// elements.
		List categories = new ArrayList(Arrays.asList(this.names));
		List values = new ArrayList(Arrays.asList(this.values));
    	// The loop runs backwards so that removing element i does not shift indexes still to be
    	// checked; a name and its value are removed together to keep them paired.
    	for(int i = categories.size() - 1; i >= 0; i--) {
			if(Utils.objectToNumber(values.get(i), true) == null) {
				categories.remove(i);
				values.remove(i);
			}
		}
    	// Values and names get the same index and otherValue; only the last flag differs, and it
    	// is true for the category list.
    	dealDiscardOtherList(index, otherValue, values, false);
    	dealDiscardOtherList(index, otherValue, categories, true);
    	
    	this.names = categories.toArray();
    	this.values = values.toArray();
    }

	@Override
	protected void dealPresent(Present p, Present p2, Calculator c) {
		if (p != null){
			this.clearCate();
			// Each original label is passed through the present with the calculator, and its text
			// is added as a display label in the same order.
			for (int i = 0; i < this.getCategoryLabelCount(); i++) {
				String lastCate = p.present(this.getCategoryOriginalLabel(i), c).toString();
				this.addCategoryPresent(lastCate);
			}
		}
	}
	
    /**
     * 不应该出现超大数据
     */
	protected void dealHugeData() {
		//仪表盘不应该出现超大数据
	}
	
	/**
	 *	只显示一行的，多列的仪表盘
	 */
	@Override
	public AbstractTableModel createTableModel4Demo() {
		// Column 0 holds the row heading and column k shows category k-1, so 3 categories give 4
		// columns.
		return new AbstractTableModel() {
			
			private static final long serialVersionUID = -6050790362043167442L;
			
			public int getRowCount() {
				return 1;
			}
			
			public String getColumnName(int column) {
				if(column == 0) {
					return "";
				}
				return getCategoryOriginalLabel(column - 1).toString();
			}
			
			public int getColumnCount() {
				return getCategoryLabelCount() + 1;
			}
			
			public Object getValueAt(int row, int column) {
				if(column == 0) {
					return Inter.getLocText("ChartF-Values");
				} else {
					return MeterChartData.this.getValue(column - 1);
				}
			}
		};
	}
}
