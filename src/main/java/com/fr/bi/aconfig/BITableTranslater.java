package com.fr.bi.aconfig;

/**
 * Gives the display names of a table and its fields.
 */
public interface BITableTranslater {

	/**
	 * The display name of a field of the table.
	 */
	public String translateFieldName(String dbFieldName);

	/**
	 * The display name of the table, or null when it has none.
	 */
	public String translateTableName(String schemaName, String tableName);
}
