/*
 * Stands in for every server the app calls (all hosts are placeholders under .example that can't be reached).
 * One JDK HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443; the client JVM resolves the hosts through
 * stubs/hosts and trusts stubs/standin.p12:
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/standin.p12
 *   -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
 * The certificate (server key store and client trust store; re-run after adding a host to stubs/hosts):
 *   rm -f stubs/standin.p12; keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
 *     -dname "CN=standin" -ext "SAN=$(awk '!/^#/ {printf "dns:%s,", $2}' stubs/hosts)ip:127.0.0.1" \
 *     -keystore stubs/standin.p12 -storetype PKCS12 -storepass standin -keypass standin
 * Each group class of endpoints has a register() that calls route(host, path, endpoint); add one line to start().
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {

	/** The loopback address it listens on; stubs/hosts points every host there (127.0.0.1 unless set). */
	static final String ADDRESS = System.getProperty("standin.ip", "127.0.0.1");

	public interface Endpoint {
		/** A String (text/html; charset utf-8) or a byte[] (served as is), with status 200. */
		Object answer(Req r) throws Exception;
	}

	public static class Req {
		public String host, path, method, body;
		public Headers headers;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		/** From the query string and an url-encoded body (Content-Type form or none); null if absent. */
		public String param(String name) {
			if (params.containsKey(name)) {
				return params.get(name);
			}
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (p.getKey().equalsIgnoreCase(name)) {
					return p.getValue();
				}
			}
			return null;
		}

		/** The parameter trimmed, "" if absent. */
		public String text(String name) {
			String value = param(name);
			return value == null ? "" : value.trim();
		}

		/** The members of the JSON body, at any depth (strings unquoted; numbers, true, false, null as written). */
		public Map<String, String> fields() {
			Map<String, String> members = new HashMap<String, String>();
			Matcher m = MEMBER.matcher(body == null ? "" : body);
			while (m.find()) {
				String value = m.group(2);
				members.put(unescape(m.group(1)), value.startsWith("\"") ? unescape(value.substring(1, value.length() - 1)) : value);
			}
			return members;
		}

		/** A member of the JSON body trimmed, "" if absent. */
		public String field(String name) {
			String value = fields().get(name);
			return value == null ? "" : value.trim();
		}
	}

	private static final Pattern MEMBER = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\]\\[{\"\\s]+)");

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			char e = s.charAt(++i);
			if (e == 'u' && i + 4 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			}
		}
		return sb.toString();
	}

	private static final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	/** host+path (lower case) that answer 500, as a server that fails, until clear(). */
	private static final Set<String> failing = ConcurrentHashMap.newKeySet();
	/** host+path (lower case) asked for over plain http since clear(). */
	private static final Set<String> plain = ConcurrentHashMap.newKeySet();
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		Data.reset();
		DealerEndpoints.register();
		LicenceEndpoints.register();
		MenuEndpoints.register();
		ContentEndpoints.register();
		KeyEndpoints.register();
		ServiceEndpoints.register();
		EngineerEndpoints.register();
		final Exception[] failure = new Exception[1];
		// Started from a daemon thread, so the servers' dispatcher threads are daemons too and never hold the JVM.
		Thread starter = new Thread(() -> {
			try {
				ExecutorService executor = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in");
					t.setDaemon(true);
					return t;
				});
				HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				for (HttpServer server : new HttpServer[] { http, https }) {
					server.createContext("/", StandInServer::handle);
					server.setExecutor(executor);
					server.start();
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in server did not start: " + failure[0], failure[0]);
		}
		started = true;
	}

	/** A JSON string literal of the value ("null" for none). */
	public static String json(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The endpoint answers 500 until clear(). */
	public static void fail(String host, String path) {
		failing.add(host.toLowerCase() + path.toLowerCase());
	}

	/** Whether the endpoint was asked for over plain http since clear(). */
	public static boolean askedOverHttp(String host, String path) {
		return plain.contains(host.toLowerCase() + path.toLowerCase());
	}

	public static void clear() {
		failing.clear();
		plain.clear();
	}

	public static void route(String host, String path, Endpoint e) {
		routes.put(host.toLowerCase() + path.toLowerCase(), e);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/standin.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Req r = new Req();
			String host = exchange.getRequestHeaders().getFirst("Host");
			r.host = (host == null ? "localhost" : host.replaceFirst(":\\d+$", "")).toLowerCase();
			r.path = exchange.getRequestURI().getPath();
			r.method = exchange.getRequestMethod();
			r.headers = exchange.getRequestHeaders();
			Charset charset = charset(r.headers.getFirst("Content-Type"));
			r.body = new String(readAll(exchange.getRequestBody()), charset == null ? StandardCharsets.UTF_8 : charset);
			parseForm(r, exchange.getRequestURI().getRawQuery(), charset);
			String type = r.headers.getFirst("Content-Type");
			if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parseForm(r, r.body, charset);
			}
			String key = r.host + r.path.toLowerCase();
			if (!(exchange instanceof HttpsExchange)) {
				plain.add(key);
			}
			if (failing.contains(key)) {
				send(exchange, 500, "failing".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
				return;
			}
			Endpoint endpoint = routes.get(key);
			if (endpoint == null) {
				System.err.println("stand-in: no route " + r.method + " " + r.host + r.path);
				send(exchange, 404, "no route".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
				return;
			}
			Object answer = endpoint.answer(r);
			if (answer instanceof byte[]) {
				byte[] bytes = (byte[]) answer;
				boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
				send(exchange, 200, bytes, png ? "image/png" : "application/octet-stream");
			} else {
				send(exchange, 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}
	}

	/** The charset the Content-Type names, else null. */
	private static Charset charset(String contentType) {
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			try {
				return Charset.forName(contentType.replaceFirst("(?i).*charset=\\s*([^;\\s]+).*", "$1").replace("\"", ""));
			} catch (Exception e) {
				// an unknown charset counts as none
			}
		}
		return null;
	}

	private static void parseForm(Req r, String form, Charset charset) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
				if (!name.isEmpty() && !r.params.containsKey(name)) {
					r.params.put(name, value);
				}
			} catch (Exception e) {
				// not a form (e.g. a JSON body): the raw text stays in r.body
			}
		}
	}

	/** Without a charset: UTF-8 if the bytes are UTF-8, else ISO-8859-1 (what Apache HttpClient 4.0 sends unlabelled). */
	private static String decode(String s, Charset charset) throws Exception {
		byte[] bytes = URLDecoder.decode(s, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
		if (charset != null) {
			return new String(bytes, charset);
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
