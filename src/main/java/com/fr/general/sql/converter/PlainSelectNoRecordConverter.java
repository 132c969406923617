/*
 * Replaces a plain select's WHERE with the always-false condition, discarding any existing one,
 * and, when the FROM item is a subquery, converts that subquery's body too.
 */
package com.fr.general.sql.converter;

import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SubSelect;

public class PlainSelectNoRecordConverter extends NoRecordConverter {
	private PlainSelect plainSelect;
	
	PlainSelectNoRecordConverter(PlainSelect plainSelect) {
		this.plainSelect = plainSelect;
	}
	
	public void convert() {
		plainSelect.setWhere(NOT_EQUAL);
		convertSubSelect();
	}
	
	private void convertSubSelect() {
		FromItem fromItem = plainSelect.getFromItem();
		
		if(fromItem instanceof SubSelect) {
			convertSubSelect((SubSelect)fromItem);
		} 
	}
	
	private SubSelect convertSubSelect(SubSelect subSelect) {
		// The nested converter edits the shared tree in place, so for select * from (select a from
		// t) s both levels end up with WHERE 1 = 2.
		create(subSelect.getSelectBody()).convert();
		return subSelect;
	}
	
	public String getSql() {
		return plainSelect.toString();
	}
}
