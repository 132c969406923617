/*
 * Calls the workflow services directly, passing a request and response that ServiceCall builds for
 * a given user id, and parses the text they write. The process mappers are registered by hand in a
 * fresh environment. The tests deploy a process, start it, continue its first task, and list tasks
 * through the usertask and userfinishtask commands. They also check that a user without rights on
 * a process cannot see its job. All tests share one database and use distinct process names.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.ServiceCall;
import com.fr.web.core.service.NoSessionIDService;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The workflow services op=fr_process, op=process_task and op=process_exe driven through their
 * own objects, behind the workflow plate's licence check (their tables are registered only there).
 */
public class ProcessServicesTest {

	/**
	 * Id of the single user named in the check task of every deployed process.
	 */
	private static long checker;

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = File.createTempFile("process-services", "");
		dir.delete();
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
		User b = new User("pchecker", "b", "Checker");
		UserControl.getInstance().addUser(b);
		checker = b.getId();
	}

	/**
	 * Puts the service's own op into the parameters, so each service receives the op it answers
	 * to. It then runs the service for the given user and returns whatever the service wrote to
	 * the response.
	 */
	private static String call(NoSessionIDService service, Map params, long userID) throws Exception {
		params.put("op", service.actionOP());
		ServiceCall call = new ServiceCall(params, userID);
		service.process(call.req, call.res, null);
		return call.text();
	}

	private static Map params(String cmd) {
		Map params = new HashMap();
		params.put("cmd", cmd);
		return params;
	}

	/**
	 * Same task chain as the executor test, but check has only the agree branch. The returned
	 * definition id is what the start command takes.
	 */
	private static long deploy(String name) throws Exception {
		ProcessOB ob = new ProcessOB();
		ob.parseJSON(new JSONObject("{name:'" + name + "', parameters:[{name:'days', value:'1'}], tasks:["
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'Start', transitions:[{name:'begin', to:'apply'}]},"
				+ "{'class':'com.fr.process.pdl.task.FormTask', name:'apply', form:'apply.cpt', users:{users:[]},"
				+ " transitions:[{name:'submit', to:'check'}]},"
				+ "{'class':'com.fr.process.pdl.task.FormTask', name:'check', form:'check.cpt', users:{users:[" + checker + "]},"
				+ " transitions:[{name:'agree', to:'done'}]},"
				+ "{'class':'com.fr.process.pdl.task.AutoTask', name:'done'}]}"));
		ob.deployment();
		return ob.getId();
	}

	/**
	 * Asks the usertask command for the user's tasks and returns the first entry whose process
	 * name matches, or null when none does.
	 */
	private static JSONObject openTask(long userID, String process) throws Exception {
		JSONArray tasks = new JSONArray(call(new ProcessTaskService(), params("usertask"), userID));
		for (int i = 0; i < tasks.length(); i++) {
			if (process.equals(tasks.getJSONObject(i).getString("processname"))) {
				return tasks.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void demoPageIsServed() throws Exception {
		// ps_demo is called without a signed-in user, and the assertion accepts an html tag in
		// either case.
		String page = call(new ProcessService(), params("ps_demo"), ServiceCall.NOBODY);
		assertTrue(page, page.indexOf("<html") >= 0 || page.indexOf("<HTML") >= 0);
	}

	@Test
	public void processIsStartedAndItsFirstTaskListedForTheStarter() throws Exception {
		long id = deploy("trip");
		Map start = params("start");
		start.put("id", String.valueOf(id));
		// The super manager starts the process; the answer describes the first form task and
		// carries the instance id.
		JSONObject started = new JSONObject(call(new ProcessTaskService(), start, UserControl.getInstance().getSuperManagerID()));
		assertEquals("apply", started.getString("name"));

		// The starter's task list must point to the same instance the start returned.
		assertEquals(started.getLong("processexecutorid"), openTask(UserControl.getInstance().getSuperManagerID(), "trip").getLong("processexecutorid"));
	}

	@Test
	public void taskIsContinuedToTheNextUser() throws Exception {
		long id = deploy("buy");
		Map start = params("start");
		start.put("id", String.valueOf(id));
		long admin = UserControl.getInstance().getSuperManagerID();
		JSONObject started = new JSONObject(call(new ProcessTaskService(), start, admin));

		Map cont = params("continue");
		// The instance id, parameters and branches are all passed as text, and the parameters and
		// branches are JSON written in that text.
		cont.put("processexecutorid", started.getString("processexecutorid"));
		cont.put("taskname", "apply");
		cont.put("parameters", "[{name:'days', value:'2'}]");
		cont.put("branches", "['submit']");
		// A successful continue answers with the text true.
		assertEquals("true", call(new ProcessExecuteService(), cont, admin));
		// After submit the task moves to the checker named in the definition.
		assertEquals("check", openTask(checker, "buy").getString("name"));
	}

	@Test
	public void finishedTasksAreListedWhenALinkedTaskRowIsGone() throws Exception {
		// A link to a task id that has no TaskInfo row in the database.
		new TaskInfoUser(checker, 987654L).save();
		// The finished-task list must still be built, and it comes back empty instead of failing
		// on the missing row.
		assertEquals(0, new JSONArray(call(new ProcessTaskService(), params("userfinishtask"), checker)).length());
	}

	@Test(expected = NoPrivilegeException.class)
	public void jobIsNotShownToAUserWithoutRightsOnItsProcess() throws Exception {
		Map start = params("start");
		start.put("id", String.valueOf(deploy("repair")));
		JSONObject started = new JSONObject(call(new ProcessTaskService(), start, UserControl.getInstance().getSuperManagerID()));
		Map see = params("seejob");
		see.put("processexecutorid", started.getString("processexecutorid"));
		// The checker only appears in the check task and has no rights on this process, so seejob
		// must throw NoPrivilegeException.
		call(new ProcessExecuteService(), see, checker);
	}
}
