/*
 * Builds a throwaway environment holding one template, hello.cpt, that shows Hello in A1. It then
 * starts an in-memory Quartz scheduler with two worker threads and registers it with
 * ScheduleContext. Tests add tasks through EntryManager and poll the output folder under
 * <env>/schedule/<baseFileName> until info.xml shows up, then check which report files lie beside
 * it. find searches the folder tree depth-first, so the tests need not know which subfolder a file
 * lands in.
 */
package com.fr.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.report.worksheet.WorkSheet;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.xml.ReportXMLUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;

import static org.junit.Assert.assertTrue;

/**
 * A task whose trigger fires at once calculates its report and writes the output into the
 * folder of its file repository, starting behind the schedule licence check.
 */
public class ScheduleTaskRunTest {

	private static Scheduler scheduler;
	private static File env;

	@BeforeClass
	public static void setUp() throws Exception {
		// The temp file's unique name is reused for a directory; mkdirs on reportlets creates env
		// as well.
		env = File.createTempFile("schedule-run", "");
		env.delete();
		new File(env, "reportlets").mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
		BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
		EngineModuleResolverFactory.registerReportletGenerator(NormalReportletGenerator.getInstance());

		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);
		FileOutputStream out = new FileOutputStream(new File(env, "reportlets/hello.cpt"));
		// Written to reportlets/hello.cpt, the file the tasks name as reportletPath hello.cpt.
		book.export(out);
		out.close();

		new SchedulePlate().mappers4Register();
		Properties prop = new Properties();
		prop.put("org.quartz.scheduler.instanceName", "ScheduleTaskRunTest");
		prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		// Two threads, so the two tasks of the second test can run at the same time.
		prop.put("org.quartz.threadPool.threadCount", "2");
		prop.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(prop).getScheduler();
		ScheduleContext.setScheduler(scheduler);
		// Started here, so triggers really fire and the jobs write their files.
		scheduler.start();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// true waits for jobs still running before returning.
		scheduler.shutdown(true);
		ScheduleContext.setScheduler(null);
	}

	@Test
	public void taskRunsAndWritesItsReportToTheFolder() throws Exception {
		EntryManager.addOrUpdateTask(new JSONObject("{name:'hello', description:'', repeatTime:'1', repeatTimes:'0',"
				+ " iTrigger:{recurrenceType:'once', startType:1}, reportletPath:'hello.cpt', showType:1,"
				+ " transmitParameters:[], scheduledOutput:{baseFileName:'hello', description:'',"
				+ " outputFileFormat:{isConvertToExcel:true, isConvertToPdf:false, isConvertToWord:false}}}"));
		// the repository of a stored output is the default one, <env>/schedule
		File folder = new File(env, "schedule/hello");
		// info.xml is written after the report files
		for (int i = 0; i < 100 && find(folder, "info.xml") == null; i++) {
			Thread.sleep(100);
		}
		File xls = find(folder, "hello.xls");
		assertTrue(xls != null && xls.length() > 0);
		// Only Excel is asked for, yet a .cpr file is expected as well.
		assertTrue(find(folder, "hello.cpr") != null);
	}

	@Test
	public void twoTasksFiringAtOnceBothWriteTheirOutputs() throws Exception {
		String[] names = new String[]{"north", "south"};
		// Both tasks get the same start time 2 s ahead, so they fire together.
		String at = DateUtils.DATETIMEFORMAT2.format(new Date(System.currentTimeMillis() + 2000));
		for (int i = 0; i < names.length; i++) {
			EntryManager.addOrUpdateTask(new JSONObject("{name:'" + names[i] + "', description:'', repeatTime:'1', repeatTimes:'0',"
					+ " iTrigger:{recurrenceType:'once', startType:2, startTime:'" + at + "'}, reportletPath:'hello.cpt', showType:1,"
					+ " transmitParameters:[], scheduledOutput:{baseFileName:'" + names[i] + "', description:'',"
					+ " outputFileFormat:{isConvertToExcel:true, isConvertToPdf:true, isConvertToWord:false}}}"));
		}
		for (int i = 0; i < names.length; i++) {
			File folder = new File(env, "schedule/" + names[i]);
			for (int j = 0; j < 100 && find(folder, "info.xml") == null; j++) {
				Thread.sleep(100);
			}
			// info.xml is written only when every output and its record are stored
			assertTrue(names[i], find(folder, "info.xml") != null && find(folder, names[i] + ".pdf") != null);
		}
	}

	/**
	 * Returns the first match of a depth-first walk, or null. A folder that does not exist yet
	 * lists as null and gives null too, so the polling loops can start before the folder appears.
	 */
	private static File find(File dir, String name) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				File f = find(files[i], name);
				if (f != null) {
					return f;
				}
			} else if (files[i].getName().equals(name)) {
				return files[i];
			}
		}
		return null;
	}
}
