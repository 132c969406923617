/*
 * Converts every member of a union in place through the factory, so union.toString prints each
 * branch with the always-false WHERE.
 */
package com.fr.general.sql.converter;

import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.Union;

import java.util.List;

public class UnionNoRecordConverter extends NoRecordConverter {
	private Union union;
	
	UnionNoRecordConverter(Union union) {
		this.union = union;
	}
	
	protected String getSql() {
		return union.toString();
	}
	
	public void convert() {
		List plainSelects = union.getPlainSelects();
		
		for(int i = 0; i < plainSelects.size(); i++) {
			create((SelectBody)plainSelects.get(i)).convert();
		}
	}
}
