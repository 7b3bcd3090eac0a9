/*
 * Stand-in for the app's update server, which can't be had: a small local HTTP server for manual
 * runs and tests. Nothing in the app ships it.
 *
 *   GET /update.json  manifest computed from the given file when the server starts: versionCode,
 *                     versionName, url (of /app.apk on the same host:port), size, sha256, notes
 *   GET /app.apk      the file's bytes, read on each request
 *
 * Run:  java stubs/UpdateServer.java <file> <versionCode> <versionName> [port, default 8765]
 * Tests: UpdateServer.start(port, file, versionCode, versionName), then stop(0) on the result.
 * Port 0 picks a free one (getAddress().getPort()). To serve bytes that don't match the manifest,
 * change the file after start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public final class UpdateServer {
	public static HttpServer start(int port, File file, long versionCode, String versionName) throws IOException, GeneralSecurityException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		StringBuilder sha256 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
			sha256.append(String.format("%02x", b));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/update.json", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + server.getAddress().getPort();
			}
			String json = "{\"versionCode\":" + versionCode
					+ ",\"versionName\":\"" + versionName + "\""
					+ ",\"url\":\"http://" + host + "/app.apk\""
					+ ",\"size\":" + bytes.length
					+ ",\"sha256\":\"" + sha256 + "\""
					+ ",\"notes\":\"1. 修复已知问题\\n2. 提升使用体验\"}";
			send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/app.apk", exchange -> send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath())));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java stubs/UpdateServer.java <file> <versionCode> <versionName> [port]");
			System.exit(2);
		}
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 8765;
		HttpServer server = start(port, new File(args[0]), Long.parseLong(args[1]), args[2]);
		System.out.println("serving http://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
	}
}
