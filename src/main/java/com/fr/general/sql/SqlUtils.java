/*
 * Rewrites a SELECT so it returns no rows, using NoRecordConverter, then re-parses the rewritten
 * text and keeps it only if it still parses; otherwise the caller gets the original SQL back.
 */
package com.fr.general.sql;

import com.fr.general.FRLogger;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import com.fr.general.sql.converter.NoRecordConverter;

import java.io.StringReader;

public class SqlUtils {
	private static CCJSqlParserManager parserManager = new CCJSqlParserManager();

	private static String convertToNoRecord(String sql) throws JSQLParserException {
		return NoRecordConverter.convert(sql);
	}
	
	/**
	 * Never throws a parse error: SQL the parser rejects comes back unchanged without logging, and
	 * a rewrite that fails to re-parse is logged with both statements and also replaced by the
	 * original.
	 */
	public static String tryConvertToNoRecord(String sql) {
		try {
			String convertedSql = convertToNoRecord(sql);
			if (isValid(convertedSql)) {
				return convertedSql;
			}
			
			FRLogger.getLogger().error(
					new StringBuffer()
						.append("Convert To No Record Sql Error:")
						.append("\n        originalSql:").append(sql)
						.append("\n").append("        convertedSql:").append(convertedSql)
						.toString());
		} catch (JSQLParserException e) {
			// unparsable sql: fall back to the original
		}
		
		return sql;
	}

	private static boolean isValid(String sql) {
		boolean valid;
		
		try {
			parserManager.parse(new StringReader(sql));
			valid = true;
		} catch (JSQLParserException e) {
			valid = false;
		}
		
		return valid;
	}
}
