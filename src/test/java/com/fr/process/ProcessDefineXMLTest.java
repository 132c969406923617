/*
 * Reads one process definition from XML and checks its tasks, transitions and parameters. It then
 * checks that a sub-process task picks its out transitions by the parameters it is given, and that
 * the definition survives a write to XML and a trip through JSON. read fills a new ProcessOB from
 * a string, and names turns a set of transitions into their names, so sets can be compared without
 * regard to the transition objects.
 */
package com.fr.process;

import com.fr.base.Parameter;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.AutoTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProcessDefineXMLTest {

	/**
	 * Start leads to apply by begin. Apply goes on to check, or back to Start by cancel, the only
	 * back transition. Check goes to end or back to apply, and its trigger ties result equal to 1
	 * to agree.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<ProcessOB name=\"leave\">"
			+ "<Parameters><Parameter><Attributes name=\"days\"/></Parameter></Parameters>"
			+ "<Tasks>"
			+ "<Task class=\"com.fr.process.pdl.task.AutoTask\" name=\"Start\">"
			+ "<Transitions><Transition name=\"begin\" from=\"Start\" to=\"apply\"/></Transitions></Task>"
			+ "<Task class=\"com.fr.process.pdl.task.FormTask\" name=\"apply\">"
			+ "<Transitions><Transition name=\"submit\" from=\"apply\" to=\"check\"/>"
			+ "<Transition name=\"cancel\" from=\"apply\" to=\"Start\" back=\"true\"/></Transitions>"
			+ "<ReportName>leave/apply.cpt</ReportName></Task>"
			+ "<Task class=\"com.fr.process.pdl.task.SubProTask\" name=\"check\">"
			+ "<Transitions><Transition name=\"agree\" from=\"check\" to=\"end\"/>"
			+ "<Transition name=\"refuse\" from=\"check\" to=\"apply\"/></Transitions>"
			+ "<Subname>approve</Subname>"
			+ "<TriggerTransitions><TriggerTransition class=\"com.fr.process.pdl.transition.ConditionTransition\""
			+ " paraName=\"result\" value=\"1\" transition=\"agree\"/></TriggerTransitions></Task>"
			+ "</Tasks></ProcessOB>";

	private static ProcessOB read(String xml) throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(xml);
		ProcessOB ob = new ProcessOB();
		reader.readXMLObject(ob);
		return ob;
	}

	private static Set names(Set transitions) {
		Set names = new HashSet();
		for (Iterator it = transitions.iterator(); it.hasNext(); ) {
			// Each element is cast to TransitionImpl, so a transition of any other kind would fail
			// the cast.
			names.add(((TransitionImpl) it.next()).getName());
		}
		return names;
	}

	@Test
	public void processReadFromXMLHasItsTasksAndTransitions() throws Exception {
		ProcessOB ob = read(XML);

		assertEquals("leave", ob.getName());
		assertTrue(ob.getStart() instanceof AutoTask);
		// Expected to be apply, the task Start leads to, not Start itself.
		Task first = ob.getFirstTaskWithoutStart();
		assertTrue(first instanceof FormTask);
		assertEquals("apply", first.getName());
		assertEquals("leave/apply.cpt", ((FormTask) first).getReportName());
		assertTrue(ob.hasBook("leave/apply.cpt"));
		assertFalse(ob.hasBook("other.cpt"));
		// The transition names are looked up by the report a form task shows, here apply's submit
		// and cancel.
		assertEquals(new HashSet(Arrays.asList(new String[]{"submit", "cancel"})), ob.getTransitionNames("leave/apply.cpt"));
		assertEquals(1, ob.getParametersLength());
		assertEquals("days", ob.getParameter(0).getName());

		Iterator it = first.getOutTransitions().iterator();
		while (it.hasNext()) {
			TransitionImpl t = (TransitionImpl) it.next();
			// The back flag must be true for cancel and false for submit.
			assertEquals("cancel".equals(t.getName()), t.isBack());
		}
	}

	@Test
	public void subProcessTaskTakesTheTransitionItsConditionChooses() throws Exception {
		SubProTask check = (SubProTask) read(XML).getTask("check");
		assertEquals("approve", check.getSubname());

		assertEquals(new HashSet(Arrays.asList(new String[]{"agree"})),
				names(check.getOutTransitions(new Parameter[]{new Parameter("result", new Integer(1))})));
		assertTrue(names(check.getOutTransitions(new Parameter[]{new Parameter("result", "2")})).isEmpty());
		// With no parameters, both out transitions, agree and refuse, come back.
		assertEquals(2, check.getOutTransitions(new Parameter[0]).size());
	}

	@Test
	public void writtenProcessReadsBackTheSame() throws Exception {
		ProcessOB ob = read(XML);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		ob.writeXML(writer);
		writer.flush();
		writer.close();

		// The written bytes are decoded as UTF-8 and parsed again; the tasks are then compared
		// with equals.
		ProcessOB again = read(new String(out.toByteArray(), "UTF-8"));
		assertEquals(ob.getTask("apply"), again.getTask("apply"));
		assertEquals(ob.getTask("check"), again.getTask("check"));
		// The start task's transitions are compared by name, since the reread ones are new
		// objects.
		assertEquals(names(ob.getStart().getOutTransitions()), names(again.getStart().getOutTransitions()));
	}

	@Test
	public void processFromJSONKeepsItsTasks() throws Exception {
		ProcessOB ob = new ProcessOB();
		// createJSON of the read process feeds parseJSON of an empty one, so only what the JSON
		// carries reaches ob.
		ob.parseJSON(read(XML).createJSON());
		assertEquals("leave/apply.cpt", ((FormTask) ob.getTask("apply")).getReportName());
		assertEquals("apply", ob.getFirstTaskWithoutStart().getName());
	}

	@Test
	public void subProcessTaskWithoutConditionsIsWritten() throws Exception {
		ProcessOB ob = new ProcessOB();
		// The case written here is a sub-process task with a sub name but no transitions and no
		// trigger transitions.
		SubProTask sub = new SubProTask();
		sub.setName("sub");
		sub.setSubname("approve");
		ob.addTask(sub);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		ob.writeXML(writer);
		writer.close();

		SubProTask again = (SubProTask) read(new String(out.toByteArray(), "UTF-8")).getTask("sub");
		assertEquals("approve", again.getSubname());
		// With no transitions, even a result of 1 yields an empty set.
		assertEquals(0, again.getOutTransitions(new Parameter[]{new Parameter("result", "1")}).size());
	}
}
