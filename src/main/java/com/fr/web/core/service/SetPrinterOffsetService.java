/*
 * Serves the op fr_printer_offset, whose two no-session commands read and store a printer offset
 * for each client and template, keyed by the request's IP and its "cptname" parameter. Reads go
 * through getOffset, which takes the first matching row and falls back to {0, 0}. Writes delete
 * the IP's old setting and then insert the new one. Both work on platform-database tables reached
 * through a DAO manager that is built on demand, kept in a static field and dropped whenever the
 * environment changes.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_printer_offset
 * 打印机偏移: 每个客户端(ip)对每个模板的打印偏移, 保存在平台数据库中. 一个ip的设置可由关联的其它ip共用.
 */
public class SetPrinterOffsetService extends NoSessionIDService {

	/**
	 * The sign of the settings in force.
	 */
	public static final String SIGN_ON = "true";

	/**
	 * Shared by all instances; null until createDAOSession first runs, and null again after each
	 * environment change.
	 */
	private static JDBCDAOManager jdbcDaoManager;

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				// Clearing here rather than rebuilding makes the next createDAOSession build a
				// manager on the platform database of the new environment.
				jdbcDaoManager = null;
			}
		});
	}

	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new ActionNoSessionCMD() {
				public String getCMD() {
					return "get_offset";
				}

				public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
					// A missing IP or template name, no stored row or a read error all give {0,
					// 0}, so the reply always holds both numbers.
					float[] offset = getOffset(WebUtils.getIpAddr(req), WebUtils.getHTTPRequestParameter(req, "cptname"));
					WebUtils.printAsJSON(res, new JSONObject().put("offsetX", offset[0]).put("offsetY", offset[1]));
				}
			},
			new ActionNoSessionCMD() {
				public String getCMD() {
					return "set_offset";
				}

				public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
					String ip = WebUtils.getIpAddr(req);
					String cptName = WebUtils.getHTTPRequestParameter(req, "cptname");
					// Parsed before anything is removed, so a missing or non-numeric offset throws
					// here and leaves the stored setting untouched.
					float[] offset = new float[]{
							Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offsetX")),
							Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offsetY"))
					};
					Map fields = new HashMap();
					fields.put("IP", ip);
					fields.put("CPTNAME", cptName);
					fields.put("I_SIGN", SIGN_ON);
					// The setting of this ip replaces the one it had, and the links of that one.
					new PrinterOffsetAction().removeSetting(fields);
					// The reply is "success" or "failure" by the result of this insert alone.
					boolean saved = new PrinterOffsetAction().insertOrUpdate(new PrinterOffsetAction(ip, offset, cptName, SIGN_ON));
					WebUtils.printAsString(res, saved ? "success" : "failure");
				}
			}
	};

	public String actionOP() {
		return "fr_printer_offset";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		// The op argument is not used; the dispatcher picks get_offset or set_offset from the
		// request's command.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

	/**
	 * The offset of the client of the session for the session's template.
	 */
	public float[] getOffsetBySessionIDInfor(ReportSessionIDInfor sessionIDInfor) {
		if (sessionIDInfor == null) {
			// Without a session there is no client or template to look up, so the offset is {0,
			// 0}.
			return new float[2];
		}
		return getOffset(sessionIDInfor.getRemoteAddress(), sessionIDInfor.getBookPath());
	}

	/**
	 * The offset {x, y} that the ip (or an ip it is linked to) set for the template; {0, 0} when
	 * there is none or it can't be read.
	 */
	static float[] getOffset(String ip, String cptName) {
		float[] offset = new float[2];
		if (ip == null || cptName == null) {
			return offset;
		}
		try {
			// When several rows match, only the first one in the list is used.
			List list = new PrinterOffsetAction().getList(ip, cptName, SIGN_ON, new Type());
			if (!list.isEmpty()) {
				PrinterOffsetAction setting = (PrinterOffsetAction) list.get(0);
				// The stored offsets are text and are parsed here; a value that is not a number
				// lands in the catch below and yields {0, 0}.
				offset[0] = Float.parseFloat(setting.getOffset_X());
				offset[1] = Float.parseFloat(setting.getOffset_Y());
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A fresh array is returned, so a half-filled offset never leaks out, for example x
			// parsed and y failing.
			return new float[2];
		}
		return offset;
	}

	/**
	 * A new session on the tables of the printer offsets in the platform database.
	 */
	public static DAOSession createDAOSession() {
		if (jdbcDaoManager == null) {
			jdbcDaoManager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
				public JDBCDatabaseConnection createDataBaseConnection() {
					return PlatformDB.getDB();
				}

				public ObjectTableMapper[] getAllObjTableMappers() {
					// Both mapped tables are registered on the one manager, so each session from
					// it can work on either.
					return new ObjectTableMapper[]{PrinterOffsetAction.OBJECT_MAPPER, OffsetIPRelativeAction.OBJECT_MAPPER};
				}
			});
		}
		// Each call opens a new session on the shared manager.
		return jdbcDaoManager.startSession();
	}
}
