package com.fr.general;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Keeps, for each thread, the session whose operations are logged and the operations going on:
 * each start of an operation is declared and matched by its end. An error of an operation is
 * thrown on packed with the declaration and the session, so the details travel with it.
 */
public class FRLogManager {

	/**
	 * Not cleared by this class: a reused thread keeps its session until setSession is called
	 * again, with null to clear it.
	 */
	private static ThreadLocal session = new ThreadLocal();
	// List of the declarations going on, the innermost last
	private static ThreadLocal declares = new ThreadLocal() {
		protected Object initialValue() {
			// Each thread gets its own list on first use, so no locking is needed.
			return new ArrayList();
		}
	};

	private FRLogManager() {
	}

	public static void setSession(LogDuaration duaration) {
		session.set(duaration);
	}

	/**
	 * @return the session of this thread, null when there is none
	 */
	public static LogDuaration getSession() {
		return (LogDuaration) session.get();
	}

	/**
	 * @return the innermost operation going on in this thread, null when there is none
	 */
	public static LogDeclare getDeclare() {
		List list = (List) declares.get();
		return list.isEmpty() ? null : (LogDeclare) list.get(list.size() - 1);
	}

	/**
	 * Each start must be matched by its end, best in a finally block; a missing end leaves the
	 * operation innermost, and later errors of the thread are recorded against it.
	 */
	public static void declareExecuteStart(String filePath, String parameters, DeclareRecordType type) {
		declareStart(new TypeDeclare(LogDeclare.EXECUTE_DECLARE_TYPE, "Log_Declare_Head_Execute", filePath, parameters, type));
	}

	public static void declareExecuteEnd() {
		declareEnd();
	}

	public static void declareExportStart(String filePath, String parameters, DeclareRecordType type) {
		declareStart(new TypeDeclare(LogDeclare.EXPORT_DECLARE_TYPE, "Log_Declare_Head_Export", filePath, parameters, type));
	}

	public static void declareExportEnd() {
		declareEnd();
	}

	public static void declareWebWriteStart(String filePath, Map parameters, DeclareRecordType type) {
		declareStart(new TypeDeclare(LogDeclare.WEB_WRITE_DECLARE_TYPE, "Log_Declare_Head_Web_Write", filePath,
				FRLogger.createParamString(parameters), type));
	}

	public static void declareWebWriteEnd() {
		declareEnd();
	}

	public static void declareResourceReadStart(String path) {
		declareStart(new ResourceReadDeclare(path));
	}

	public static void declareResourceReadEnd() {
		declareEnd();
	}

	public static void declareResourceWriteStart(String path) {
		declareStart(new ResourceWriteDeclare(path));
	}

	public static void declareResourceWriteEnd() {
		declareEnd();
	}

	/**
	 * Packs an error with the innermost operation and the session of this thread. An error packed
	 * already is given back as it is, so that it keeps the operation where it arose.
	 */
	public static LogPackedException createLogPackedException(Throwable e) {
		if (e instanceof LogPackedException) {
			return (LogPackedException) e;
		}
		return new LogPackedException(e, getDeclare(), getSession());
	}

	private static void declareStart(LogDeclare declare) {
		((List) declares.get()).add(declare);
		// The content is asked for only when FINE messages are logged.
		FRLogger logger = FRLogger.getLogger();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(declare.getDeclareContent());
		}
	}

	/**
	 * Ends the innermost operation; an end without a start does nothing.
	 */
	private static void declareEnd() {
		// Ends are not checked against starts: any end removes whatever operation is innermost.
		List list = (List) declares.get();
		if (!list.isEmpty()) {
			list.remove(list.size() - 1);
		}
	}

	/**
	 * An operation on a template with its parameters and kind: executing, exporting or writing to
	 * the web.
	 */
	private static class TypeDeclare extends NameTypeDeclare {
		private short declareType;
		private String headKey;

		TypeDeclare(short declareType, String headKey, String name, String parameters, DeclareRecordType type) {
			super(name, parameters, type);
			this.declareType = declareType;
			this.headKey = headKey;
		}

		public short getDeclareType() {
			return declareType;
		}

		/**
		 * The key is looked up when the head is asked for, so it reads in the locale current at
		 * that time.
		 */
		protected String getHead() {
			return Inter.getLocText(headKey);
		}
	}
}
