package com.fr.general;

/**
 * One kind of log record, stored in a table of its own.
 */
public interface Record {

	/**
	 * @return the name of the table the records are written to
	 */
	public String getTableName();
}
