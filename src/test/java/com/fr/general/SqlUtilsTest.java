/*
 * SqlUtils.tryConvertToNoRecord rewrites a query to keep its columns but return no rows. The WHERE
 * condition becomes 1 = 2, also inside a subquery, and keywords come out in upper case with AS
 * before an alias. Text it cannot parse as a query is returned unchanged.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import com.fr.general.sql.SqlUtils;

import org.junit.Test;

public class SqlUtilsTest {

	@Test
	public void queryKeepsItsColumnsButReturnsNoRows() {
		assertEquals("SELECT a, b FROM t WHERE 1 = 2",
				SqlUtils.tryConvertToNoRecord("select a, b from t where x > 1"));
		assertEquals("SELECT * FROM (SELECT a FROM t WHERE 1 = 2) AS s WHERE 1 = 2",
				SqlUtils.tryConvertToNoRecord("select * from (select a from t) s"));
	}

	@Test
	public void unparsableQueryStaysAsItIs() {
		assertEquals("exec my_proc 1", SqlUtils.tryConvertToNoRecord("exec my_proc 1"));
	}
}
