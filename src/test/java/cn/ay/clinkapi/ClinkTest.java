/*
 * Tests two APIs with JUnit. One test starts the Api against a local listening socket and checks
 * its run state, port lookups and client IP before and after that socket closes, then stops it.
 * The other drives ApiTest through a failed connect, a local test server, TCP and UDP round trips
 * and log building.
 */
package cn.ay.clinkapi;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import org.junit.Test;

public class ClinkTest {
	Api a = new Api();
	ApiTest t = new ApiTest();

	@Test
	public void dun() throws Exception {
		assertNotEquals(0, a.start("{}"));
		// Port 0 picks a free port, so the config's server address points at a live listener.
		ServerSocket s = new ServerSocket(0);
		assertEquals(0, a.start("{\"nKey\":7,\"server\":\"127.0.0.1:" + s.getLocalPort() + "\"}"));
		assertEquals(1, a.dunGetRunState());
		assertTrue(a.dunGetCurrentTCPPort("dun", 7) > 0);
		assertEquals(-1, a.dunGetCurrentTCPPort("dun", 8));
		assertEquals(2130706433, a.dunGetClientIP());
		s.close();
		assertEquals(0, a.dunGetClientIP());
		int p = a.dunGetCurrentUDPPort("app", 7);
		a.dunSetAutoChangePort(1);
		// Waits just over a second before checking that auto-change has replaced the UDP port.
		Thread.sleep(1100);
		assertNotEquals(p, a.dunGetCurrentUDPPort("app", 7));
		assertEquals(0, a.stop());
		assertEquals(-1, a.dunGetRunState());
	}

	@Test
	public void punch() throws Exception {
		// Opening and then closing the socket gives a port with no listener, so the first link
		// must fail.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		assertEquals(-1, t.link("127.0.0.1", p));
		assertFalse(t.getLastErrMsg().isEmpty());
		assertEquals(0, t.startTestServer(p));
		assertEquals(0, t.link("127.0.0.1", p));
		assertEquals(0, t.SetSocketBufSzie(8192));
		assertEquals(0, t.ping());
		assertEquals(1024, t.sendData());
		assertEquals(1024, t.recvData());
		assertEquals(3000, t.sendData2(3000));
		assertEquals(3000, t.recvData2(3000));
		assertEquals(0, t.closeLink());
		// The test sends UDP data to its own socket's port and expects to read the same 99 bytes
		// back.
		p = t.createSocketUDP();
		assertEquals(99, t.sendDataUDP("127.0.0.1", p, 99));
		assertEquals(99, t.recvDataUDP());
		t.closeLinkUDP();
		// The returned counts track the log's total length: "a\n" gives 2, then "a\nb\n" gives 4.
		assertEquals(2, t.addLog("a"));
		assertEquals(4, t.addLog("b"));
		assertEquals("a\nb\n", t.getLog());
		t.clearLog();
		assertTrue(t.emptyLog());
	}
}
