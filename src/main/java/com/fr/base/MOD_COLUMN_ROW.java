package com.fr.base;

import com.fr.stable.ColumnRow;

/**
 * A change of the rows or columns of a sheet (a row or column inserted or removed at index), and
 * how it moves what refers to them: cell addresses, formulas, the widths or heights.
 */
public abstract class MOD_COLUMN_ROW {
	/**
	 * 被插入或移除的行号或列号
	 */
	protected int index;

	public MOD_COLUMN_ROW(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @return 改变后的单元格地址
	 */
	public abstract ColumnRow mod_columnrow(ColumnRow columnRow);

	/**
	 * @return 引用改变后的公式
	 */
	public abstract String mod_fm_statement(String formula);

	/**
	 * 改变行高或列宽
	 */
	public abstract void mod_cwidth_rheight();

	/**
	 * 改变一个值中的引用: 公式的内容就地改变, 单元格地址返回改变后的; 其余的不变.
	 *
	 * @return 改变后的值
	 */
	public Object mod_object(Object object) {
		// A Formula changes in place and keeps its identity, while a ColumnRow is replaced by the
		// returned one, so callers must keep the result.
		if (object instanceof Formula) {
			((Formula) object).modColumnRow(this);
			return object;
		}
		if (object instanceof ColumnRow) {
			return mod_columnrow((ColumnRow) object);
		}
		return object;
	}
}
