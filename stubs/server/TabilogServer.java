// Stands in for tabilog's web service (the /sp_app/*.php endpoints on app-server.example, upload-host.example,
// logserver.example and tripmap.example): accounts, trips, uploaded files and comments, kept in memory.
// Run: java TabilogServer.java <keystore.jks> <password>   (HTTPS on 127.0.0.1:443)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TabilogServer {

	static final int PAGE_SIZE = 10;
	static final int THUMB_WIDTH = 200;

	static class Trip {
		int id;
		String author, title, area, thumbnail;
		long date;
		int type;
		boolean published;
		Map<String, byte[]> files = new HashMap<>();
	}

	static class Comment {
		int id, tripId;
		long date;
		String name, comment;
	}

	static final Map<String, String> passwords = new HashMap<>();
	static final TreeMap<Integer, Trip> trips = new TreeMap<>();
	static final TreeMap<Integer, Comment> comments = new TreeMap<>();
	static int nextTripId = 1;
	static int nextCommentId = 1;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		KeyStore ks = KeyStore.getInstance(new File(args[0]), args[1].toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/sp_app/", TabilogServer::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		System.out.println("ready");
		System.out.flush();
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
		Object answer;
		try {
			if (name.equals("upfile")) {
				synchronized (trips) {
					answer = upfile(p, ctype, body);
				}
			} else {
				p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				synchronized (trips) {
					answer = dispatch(name, p);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = "0";
		}
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out;
		if (answer instanceof byte[]) {
			out = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", name.equals("get_image") ? "image/jpeg" : "text/xml; charset=UTF-8");
		} else {
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// Like PHP's parse_str: pairs split on '&', name and value split on the first '=', then url-decoded.
	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(decode(k), decode(v));
		}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static boolean auth(Map<String, String> p) {
		String pw = passwords.get(p.getOrDefault("name", ""));
		return pw != null && pw.equals(p.get("pw"));
	}

	static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.getOrDefault(key, "").trim());
	}

	static Object dispatch(String name, Map<String, String> p) {
		String user = p.getOrDefault("name", "");
		switch (name) {
		case "insert_author":
			if (user.isEmpty() || passwords.containsKey(user)) {
				return "0";
			}
			passwords.put(user, p.getOrDefault("pw", ""));
			return "1";
		case "save_author":
			return auth(p) ? "1" : "0";
		case "edit_author":
			if (!auth(p)) {
				return "0";
			}
			passwords.put(user, p.getOrDefault("new_pw", ""));
			return "1";
		case "delete_author":
			if (!auth(p)) {
				return "0";
			}
			passwords.remove(user);
			for (Trip t : new ArrayList<>(trips.values())) {
				if (t.author.equals(user)) {
					removeTrip(t.id);
				}
			}
			comments.values().removeIf(c -> c.name.equals(user));
			return "1";
		case "insert_title": {
			if (!auth(p)) {
				return "0";
			}
			Trip t = new Trip();
			t.id = nextTripId++;
			t.author = user;
			t.title = p.getOrDefault("title", "");
			t.date = Long.parseLong(p.getOrDefault("date", "0"));
			t.type = num(p, "type");
			t.area = p.getOrDefault("area", "");
			t.thumbnail = p.getOrDefault("thumbnail", "");
			trips.put(t.id, t);
			return Integer.toString(t.id);
		}
		case "setflag_title":
		case "delete_title": {
			Trip t = trips.get(num(p, "id"));
			if (!auth(p) || t == null || !t.author.equals(user)) {
				return "0";
			}
			if (name.equals("setflag_title")) {
				t.published = true;
			} else {
				removeTrip(t.id);
			}
			return "1";
		}
		case "get_titletbinfo":
			return titleList(p);
		case "readxml":
		case "get_image": {
			Trip t = trips.get(num(p, "id"));
			byte[] data = t == null ? null : t.files.get(baseName(p.getOrDefault("file", "")));
			if (data == null) {
				return "0";
			}
			if (name.equals("get_image") && p.getOrDefault("mode", "0").equals("1")) {
				return thumbnail(data);
			}
			return data;
		}
		case "insert_comment": {
			Trip t = trips.get(num(p, "id"));
			String text = p.getOrDefault("comment", "");
			if (!auth(p) || t == null || !t.published || text.isEmpty()) {
				return "0";
			}
			Comment c = new Comment();
			c.id = nextCommentId++;
			c.tripId = t.id;
			c.date = Long.parseLong(p.getOrDefault("date", "0"));
			c.name = user;
			c.comment = text;
			comments.put(c.id, c);
			return "1";
		}
		case "delete_comment": {
			Comment c = comments.get(num(p, "id"));
			if (!auth(p) || c == null || !c.name.equals(user)) {
				return "0";
			}
			comments.remove(c.id);
			return "1";
		}
		case "get_contributedcomment": {
			int id = num(p, "id");
			StringBuilder sb = new StringBuilder();
			for (Comment c : comments.values()) {
				if (c.tripId == id) {
					sb.append("<ContributedCommentInfo><id>").append(c.id).append("</id><date>").append(c.date)
							.append("</date><name>").append(esc(c.name)).append("</name><comment>")
							.append(esc(c.comment)).append("</comment></ContributedCommentInfo>");
				}
			}
			return sb.length() == 0 ? "0" : xml("ContributedCommentInfoList", sb);
		}
		case "get_comment_count": {
			int id = num(p, "id");
			return Long.toString(comments.values().stream().filter(c -> c.tripId == id).count());
		}
		default:
			return null;
		}
	}

	static void removeTrip(int id) {
		trips.remove(id);
		comments.values().removeIf(c -> c.tripId == id);
	}

	// Published trips, newest first, filtered by author and area (substring), type (exact) and the id list.
	static Object titleList(Map<String, String> p) {
		String author = p.getOrDefault("author", "");
		String type = p.getOrDefault("type", "");
		String area = p.getOrDefault("area", "");
		String ids = p.getOrDefault("id", "");
		List<String> idList = Arrays.asList(ids.replace(" ", "").split(","));
		List<Trip> found = new ArrayList<>();
		for (Trip t : trips.descendingMap().values()) {
			if (t.published && t.author.contains(author) && t.area.contains(area)
					&& (type.isEmpty() || type.equals(Integer.toString(t.type)))
					&& (ids.isEmpty() || idList.contains(Integer.toString(t.id)))) {
				found.add(t);
			}
		}
		int offset = num(p, "offset");
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < Math.min(offset + PAGE_SIZE, found.size()); i++) {
			Trip t = found.get(i);
			sb.append("<TitleTbInfo><id>").append(t.id).append("</id><title>").append(esc(t.title))
					.append("</title><date>").append(t.date).append("</date><type>").append(t.type)
					.append("</type><area>").append(esc(t.area)).append("</area><thumbnail>")
					.append(esc(t.thumbnail)).append("</thumbnail><author>").append(esc(t.author))
					.append("</author></TitleTbInfo>");
		}
		return sb.length() == 0 ? "0" : xml("TitleTbInfoList", sb);
	}

	static String xml(String root, StringBuilder items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + items + "</" + root + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String baseName(String s) {
		return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
	}

	// The photo scaled down to THUMB_WIDTH pixels wide, as JPEG.
	static Object thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return "0";
			}
			if (src.getWidth() <= THUMB_WIDTH) {
				return data;
			}
			int h = Math.max(1, src.getHeight() * THUMB_WIDTH / src.getWidth());
			BufferedImage dst = new BufferedImage(THUMB_WIDTH, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, THUMB_WIDTH, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return "0";
		}
	}

	// upfile.php?dir=<trip id>: one multipart part named f1, kept under the trip by its base file name.
	static Object upfile(Map<String, String> p, String ctype, byte[] body) {
		Trip t = trips.get(num(p, "dir"));
		String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int start = s.indexOf("--" + boundary);
		int headEnd = s.indexOf("\r\n\r\n", start);
		int end = s.indexOf("\r\n--" + boundary, headEnd);
		if (t == null || start < 0 || headEnd < 0 || end < 0) {
			return "0";
		}
		String head = s.substring(start, headEnd);
		int fn = head.indexOf("filename=\"");
		if (!head.contains("name=\"f1\"") || fn < 0) {
			return "0";
		}
		String file = baseName(head.substring(fn + 10, head.indexOf('"', fn + 10)));
		t.files.put(file, Arrays.copyOfRange(body, headEnd + 4, end));
		return "1";
	}
}
