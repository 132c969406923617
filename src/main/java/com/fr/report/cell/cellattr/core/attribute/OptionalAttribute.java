/*
 * Holds optional values for a cell in an array slotted by each CellElementAttribute key's idx,
 * growing the array on demand. put and remove keep size equal to the number of non-null slots. The
 * shared EMPTY_ATTR stands for a cell with no values and rejects writes. The lightClone4 methods
 * read values under template keys and store the same references under the matching keys of one
 * layout, while clone copies every slot and clones FCloneable values.
 */
package com.fr.report.cell.cellattr.core.attribute;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 * 扩展属性

 */
public class OptionalAttribute implements Serializable, Cloneable {
		
	/**
	 * 共享的空扩展属性, 不可写入
	 */
	public static OptionalAttribute EMPTY_ATTR = new OptionalAttribute() {

		private static final long serialVersionUID = 4811251772990761188L;
		
		public int size() {
			return 0;
		}

		public Object get(CellElementAttribute attr) {
			return null;
		}
		
		// Writing a value throws UnsupportedOperationException, so a cell holding EMPTY_ATTR needs
		// a new instance before put can be called.
		public void put(CellElementAttribute attr, Object val) {
			throw new UnsupportedOperationException();
		}
		
		public void remove(CellElementAttribute attr) {
			
		}
		
		// Deserialization hands back the shared instance, so identity checks against EMPTY_ATTR
		// still hold after a round trip.
		private Object readResolve() throws InvalidObjectException {
			return EMPTY_ATTR;
		}
		
		public Object clone() throws CloneNotSupportedException {
			return EMPTY_ATTR;
		}
	};
		

	private static final long serialVersionUID = -4670506674032047134L;
	
	/**
	 * 存值数组, 以属性索引为下标
	 */
	protected Object[] valArray = null;
		
	/**
	 * 存在值的个数
	 */
	protected int size = 0;
	
	public int size() {
		return size;
	}
		
	public OptionalAttribute() {
		this.valArray = new Object[0];
	}
	
	/**
	 * Presizes the array to size slots and starts the count at that same number; lightClone builds
	 * its result with this constructor.
	 */
	protected OptionalAttribute(int size) {
		this.valArray = new Object[size];
		this.size = size;
	}

	/**
	 * A key whose idx is at or beyond the array length reads as null, as does an empty slot; a
	 * null attr throws NullPointerException.
	 */
	public Object get(CellElementAttribute attr) {
		int idx = attr.idx;
		//数组长度可能小于属性总数
		return valArray.length > idx ? valArray[idx] : null;
	}
	
	/**
	 * A null value removes the key. Only a new slot raises size, and the array is grown first so
	 * the write fits; replacing an existing value leaves size unchanged. For example, on an empty
	 * instance, putting a value at idx 3 grows the array to length 4 and sets size to 1.
	 */
	public void put(CellElementAttribute attr, Object val) {
		if (val != null) {
			if (get(attr) != null) {
				valArray[attr.idx] = val;
			} else {
				ensureCapacity(attr.idx + 1);
				valArray[attr.idx] = val;
				this.size++;
			}
		} else {
			remove(attr);
		}
	}
	
	/**
	 * Decrements size only when a value was present, so removing an unset key, or removing the
	 * same key twice, leaves size unchanged; the array never shrinks.
	 */
	public void remove(CellElementAttribute attr) {
		if (get(attr) != null) {
			valArray[attr.idx] = null;
			this.size--;
		}
	}
	
    /**
     * 确保最小容量
     * @param minCapacity 最小所需容量
     */
    private void ensureCapacity(int minCapacity) {
        // Grows to exactly minCapacity, with no spare room, copying the existing slots to the
        // front.
        if (valArray.length < minCapacity) {
            Object[] oldnewArr = valArray;
			valArray = new Object[minCapacity];            
        	System.arraycopy(oldnewArr, 0, valArray, 0, oldnewArr.length);
        }
    }

    // 标记结构，转换模板
    private static final CellElementAttribute[] pageFrom = {TemplateCellElementAttribute.NAMEHYPERLINKGROUP, TemplateCellElementAttribute.CELLGUIATTR, TemplateCellElementAttribute.PAGE};
    
    /**
     * Each from/to pair maps position by position: the value under from[i] is stored at the index
     * of to[i]. Every to list is ordered by descending index, which lightClone relies on.
     */
    private static final CellElementAttribute[] pageTo = {PageCellElementAttribute.NAMEHYPERLINKGROUP, PageCellElementAttribute.CELLGUIATTR, PageCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] formFrom = {TemplateCellElementAttribute.NAMEHYPERLINKGROUP, TemplateCellElementAttribute.WIDGET, TemplateCellElementAttribute.CELLGUIATTR, TemplateCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] formTo = {FormCellElementAttribute.NAMEHYPERLINKGROUP, FormCellElementAttribute.WIDGET, FormCellElementAttribute.CELLGUIATTR, FormCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] analyFrom = {TemplateCellElementAttribute.NAMEHYPERLINKGROUP, TemplateCellElementAttribute.WIDGET, TemplateCellElementAttribute.HIGHLIGHTGROUP, TemplateCellElementAttribute.PRESENT, TemplateCellElementAttribute.CELLGUIATTR, TemplateCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] analyTo = {AnalyCellElementAttribute.NAMEHYPERLINKGROUP, AnalyCellElementAttribute.WIDGET, AnalyCellElementAttribute.HIGHLIGHTGROUP, AnalyCellElementAttribute.PRESENT, AnalyCellElementAttribute.CELLGUIATTR, AnalyCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] writeFrom = {TemplateCellElementAttribute.CELLINSERTPOLICYATTR, TemplateCellElementAttribute.NAMEHYPERLINKGROUP, TemplateCellElementAttribute.WIDGET, TemplateCellElementAttribute.HIGHLIGHTGROUP, TemplateCellElementAttribute.PRESENT, TemplateCellElementAttribute.CELLGUIATTR, TemplateCellElementAttribute.PAGE};
    
    private static final CellElementAttribute[] writeTo = {WriteCellElementAttribute.CELLINSERTPOLICYATTR, WriteCellElementAttribute.NAMEHYPERLINKGROUP, WriteCellElementAttribute.WIDGET, WriteCellElementAttribute.HIGHLIGHTGROUP, WriteCellElementAttribute.PRESENT, WriteCellElementAttribute.CELLGUIATTR, WriteCellElementAttribute.PAGE};
	
    /**
     * 轻量级克隆（只克隆分页报表有用到的属性）
     * @return 克隆轻量级的OptionalAttribute
     */
    public OptionalAttribute lightClone4Page(){
    	return lightClone(pageFrom,pageTo);
    }
    
    /**
     * 轻量级克隆（只克隆表单报表有用到的属性）
     * @return 克隆轻量级的OptionalAttribute
     */
    public OptionalAttribute lightClone4Form(){
    	return lightClone(formFrom,formTo);
    }
    
    /**
     * 轻量级克隆（只克隆分析报表有用到的属性）
     * @return 克隆轻量级的OptionalAttribute
     */
    public OptionalAttribute lightClone4Analy(){
    	return lightClone(analyFrom,analyTo);
    }
    
    /**
     * 轻量级克隆（只克隆填报报表有用到的属性）
     * @return 克隆轻量级的OptionalAttribute
     */
    public OptionalAttribute lightClone4Write() {
    	return lightClone(writeFrom,writeTo);
    }
    
    /**
     *  轻量级克隆
     *  @return 按from到to的映射复制属性值(引用)后的OptionalAttribute, 无任何值时返回EMPTY_ATTR
     */
    private OptionalAttribute lightClone(CellElementAttribute[] from, CellElementAttribute[] to) {
    	// The first value found sizes the new array to its target index plus one, and the
    	// descending to lists make every later value land in a smaller slot. For example, in
    	// lightClone4Page with only CELLGUIATTR and PAGE set, NAMEHYPERLINKGROUP is skipped,
    	// CELLGUIATTR creates a length-2 array in slot 1, and PAGE fills slot 0. With no values at
    	// all, EMPTY_ATTR is returned.
    	OptionalAttribute atr = null;
		for (int i = 0; i < from.length; i++) {
			Object val = null;
			if ((val = get(from[i])) != null) {
				int idx = to[i].idx;
				
				if(atr == null){
					atr = new OptionalAttribute(idx + 1);
				}
				atr.valArray[idx] = val;
			}
		}
		
		return atr != null ? atr : OptionalAttribute.EMPTY_ATTR;
    }
	
	/**
	 * super.clone supplies the fields, including size. The array is rebuilt so the copy's slots
	 * can change without touching the original's.
	 */
	public Object clone() throws CloneNotSupportedException {
		OptionalAttribute attr = (OptionalAttribute)super.clone();
		
		attr.valArray = new Object[this.valArray.length];
		for(int i=0; i<this.valArray.length; i++){
			if(this.valArray[i] instanceof FCloneable){
				attr.valArray[i] = ((FCloneable)this.valArray[i]).clone();
			}
			else{
				attr.valArray[i] = this.valArray[i];
			}
		}
		
		return attr;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
        if (obj instanceof OptionalAttribute) {
            OptionalAttribute attr  = (OptionalAttribute)obj;
            if(this.size != attr.size)
            	return false;
            return ComparatorUtils.equals(this.valArray, attr.valArray);
        }
		
		return false;
	}
	
	 public int hashCode() {
	        return super.hashCode();
	    }
}
