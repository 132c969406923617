/*
 * Handles select bodies that are neither a plain select nor a union: convert does nothing, so
 * getSql prints the body as parsed.
 */
package com.fr.general.sql.converter;

import net.sf.jsqlparser.statement.select.SelectBody;

public class NullNoRecordConverter extends NoRecordConverter {
	private final SelectBody selectBody;
	
	NullNoRecordConverter(SelectBody selectBody) {
		this.selectBody = selectBody;
	}
	
	protected String getSql() {
		return this.selectBody.toString();
	}
	
	public void convert() {
	}
}
