/*
 * Checks that a cluster configuration survives a save: FILE is parsed by read, written by write,
 * and parsed again. The second object is written once more so that the two serialisations can be
 * compared as text. Its flags, its self and main services, and its lookups by name and by ip and
 * port are then asserted.
 */
package com.fr.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ClusterConfigManagerTest {

	/**
	 * Service a has spaces around its ip and is the only service with a WebAppName, and service b
	 * is marked main. The assertions below expect the ip to come back trimmed and b to have no web
	 * app name.
	 */
	private static final String FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<ClusterConfigManager useCluster=\"true\" useShare=\"true\">\n"
			+ "<ClusterService isSelf=\"true\"><ServiceName>a</ServiceName><ip> 127.0.0.1 </ip><port>8075</port><WebAppName>WebReport</WebAppName></ClusterService>\n"
			+ "<ClusterService isMain=\"true\"><ServiceName>b</ServiceName><ip>127.0.0.1</ip><port>8076</port></ClusterService>\n"
			+ "</ClusterConfigManager>";

	private static ClusterConfigManager read(byte[] bytes) throws Exception {
		ClusterConfigManager manager = new ClusterConfigManager();
		XMLTools.readInputStreamXML(manager, new ByteArrayInputStream(bytes));
		return manager;
	}

	private static byte[] write(ClusterConfigManager manager) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		manager.writeXML(writer);
		// The writer is closed before the bytes are taken, so that any buffered output is included
		// in the array.
		writer.close();
		return out.toByteArray();
	}

	@Test
	public void aSavedFileReadsBackTheSame() throws Exception {
		ClusterConfigManager manager = read(FILE.getBytes("UTF-8"));
		byte[] saved = write(manager);
		ClusterConfigManager again = read(saved);
		// The second write is compared with the first rather than with FILE, so layout differences
		// between the hand-written fixture and the writer's output do not matter.
		assertEquals(new String(saved, "UTF-8"), new String(write(again), "UTF-8"));

		assertTrue(again.isUseCluster());
		assertTrue(again.isUseShare());
		assertEquals("a", again.resolveSelfServices().getServiceName());
		assertEquals("127.0.0.1", again.resolveSelfServices().getIp());
		assertEquals("b", again.resolveMainServices().getServiceName());
		assertEquals("b", again.resolveSelfServicesByIPAndPort("127.0.0.1", "8076").getServiceName());
		// Two services are configured, so the services other than a come to exactly one.
		assertEquals(1, again.getOtherServices(again.getService("a")).size());
		assertNull(again.getService("c"));
		assertNull(again.getService("b").getWebAppName());
	}
}
