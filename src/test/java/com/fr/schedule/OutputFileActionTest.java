/*
 * Drives scheduled output actions directly, without a scheduler. DoFileActionJob.doFileAction runs
 * a task's output actions over generated files, ClassOutputFileAction loads an action by class
 * name, and FTPTransmission both chooses and uploads files. CopyToFolderAction's target is a
 * static field each test sets to a fresh temporary folder first. The last test plays a minimal FTP
 * server on a loopback socket in its own thread to record the commands sent when a STOR is
 * refused.
 */
package com.fr.schedule;

import com.fr.fs.schedule.job.DoFileActionJob;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.FTPException;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class OutputFileActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A customer's output class: copies the pdf and excel files it is given into one folder.
	 */
	public static class CopyToFolderAction implements OutputFileAction {
		/**
		 * Static because ClassOutputFileAction is given only the class name, so every instance it
		 * makes copies into the folder set here.
		 */
		static File folder;

		public File[] getFilesToDealWith(File[] files) {
			List list = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				// Only .pdf and .xls names pass, matched case-sensitively, so sales.doc in the
				// first test is left out.
				if (files[i].getName().endsWith(".pdf") || files[i].getName().endsWith(".xls")) {
					list.add(files[i]);
				}
			}
			return (File[]) list.toArray(new File[list.size()]);
		}

		public void doFileAction(File[] files) throws Exception {
			for (int i = 0; i < files.length; i++) {
				// Files.copy refuses an existing target, so each test writes into a new folder.
				Files.copy(files[i].toPath(), new File(folder, files[i].getName()).toPath());
			}
		}

		public void readXML(XMLableReader reader) {
		}

		public void writeXML(XMLPrintWriter writer) {
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void taskOutputActionWritesItsFilesToAFolder() throws Exception {
		File folder = tmp.newFolder("out");
		CopyToFolderAction.folder = folder;
		ClassOutputFileAction action = new ClassOutputFileAction();
		action.setClassName(CopyToFolderAction.class.getName());
		FileActionList actions = new FileActionList();
		actions.addFileAction(action);
		ScheduledOutput output = new ScheduledOutput("sales", "", null, null, actions);
		ScheduleTask task = new ScheduleTask("daily", "", null, null, output, "/sales.cpt", 1, "5", "0");

		List files = Arrays.asList(new File[]{file("sales.xls", "excel"), file("sales.pdf", "pdf"), file("sales.doc", "word")});
		DoFileActionJob.doFileAction(task, files);

		String[] written = folder.list();
		// File.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(written);
		assertArrayEquals(new String[]{"sales.pdf", "sales.xls"}, written);
		assertEquals("pdf", new String(Files.readAllBytes(new File(folder, "sales.pdf").toPath()), "UTF-8"));
	}

	@Test
	public void failedMailWithoutRetriesLetsTheNextActionRun() throws Exception {
		File folder = tmp.newFolder("out");
		CopyToFolderAction.folder = folder;
		FileActionList actions = new FileActionList();
		// The first action in the list always fails with an EmailException; the second, a plain
		// CopyToFolderAction, must still copy its file.
		actions.addFileAction(new CopyToFolderAction() {
			public void doFileAction(File[] files) throws Exception {
				throw new EmailException("no mail server");
			}
		});
		actions.addFileAction(new CopyToFolderAction());
		ScheduledOutput output = new ScheduledOutput("sales", "", null, null, actions);
		ScheduleTask task = new ScheduleTask("daily", "", null, null, output, "/sales.cpt", 1, "5", "0");

		DoFileActionJob.doFileAction(task, Arrays.asList(new File[]{file("sales.pdf", "pdf")}));

		assertArrayEquals(new String[]{"sales.pdf"}, folder.list());
	}

	@Test
	public void missingOutputClassFallsBackToTheEmptyAction() throws Exception {
		ClassOutputFileAction action = new ClassOutputFileAction();
		action.setClassName("com.fr.schedule.NoSuchAction");
		// An unknown class name leaves the action with nothing to hand back, so null comes out
		// instead of an exception.
		assertNull(action.getFilesToDealWith(new File[]{file("a.pdf", "")}));
	}

	@Test
	public void transmissionPicksOneFilePerFormatInItsOrder() throws Exception {
		File xls = file("r.XLS", "");
		File pdf = file("r.pdf", "");
		File cpr = file("r.cpr", "");
		// The input holds r.XLS, r.txt, r.pdf, s.pdf and r.cpr. The result is cpr, pdf, xls in the
		// transmission's own order: r.pdf is chosen over the later s.pdf, the upper-case XLS is
		// accepted and txt is dropped.
		File[] picked = new FTPTransmission().getFilesToDealWith(new File[]{xls, file("r.txt", ""), pdf, file("s.pdf", ""), cpr});
		assertArrayEquals(new File[]{cpr, pdf, xls}, picked);
		assertFalse(Arrays.asList(picked).contains(null));
		// No files give an empty array, not null.
		assertTrue(new FTPTransmission().getFilesToDealWith(new File[0]).length == 0);
	}

	@Test(timeout = 20000)
	public void uploadTheServerRejectsFailsAndTheClientSignsOff() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; a backlog of 1 is
		// enough for the single control connection.
		final ServerSocket control = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// StringBuffer because the server thread appends the command verbs while the test thread
		// reads them after join.
		final StringBuffer commands = new StringBuffer();
		Thread server = new Thread() {
			public void run() {
				try {
					Socket s = control.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					OutputStream out = s.getOutputStream();
					out.write("220 ready\r\n".getBytes("US-ASCII"));
					String line;
					String[] port = null;
					while ((line = in.readLine()) != null) {
						commands.append(line.split(" ")[0]).append(' ');
						String reply = "200 ok";
						if (line.startsWith("PORT ")) {
							port = line.substring(5).split(",");
						} else if (line.startsWith("STOR ")) {
							out.write("150 open\r\n".getBytes("US-ASCII"));
							// PORT sends four address bytes and two port bytes, the port being
							// high * 256 + low; for example 19,137 gives 19 * 256 + 137 = 5001,
							// where the server connects back to the client.
							Socket data = new Socket(port[0] + "." + port[1] + "." + port[2] + "." + port[3], Integer.parseInt(port[4]) * 256 + Integer.parseInt(port[5]));
							while (data.getInputStream().read() != -1) {
							}
							data.close();
							// The upload is read to its end before the refusal goes out, so the
							// client sees the whole transfer and then a 451 reply.
							reply = "451 disk full";
						} else if (line.startsWith("QUIT")) {
							reply = "221 bye";
						}
						out.write((reply + "\r\n").getBytes("US-ASCII"));
					}
					s.close();
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so a server still blocked in accept or readLine cannot keep the JVM alive.
		server.setDaemon(true);
		server.start();
		FTPTransmission ftp = new FTPTransmission();
		ftp.setServerAddress("127.0.0.1");
		ftp.setPort(control.getLocalPort());
		ftp.setUsername("report");
		ftp.setPassword("secret");
		try {
			ftp.doFTP(new File[]{file("sales.pdf", "pdf")});
			fail("the upload was rejected");
		} catch (FTPException e) {
		}
		server.join(5000);
		control.close();
		// The last two verbs must be STOR then QUIT; the full list is the failure message.
		assertTrue(commands.toString(), commands.toString().endsWith("STOR QUIT "));
	}
}
