package host;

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
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Stands in for the app's update server (https://updates.example, which cannot be had here): a
 * small HTTP server on 127.0.0.1 serving the files under stubs/host/content/files.
 * - "{base}" in a .json file becomes this server's base URL, so the feature and announcement
 *   image links point back here.
 * - Every file in a folder named "announcements" (the manifest and its images) is served behind
 *   the 128-byte header the app expects: the SHA1withRSA signature of the body, made with
 *   content/keys/announcements_private_key.pem, whose certificate is the app's
 *   res/raw/rsa_public_key_announcements.pem.
 * The app reads the base URL from the preference "update_server_base_url".
 */
public final class ContentServer {
	public static final File DEFAULT_FOLDER = new File("stubs/host/content");

	private final HttpServer server;
	private final File files;
	private final PrivateKey key;
	private final String baseUrl;

	private static ContentServer running;

	/** Starts the server on the default folder once and returns its base URL. */
	public static synchronized String start() throws IOException {
		if (running == null) {
			running = new ContentServer(DEFAULT_FOLDER);
		}
		return running.baseUrl;
	}

	/** A server on another content folder (files/ and keys/ beneath it). */
	public ContentServer(File folder) throws IOException {
		files = new File(folder, "files").getCanonicalFile();
		key = loadKey(new File(folder, "keys/announcements_private_key.pem"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	/** The 128-byte signature header followed by the body, as served for announcement files. */
	public byte[] signed(byte[] body) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(body);
		byte[] header = signature.sign();
		byte[] out = new byte[header.length + body.length];
		System.arraycopy(header, 0, out, 0, header.length);
		System.arraycopy(body, 0, out, header.length, body.length);
		return out;
	}

	private static PrivateKey loadKey(File pem) throws IOException {
		String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
				.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
		} catch (GeneralSecurityException e) {
			throw new IOException("Unreadable content server key: " + pem, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(files, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.toPath().startsWith(files.toPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (file.getName().endsWith(".json")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
			}
			if (file.getParentFile().getName().equals("announcements")) {
				body = signed(body);
			}
			exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png"
					: file.getName().endsWith(".html") ? "text/html" : file.getName().endsWith(".json") ? "application/json" : "text/plain");
			if (exchange.getRequestMethod().equals("HEAD")) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (GeneralSecurityException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}
