/*
 * Puts per-dialect handlers over the base registry. A lookup checks the dialect map first, then
 * the base map, then falls back to OBJECT_HANDLER.
 */
package com.fr.data.core.db.handler;

/**
 * 某种方言专用的处理器工厂: 先取本方言注册的处理器, 没有时用通用的.
 */
public class DialectSQLTypeHandlerFactory extends SQLTypeHandlerFactory {
	private java.util.Map dialectHandlers = new java.util.HashMap();

	public void register(int sqlType, SQLTypeHandler handler) {
		// Field initializers of this subclass run only after the superclass constructor, so
		// dialectHandlers is still null during the base registrations; those go to the base map,
		// and later calls go to the dialect map.
		if (dialectHandlers == null) {
			// 父类构造时注册的通用处理器
			super.register(sqlType, handler);
			return;
		}
		dialectHandlers.put(new Integer(sqlType), handler);
	}

	public SQLTypeHandler getTypeHandler(Integer sqlType) {
		// A null type skips the dialect map and is passed on to the base lookup.
		SQLTypeHandler handler = sqlType == null ? null : (SQLTypeHandler) dialectHandlers.get(sqlType);
		return handler == null ? super.getTypeHandler(sqlType) : handler;
	}
}
