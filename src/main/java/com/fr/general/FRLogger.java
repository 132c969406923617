package com.fr.general;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the program. Besides the usual logging it keeps records through a record manager:
 * errors (when the log configuration asks for them), and the runs of scheduled and SAP tasks.
 */
public class FRLogger extends Logger {

	private static final String RECORD_MANAGER_CLASS = "com.fr.record.DBRecordManager";

	private static FRLogger logger = null;

	private RecordManager recordManager = null;

	private FRLogger() {
		// Built directly rather than through LogManager, so it has no resource bundle and its
		// parent is set by hand.
		super("com.fr", null);
		// Messages go on to the root logger, whose handlers print them.
		setParent(Logger.getLogger(""));
		setLevel(Level.INFO);
	}

	/**
	 * @return the one logger of the program
	 */
	public static synchronized FRLogger getLogger() {
		// Made once on first use; the lock keeps two threads from each making one.
		if (logger == null) {
			logger = new FRLogger();
		}
		return logger;
	}

	/**
	 * The parameters of a run as one line, "name=value" pairs separated by commas in the map's
	 * order; an empty text for no map.
	 */
	public static String createParamString(Map parameterMap) {
		if (parameterMap == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// Entries come in the map's own order; a null key or value is written "null". A
		// LinkedHashMap of a=1 then b=2 gives "a=1,b=2".
		for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * The record manager, the database one when the program has it and the one that discards
	 * everything otherwise.
	 */
	public synchronized RecordManager getRecordManager() {
		if (recordManager == null) {
			try {
				// Found by name so that the record module stays optional; the thread's class
				// loader is tried first.
				recordManager = (RecordManager) GeneralUtils.classForName(RECORD_MANAGER_CLASS).newInstance();
			} catch (Throwable e) {
				super.log(Level.WARNING, e.getMessage(), e);
				recordManager = new NoRecordManager();
			}
		}
		return recordManager;
	}

	/**
	 * @return whether records can be kept
	 */
	public boolean isRecordOK() {
		return getRecordManager().isOK();
	}

	/**
	 * Sets the level from which messages are logged.
	 */
	public void setLogLevel(Level level) {
		// A null level is ignored and the current level kept.
		if (level != null) {
			setLevel(level);
		}
	}

	/**
	 * Logs an error, and keeps a record of it when the log configuration asks for one.
	 */
	public void error(String msg) {
		log(Level.SEVERE, msg);
		recordError(msg, null);
	}

	/**
	 * Logs an error with its cause, and keeps a record of it when the log configuration asks for
	 * one.
	 */
	public void error(String msg, Throwable e) {
		log(Level.SEVERE, msg, e);
		recordError(msg, e);
	}

	/**
	 * Logs an error in the server's log only, without keeping a record of it.
	 */
	public void errorWithServerLevel(String msg) {
		log(Level.SEVERE, msg);
	}

	/**
	 * Logs an error with its cause in the server's log only, without keeping a record of it.
	 */
	public void errorWithServerLevel(String msg, Throwable e) {
		log(Level.SEVERE, msg, e);
	}

	/**
	 * Logs a message in the server's log only.
	 */
	public void infoWithServerLevel(String msg) {
		log(Level.INFO, msg);
	}

	/**
	 * Logs and records that a scheduled task did something.
	 */
	public void scheduleInfo(String taskName, String msg) {
		info(taskName + ":" + msg);
		recordSchedule(taskName, LogDeclare.SCHEDULE_INFO_TYPE, msg, null, null);
	}

	/**
	 * Logs and records that a scheduled task failed; the detail is the cause's message.
	 */
	public void scheduleError(String taskName, String msg, Throwable e) {
		// A null cause gives a null detail as well as no stack trace.
		scheduleError(taskName, msg, e, e == null ? null : e.getMessage());
	}

	/**
	 * Logs and records that a scheduled task failed, with a detail for the record.
	 */
	public void scheduleError(String taskName, String msg, Throwable e, String detail) {
		log(Level.SEVERE, taskName + ":" + msg, e);
		recordSchedule(taskName, LogDeclare.SCHEDULE_ERROR_TYPE, msg, e, detail);
	}

	/**
	 * Logs and records that a SAP synchronisation task ran.
	 */
	public void sapSynInfo(String taskName, String msg) {
		info(taskName + ":" + msg);
		recordSchedule(taskName, LogDeclare.SAP_SYN_INFO_TYPE, msg, null, null);
	}

	/**
	 * Logs and records that a SAP synchronisation task failed.
	 */
	public void sapSynError(String taskName, String msg, Throwable e) {
		log(Level.SEVERE, taskName + ":" + msg, e);
		recordSchedule(taskName, LogDeclare.SAP_SYN_ERROR_TYPE, msg, e, e == null ? null : e.getMessage());
	}

	/**
	 * Records an error against the operation going on in this thread, or else against its
	 * session; an error packed with its operation is recorded against that one. A failing record
	 * only gives a warning, so that logging never fails its caller.
	 */
	private void recordError(String msg, Throwable e) {
		// Checked before the manager is asked for, so with records off the record class is never
		// loaded here.
		if (!LogConfig.getLogConfig().isRecordErr()) {
			return;
		}
		try {
			RecordManager manager = getRecordManager();
			if (!manager.isOK()) {
				return;
			}
			LogDeclare declare = FRLogManager.getDeclare();
			LogDuaration session = FRLogManager.getSession();
			// An error packed where it arose carries that operation and session with it.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof LogPackedException) {
					declare = ((LogPackedException) t).getLogDeclare();
					session = ((LogPackedException) t).getLogDuaration();
					break;
				}
			}
			// Only a named operation gives a name; otherwise the session's prefix, otherwise null.
			String name = declare instanceof NameDeclare ? ((NameDeclare) declare).name : null;
			if (name == null && session != null) {
				name = session.getDuarationPrefix();
			}
			// With no operation the type is OTHER and the info null.
			short type = declare == null ? LogDeclare.OTHER_DECLARE_TYPE : declare.getDeclareType();
			String info = declare == null ? null : declare.getDeclareInfo();
			manager.recordErrorInfo(name, type, info, msg, stackTrace(e));
		} catch (Throwable ex) {
			// Logged without recording, so a failing manager cannot loop back into recordError.
			super.log(Level.WARNING, "RecordManager error. Record is close.", ex);
		}
	}

	private void recordSchedule(String taskName, short type, String msg, Throwable e, String detail) {
		try {
			// Unlike errors, these records depend neither on the log configuration nor on isOK; a
			// failure only gives a warning.
			getRecordManager().recordScheduleInfo(taskName, type, null, msg, stackTrace(e), detail);
		} catch (Throwable ex) {
			super.log(Level.WARNING, "RecordManager error. Record is close.", ex);
		}
	}

	private static String stackTrace(Throwable e) {
		// No cause means no stack trace in the record, not an empty one.
		if (e == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
