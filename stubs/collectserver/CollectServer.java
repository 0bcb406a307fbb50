/*
 * Stand-in for the collect server, which can't be had here: it takes the POST to
 * /openapi/collect-single.html on 127.0.0.1, keeps each form's action and device in order for the
 * tests to read once it has answered 200 with what it received.
 */
package collectserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CollectServer {

	private final HttpServer server;
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

	public CollectServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/openapi/collect-single.html", this::collect);
		server.start();
	}

	private void collect(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String action = null;
		String device = null;
		for (String field : read(exchange.getRequestBody()).split("&")) {
			String[] pair = field.split("=", 2);
			String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
			if (pair[0].equals("action")) {
				action = value;
			} else if (pair[0].equals("device")) {
				device = value;
			}
		}
		byte[] body = ("received " + action + " from " + device).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		received.add(new String[] { action, device });
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while ((len = in.read(buff)) != -1) {
			bytes.write(buff, 0, len);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * The next {action, device} received, waiting at most the given seconds; null if none came.
	 */
	public String[] next(long seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}

}
