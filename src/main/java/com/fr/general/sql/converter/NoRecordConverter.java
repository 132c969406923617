/*
 * Parses SQL into a SELECT tree, picks a converter by the kind of select body, lets it rewrite the
 * tree in place and prints the result. Converters for nested bodies come from the same factory and
 * change the shared tree directly.
 */
package com.fr.general.sql.converter;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.Union;

import java.io.StringReader;

public abstract class NoRecordConverter {
	private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
	
	protected static final Expression NOT_EQUAL = NotEqual.getInstance();
	
	private boolean isConverted = false;

	public static String convert(String sql) throws JSQLParserException {
		return create(sql).getConvertedSql();
	}
	
	protected static NoRecordConverter create(String sql) throws JSQLParserException {
		// A statement that parses but is not a SELECT fails this cast with ClassCastException
		// rather than JSQLParserException.
		Select select = (Select)parserManager.parse(new StringReader(sql));
		return create(select.getSelectBody());
	}
	
	protected static NoRecordConverter create(SelectBody selectBody) {
		if (selectBody instanceof PlainSelect) {
			return new PlainSelectNoRecordConverter((PlainSelect)selectBody);
		} else if (selectBody instanceof Union) {
			return new UnionNoRecordConverter((Union)selectBody);
		} else {
			return new NullNoRecordConverter(selectBody);
		}
	}
	
	/**
	 * The isConverted flag makes convert run at most once per converter, so repeated calls return
	 * the same text without rewriting again.
	 */
	protected String getConvertedSql() {
		if(!isConverted) {
			convert();
			isConverted = true;
		}
		
		return getSql();
	}
	
	protected abstract String getSql();
	
	public abstract void convert();
}
