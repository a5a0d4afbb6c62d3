/*
 * Stand-in for the two servers that the SDK calls and that can't be had here: the content API
 * (client.videoservice.example, /vsdk/client/api/... and /vsdk/client/urlapi/...) and the analytics
 * server (log.metrics.example, /analytics/metric/...). It is not the real service: it plays both on
 * one port of this machine, reached through the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), and computes every answer from the request and the data file
 * stubs/videos.json. Each request must carry the access_key that the SDK signs with the key the stub
 * was started with. It prints one line for each call.
 *
 * Start: java -cp <gson jar> stubs/StubServer.java <port> <key> [data file]
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class StubServer {

	private static final String ACCESS_KEY = "&access_key=";

	/** Every request received, in order. */
	public final List<URI> received = new CopyOnWriteArrayList<>();

	private final String key;
	private final JsonArray channels;
	private final List<JsonObject> videos = new ArrayList<>();
	private final AtomicInteger ids = new AtomicInteger();
	private final HttpServer server;

	public StubServer(int port, String key, Path data) throws IOException {
		this.key = key;
		JsonObject root = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
		channels = root.getAsJsonArray("channels");
		root.getAsJsonArray("videos").forEach(video -> videos.add(video.getAsJsonObject()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(Integer.parseInt(args[0]), args[1],
				Path.of(args.length > 2 ? args[2] : "stubs/videos.json"));
		System.out.println("stub server: proxy 127.0.0.1:" + stub.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		received.add(uri);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			answer = signed(uri.getRawQuery()) ? answer(uri.getPath(), query(uri.getRawQuery()), body)
					: "Access Key is not correct";
		} catch (RuntimeException e) {
			answer = null;
		}
		int status = answer == null ? 404 : 200;
		System.out.println("stub: " + exchange.getRequestMethod() + " " + uri + " -> " + status);
		byte[] bytes = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The SDK signs SHA-256 of the key and the query before access_key, Base64, URL-encoded. */
	private boolean signed(String query) {
		int at = query == null ? -1 : query.lastIndexOf(ACCESS_KEY);
		if (at < 0)
			return false;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((key + query.substring(0, at)).getBytes(StandardCharsets.UTF_8));
			String expected = URLEncoder.encode(Base64.getEncoder().encodeToString(digest), StandardCharsets.US_ASCII);
			return expected.equals(query.substring(at + ACCESS_KEY.length()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first value of each parameter. */
	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	/** The answer to a signed request, or null where there is nothing at that path or id. */
	private String answer(String path, Map<String, String> q, String body) {
		switch (path) {
		case "/vsdk/client/api/getChannels":
			return list("channels", channels.asList());
		case "/vsdk/client/api/get_channelvideos":
			List<String> channelIds = Arrays.asList(q.get("channel_id").split(","));
			return page(find(video -> channelIds.contains(video.get("channel_id").getAsString())), q);
		case "/vsdk/client/api/search":
			return page(search(q.get("query"), "relevance".equals(q.get("orderBy"))), q);
		case "/vsdk/client/api/get_video":
			List<JsonObject> single = find(video -> video.get("global_id").getAsString().equals(q.get("i")));
			return single.isEmpty() ? null : entry(single.get(0)).toString();
		case "/vsdk/client/urlapi/generate":
			List<JsonObject> hosted = find(video -> video.has("remote_id")
					&& video.get("remote_id").getAsString().equals(q.get("key"))
					&& video.get("source_type").getAsString().equals(q.get("type")));
			if (hosted.isEmpty())
				return null;
			JsonObject generated = new JsonObject();
			generated.addProperty("key", q.get("key"));
			generated.addProperty("type", q.get("type"));
			generated.add("streams", hosted.get(0).get("streams"));
			return generated.toString();
		case "/vsdk/client/urlapi/fetchURL":
			// Selects the highest of the streams that generate listed.
			JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
			JsonElement best = null;
			for (JsonElement stream : posted.getAsJsonArray("streams"))
				if (best == null || height(stream) > height(best))
					best = stream;
			posted.add("selected", best);
			return posted.toString();
		case "/analytics/metric/session/start":
		case "/analytics/metric/video/play/":
			return String.valueOf(ids.incrementAndGet());
		default:
			return path.startsWith("/analytics/metric/") ? "OK" : null;
		}
	}

	private static int height(JsonElement stream) {
		return stream.getAsJsonObject().get("height").getAsInt();
	}

	private List<JsonObject> find(Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos)
			if (test.test(video))
				found.add(video);
		return found;
	}

	/** Titles holding any word of the text; by relevance, more of its words first, else newest first. */
	private List<JsonObject> search(String text, boolean byRelevance) {
		String[] words = text.toLowerCase().trim().split("\\s+");
		Map<JsonObject, Integer> score = new HashMap<>();
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos) {
			String title = video.get("title").getAsString().toLowerCase();
			int matched = (int) Arrays.stream(words).filter(title::contains).count();
			if (matched > 0) {
				score.put(video, matched);
				found.add(video);
			}
		}
		Comparator<JsonObject> newest = Comparator.comparing((JsonObject video) -> video.get("published").getAsString()).reversed();
		found.sort(byRelevance ? Comparator.comparing((JsonObject video) -> -score.get(video)).thenComparing(newest) : newest);
		return found;
	}

	/** Page p (from 1) of rpp videos. */
	private String page(List<JsonObject> found, Map<String, String> q) {
		int rpp = Integer.parseInt(q.get("rpp"));
		int from = Math.min(found.size(), Math.max(0, (Integer.parseInt(q.get("p")) - 1) * rpp));
		List<JsonElement> entries = new ArrayList<>();
		for (JsonObject video : found.subList(from, Math.min(found.size(), from + rpp)))
			entries.add(entry(video));
		return list("videos", entries);
	}

	/** A video as the SDK reads it: its streams are only given by generate. */
	private static JsonObject entry(JsonObject video) {
		JsonObject entry = video.deepCopy();
		entry.remove("streams");
		return entry;
	}

	/** {"name":[...]}, or a body that holds none where there are none. */
	private static String list(String name, List<JsonElement> items) {
		if (items.isEmpty())
			return "[]";
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		JsonObject answer = new JsonObject();
		answer.add(name, array);
		return answer.toString();
	}
}
