/*
 * Tests TcpClient outside any screen through a listener that records connect, each received text
 * and each error, and whose onConnect sends a given text at once. One test runs a search against
 * the server on local port 8000, and one checks the length-prefixed UTF-8 framing on byte arrays.
 * Others send twenty large frames to a local ServerSocket and read them back whole, or connect to
 * a closed port.
 */
package my.good.app.idolexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.utils.TcpClient;

import org.json.JSONObject;
import org.junit.Test;

/** TcpClient, the framed socket client no screen uses. */
public class TcpClientTest extends AppTest {

	static List<String> listen(TcpClient client, String onConnect) {
		// Copy-on-write list, so the test thread can poll it while callbacks add to it.
		List<String> events = new CopyOnWriteArrayList<>();
		client.setOnTcpClientListener(new TcpClient.OnCallBackListener() {
			public void onConnect(Socket socket) {
				events.add("connect");
				// The request goes out as soon as the socket connects, so no later send call is
				// needed.
				client.send(onConnect);
			}
			public void onReceive(String response) { events.add(response); }
			public void onError(Socket socket, String message) { events.add("error"); }
		});
		return events;
	}

	@Test
	public void searchGetsTenRowsAndDisconnectEndsTheReceiveLoop() throws Exception {
		TcpClient client = new TcpClient("127.0.0.1", 8000);
		List<String> events = listen(client, "{\"type\":100,\"search\":\"neon\"}");
		client.connect();
		// Two events: connect, then the one reply.
		waitFor(() -> events.size() == 2);

		assertEquals("connect", events.get(0));
		JSONObject reply = new JSONObject(events.get(1));
		assertEquals(100, reply.getInt("type"));
		assertEquals(10, reply.getJSONArray("array").length());

		// Disconnecting ends the receive loop, which shows up as a third event, an error.
		client.disconnect();
		waitFor(() -> events.size() == 3);
		assertEquals("error", events.get(2));
	}

	@Test
	public void framingKeepsLongMultiByteTextAndRefusesNegativeLength() throws Exception {
		TcpClient client = new TcpClient("127.0.0.1", 8000);
		// Korean text and a symbol make multi-byte characters; 600 repeats push the frame past
		// 8192 bytes plus four, and it still decodes to the same string.
		String text = "뉴진스 NewJeans ♪ ".repeat(600);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.writeUTF8(text, new DataOutputStream(out));
		assertTrue(out.size() > 8192 + 4);
		assertEquals(text, client.readUTF8(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));

		// The first four bytes read as a negative length, which readUTF8 refuses with an
		// IOException.
		byte[] negative = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 1, 2};
		assertThrows(IOException.class, () -> client.readUTF8(new DataInputStream(new ByteArrayInputStream(negative))));
	}

	@Test
	public void sendsFromManyThreadsArriveAsWholeFrames() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
			// The "a" frame is sent from the connect callback, and b to t from the test thread:
			// twenty frames of 300000 characters each.
			List<String> events = listen(client, "a".repeat(300000));
			client.connect();
			Socket peer = server.accept();
			// A missing or cut frame fails with a timeout instead of hanging.
			peer.setSoTimeout(10000);
			waitFor(() -> events.contains("connect"));
			for (char c = 'b'; c <= 't'; c++) client.send(String.valueOf(c).repeat(300000));

			DataInputStream in = new DataInputStream(peer.getInputStream());
			// A set is used because the arrival order is not fixed; each frame must still decode
			// whole.
			Set<String> frames = new HashSet<>();
			for (int i = 0; i < 20; i++) frames.add(client.readUTF8(in));
			for (char c = 'a'; c <= 't'; c++) assertTrue(frames.contains(String.valueOf(c).repeat(300000)));
		}
	}

	@Test
	public void refusedConnectionIsReportedAsError() throws Exception {
		int port;
		// Binding to port 0 and closing at once yields a port no one listens on.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TcpClient client = new TcpClient("127.0.0.1", port);
		List<String> events = listen(client, "");
		client.connect();
		waitFor(() -> !events.isEmpty());
		// A refused connection gives exactly one error and no connect.
		assertEquals(List.of("error"), events);
	}
}
