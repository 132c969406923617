/*
 * Runs the save, list and remove actions of op=process_ob directly, as the super manager, against
 * a platform kept in a temporary folder. call builds the request parameters, runs one action and
 * returns the text it wrote. The tests read that text as an id, a JSON array or a status word, and
 * the second test also looks up the column created for a Double parameter.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.process.ProcessPlate;
import com.fr.web.ServiceCall;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A process definition saved, listed and removed through the actions of op=process_ob, which its
 * service runs only behind the workflow licence check.
 */
public class ProcessOBActionsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// createTempFile only reserves a unique name; the file is deleted and a folder with that
		// name is made in its place.
		File dir = File.createTempFile("process-ob", "");
		dir.delete();
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
	}

	private static String call(ActionNoSessionCMD action, String name, String value) throws Exception {
		Map params = new HashMap();
		params.put("op", "process_ob");
		params.put("cmd", action.getCMD());
		// The extra parameter is added only when a name is given, since the list action takes
		// none.
		if (name != null) {
			params.put(name, value);
		}
		ServiceCall call = new ServiceCall(params, UserControl.getInstance().getSuperManagerID());
		action.actionCMD(call.req, call.res);
		return call.text();
	}

	@Test
	public void processIsSavedListedAndRemoved() throws Exception {
		// The save action answers with the new id as text; trim drops any whitespace around it
		// before it is parsed.
		long id = Long.parseLong(call(new ProcessOBSaveAction(), "process", "{name:'leave', parameters:[], tasks:["
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'Start', transitions:[{name:'begin', to:'done'}]},"
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'done'}]}").trim());

		JSONArray all = new JSONArray(call(new ProcessOBAllAction(), null, null));
		// Exactly one process is expected, so if the other test ran first, its fee process must
		// already be removed.
		assertEquals(1, all.length());
		assertEquals("leave", all.getJSONObject(0).getString("name"));
		assertEquals(id, all.getJSONObject(0).getLong("id"));

		assertEquals("removesuccess", call(new ProcessOBRemoveAction(), "processname", "leave"));
		assertEquals(0, new JSONArray(call(new ProcessOBAllAction(), null, null)).length());
	}

	@Test
	public void doubleParameterGetsADoubleColumn() throws Exception {
		call(new ProcessOBSaveAction(), "process", "{name:'fee', itemChanged:true, parameters:[{name:'amount', type:'Double', value:'0'}], tasks:["
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'Start', transitions:[{name:'begin', to:'done'}]},"
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'done'}]}");
		Connection conn = PlatformDB.getDB().createConnection();
		int type;
		try {
			// The process fee with parameter amount is looked for as table FR_T_FEE with column
			// AMOUNT.
			ResultSet rs = conn.getMetaData().getColumns(null, null, "FR_T_FEE", "AMOUNT");
			rs.next();
			type = rs.getInt("DATA_TYPE");
		} finally {
			conn.close();
			// Removing fee in finally keeps it out of the other test's listing even if the lookup
			// fails; the type is asserted only after this cleanup.
			call(new ProcessOBRemoveAction(), "processname", "fee");
		}
		assertEquals(Types.DOUBLE, type);
	}
}
