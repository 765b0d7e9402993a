// Stand-in for the app's "activitylist" server (the real JSP back end can't be had).
// All state is kept in memory; only the provinces are read at start, from stubs/provinces.txt
// (relative to the working dir) or the file named by -Dactivitylist.provinces.
// Serves http://127.0.0.1:PORT/activitylist/action/<name>.jsp?query (answers in JSON, every value a string)
// and the uploaded pictures at http://127.0.0.1:PORT/activitylist/images/<n>.jpg.
// HTTP is the JDK's com.sun.net.httpserver; the app's HttpGetContent percent-encodes what a URL can't carry.
package activitylist;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.sourceforge.pinyin4j.PinyinHelper;
import org.json.*;

public class ActivityListServer {
	/** version_code offered by action_check_version.jsp (1 = the app's own versionCode, so no update). */
	public volatile int versionCode = 1;
	/** apk_url offered by action_check_version.jsp; null = url() + "/activitylist/apk/huodongb.apk". */
	public volatile String apkUrl;

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern ENDPOINT = Pattern.compile("/activitylist/action/([A-Za-z0-9_]+)\\.jsp");
	static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
	static final String[] LOGIN = {"user_id", "class_id", "return_code", "register_status", "user_type", "truename", "school_id", "school_name", "department_id", "department_name", "class_name"};
	static final String[] LIST = {"activity_id", "activity_name", "activity_location", "activity_status", "activity_publish", "activity_time", "activity_sponsor_id", "activity_sponsor_name", "activity_sponsor_image", "activity_scale", "activity_current_number", "activity_maximum_number"};
	static final String[] INFO = {"need_confirm", "activity_content", "send_notification", "user_image", "truename", "activity_scale", "activity_sponsor_id", "activity_status", "activity_name", "activity_location", "activity_time", "activity_publish", "activity_maximum_number", "activity_current_number"};
	static final String[] PERSON = {"user_id", "truename", "user_image", "school_name", "department_name", "class_name"};
	static final String[] MSG = {"message_id", "message_reply_flg", "message_time", "message_content", "message_trace_id", "message_sender_id", "message_range_type", "message_affair_id", "message_affair_type", "message_affair_name"};
	static final String[] UPLOAD = {"return_code", "activity_image_id", "image_link", "small_image_link"};
	static final String PROVINCES = "1 \u5317\u4eac\n2 \u4e0a\u6d77\n3 \u5929\u6d25\n4 \u91cd\u5e86\n5 \u6cb3\u5317\n6 \u6c5f\u82cf\n7 \u6d59\u6c5f\n8 \u6e56\u5317\n9 \u5e7f\u4e1c\n10 \u56db\u5ddd";
	// message_affair_type (= message_range_type) of the messages the server sends: requests, then the plain set-off notice
	static final String CLASS_JOIN = "1", CLUB_JOIN = "2", CIRCLE_INVITE = "3", SET_OFF = "4";

	record Resp(int code, String type, byte[] body) {}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "activitylist-server");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, List<Map<String, String>>> db = new HashMap<>();
	private final Map<String, Integer> seq = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private Map<String, String> query; // parameters of the request being handled (under the lock)

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static ActivityListServer start(int port) {
		try {
			return new ActivityListServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ActivityListServer(int port) throws IOException {
		String text = PROVINCES;
		Path p = Paths.get(System.getProperty("activitylist.provinces", "stubs/provinces.txt"));
		if (Files.isRegularFile(p)) text = Files.readString(p, StandardCharsets.UTF_8);
		else System.err.println("activitylist: " + p.toAbsolutePath() + " not found, built-in provinces used");
		for (String l : text.split("\r?\n")) {
			String[] f = l.trim().split("\\s+", 2);
			if (f.length == 2 && !f[0].startsWith("#")) rowsOf("province").add(new LinkedHashMap<>(Map.of("province_id", f[0], "province_name", f[1].trim())));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void setVersion(int versionCode, String apkUrl) {
		this.versionCode = versionCode;
		this.apkUrl = apkUrl;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** args: [port (default 8080)] [version_code] [apk_url]; runs until killed. */
	public static void main(String[] args) throws Exception {
		ActivityListServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) s.versionCode = Integer.parseInt(args[1]);
		if (args.length > 2) s.apkUrl = args[2];
		System.out.println(s.url());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		URI u = ex.getRequestURI();
		Resp r = respond(u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()),
				ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	private Resp respond(String target, String ctype, byte[] body) {
		int qi = target.indexOf('?');
		String path = qi < 0 ? target : target.substring(0, qi), raw = qi < 0 ? "" : target.substring(qi + 1);
		Resp notFound = new Resp(404, "text/plain;charset=UTF-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
		if (path.startsWith("/activitylist/images/")) {
			byte[] f = files.get(path.substring(21));
			return f == null ? notFound : new Resp(200, f.length > 3 && f[0] == (byte) 0x89 && f[1] == 'P' ? "image/png" : f.length > 3 && f[0] == 'G' && f[1] == 'I' ? "image/gif" : "image/jpeg", f);
		}
		Matcher m = ENDPOINT.matcher(path);
		if (!m.matches()) return notFound;
		Map<String, String> params = parse(raw);
		byte[] file = null;
		String ct = ctype == null ? "" : ctype.toLowerCase(Locale.ROOT);
		if (ct.startsWith("multipart/")) file = multipart(ctype, body, params);
		else if (ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.ISO_8859_1)).forEach(params::putIfAbsent);
		else if (body.length > 0) file = body;
		try {
			Object o;
			synchronized (this) {
				query = params;
				o = call(m.group(1), file);
			}
			return o == null ? notFound : new Resp(200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return new Resp(500, "application/json;charset=UTF-8", "{\"return_code\":\"0\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Query string (one char per raw byte) to parameters: %XX and + decoded, raw bytes kept, all read as UTF-8; the first value of a name wins. */
	static Map<String, String> parse(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) m.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
		}
		return m;
	}

	static String dec(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.write(c & 0xff);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** The file of a multipart body (part "file1", else the first part with a filename); other parts go to params. */
	static byte[] multipart(String ctype, byte[] body, Map<String, String> params) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
		if (!bm.find()) return body;
		byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (int pos = indexOf(body, delim, 0); pos >= 0;) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd < 0) break;
			String heads = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			int end = indexOf(body, next, hEnd + 4);
			byte[] data = Arrays.copyOfRange(body, hEnd + 4, end < 0 ? body.length : end);
			Matcher n = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(heads);
			String name = n.find() ? n.group(1) : "";
			if (name.equals("file1") || (file == null && heads.contains("filename="))) file = data;
			else if (!heads.contains("filename=")) params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
			pos = end < 0 ? -1 : end + 2;
		}
		return file;
	}

	static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- data helpers ----

	private String param(String k) {
		String s = query.get(k);
		return s == null ? "" : s.trim();
	}

	private List<Map<String, String>> rowsOf(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Adds a row whose id (idKey) is the table's next number, counted from 1. */
	private Map<String, String> add(String table, String idKey, String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put(idKey, String.valueOf(seq.merge(table, 1, Integer::sum)));
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		rowsOf(table).add(r);
		return r;
	}

	private List<Map<String, String>> all(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rowsOf(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1].equals(r.get(kv[i]));
			if (ok) out.add(r);
		}
		return out;
	}

	private Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> l = all(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	private String field(String table, String idKey, String id, String f) {
		Map<String, String> r = id == null ? null : one(table, idKey, id);
		return r == null ? "" : r.get(f);
	}

	private Map<String, String> user(String id) {
		return one("user", "user_id", id);
	}

	private Map<String, String> act(String id) {
		return one("activity", "activity_id", id);
	}

	private Map<String, String> byEmail(String email) {
		for (Map<String, String> u : rowsOf("user")) if (!email.isEmpty() && u.get("user_email").equalsIgnoreCase(email)) return u;
		return null;
	}

	static <T> List<T> rev(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A user row joined with its school/department/class names. */
	private Map<String, String> person(Map<String, String> u) {
		Map<String, String> r = new LinkedHashMap<>(u);
		r.put("school_name", field("school", "school_id", u.get("school_id"), "school_name"));
		r.put("department_name", field("department", "department_id", u.get("department_id"), "department_name"));
		r.put("class_name", field("class", "class_id", u.get("class_id"), "class_name"));
		return r;
	}

	private Map<String, String> newUser(String type, String truename, String province, String school, String dep, String cls, String status) {
		return add("user", "user_id", "user_email", param("user_email"), "pass", param("pass"), "truename", truename, "phone", param("phone"), "province_id", province, "school_id", school,
				"department_id", dep, "class_id", cls, "register_status", status, "user_type", type, "user_signature", "", "user_image", "", "need_agree_number", "0");
	}

	/** An activity row with its sponsor's name/avatar and its participant count. */
	private Map<String, String> actView(Map<String, String> a) {
		Map<String, String> r = new LinkedHashMap<>(a);
		Map<String, String> sp = user(a.get("activity_sponsor_id"));
		r.put("activity_sponsor_name", sp == null ? "" : sp.get("truename"));
		r.put("activity_sponsor_image", sp == null ? "" : sp.get("user_image"));
		r.put("truename", r.get("activity_sponsor_name"));
		r.put("user_image", r.get("activity_sponsor_image"));
		r.put("activity_current_number", String.valueOf(all("member", "activity_id", a.get("activity_id"), "isok", "1").size()));
		return r;
	}

	/** Membership rows of an activity in the given isok states, with the member's name and avatar. */
	private List<Map<String, String>> members(String activity, String... states) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : all("member", "activity_id", activity)) if (Arrays.asList(states).contains(m.get("isok"))) {
			Map<String, String> r = new LinkedHashMap<>(m);
			r.put("truename", field("user", "user_id", m.get("user_id"), "truename"));
			r.put("user_image", field("user", "user_id", m.get("user_id"), "user_image"));
			out.add(r);
		}
		return out;
	}

	private List<Map<String, String>> circles(String owner) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : all("circle", "user_id", owner)) {
			Map<String, String> r = new LinkedHashMap<>(c);
			r.put("circle_numberOf", String.valueOf(all("circle_member", "circle_id", c.get("circle_id"), "isok", "1").size()));
			out.add(r);
		}
		return out;
	}

	/** person() rows of the users named by rows' user_id, keeping the rows' own fields. */
	private List<Map<String, String>> withPerson(List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : rows) {
			Map<String, String> u = user(m.get("user_id"));
			Map<String, String> r = u == null ? new LinkedHashMap<>() : person(u);
			r.putAll(m);
			out.add(r);
		}
		return out;
	}

	/** A message to user `to`: a request (message_reply_flg "1") but for the plain set-off notice ("0"). */
	private void message(String to, String from, String type, String affairId, String affairName, String content) {
		add("message", "message_id", "user_id", to, "message_reply_flg", SET_OFF.equals(type) ? "0" : "1", "message_time", LocalDateTime.now().format(FMT), "message_content", content, "message_trace_id", "0",
				"message_sender_id", from, "message_range_type", type, "message_affair_id", affairId, "message_affair_type", type, "message_affair_name", affairName, "seen", "0");
	}

	/** The requests about an affair need no answer any more. */
	private void settle(String type, String affairId) {
		for (Map<String, String> m : all("message", "message_affair_type", type, "message_affair_id", affairId)) m.put("message_reply_flg", "0");
	}

	/** yyyy-MM-dd H:mm (or with seconds, or a date alone) to yyyy-MM-dd HH:mm:ss; null when not a date. */
	static String normTime(String s) {
		Matcher m = TIME.matcher(s);
		if (!m.matches()) return null;
		try {
			return LocalDateTime.of(num(m.group(1), 0), num(m.group(2), 0), num(m.group(3), 0), m.group(4) == null ? 0 : num(m.group(4), 0), m.group(5) == null ? 0 : num(m.group(5), 0),
					m.group(6) == null ? 0 : num(m.group(6), 0)).format(FMT);
		} catch (DateTimeException e) {
			return null;
		}
	}

	/** Pinyin initials: first letter of each Chinese character's pinyin; other characters as themselves; lower case. */
	static String initials(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] p = null;
			try {
				p = PinyinHelper.toHanyuPinyinStringArray(c);
			} catch (RuntimeException e) {
			}
			b.append(p != null && p.length > 0 && !p[0].isEmpty() ? p[0].charAt(0) : c);
		}
		return b.toString().toLowerCase(Locale.ROOT);
	}

	private String store(byte[] f) {
		String name = (files.size() + 1) + ".jpg";
		files.put(name, f);
		return url() + "/activitylist/images/" + name;
	}

	// ---- JSON ----

	static JSONObject obj(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
		return o;
	}

	/** The given keys of a row, each a string ("" when missing). */
	static JSONObject row(Map<String, String> r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, r == null || r.get(k) == null ? "" : r.get(k));
		return o;
	}

	/** Rows as an array; an empty list with placeholder is one row whose every key is "0". */
	static JSONArray arr(List<Map<String, String>> rows, boolean placeholder, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows) a.put(row(r, keys));
		if (rows.isEmpty() && placeholder) {
			Map<String, String> zero = new HashMap<>();
			for (String k : keys) zero.put(k, "0");
			a.put(row(zero, keys));
		}
		return a;
	}

	static JSONObject rc(boolean ok) throws JSONException {
		return obj("return_code", ok ? "1" : "0");
	}

	// ---- endpoints ----

	private Object call(String name, byte[] file) throws Exception {
		String now = LocalDateTime.now().format(FMT);
		switch (name) {
		// accounts and registration
		case "action_login" -> {
			Map<String, String> u = byEmail(param("user_email"));
			if (u == null || !u.get("pass").equals(param("user_password"))) return row(Map.of("return_code", "0"), LOGIN);
			Map<String, String> r = person(u);
			r.put("return_code", "1");
			return row(r, LOGIN);
		}
		case "action_need_gree_number", "action_register_personalS3" -> {
			return obj("need_agree_number", user(param("user_id")) == null ? "0" : user(param("user_id")).get("need_agree_number"));
		}
		case "action_check_email_not_exist" -> {
			return rc(byEmail(param("user_email")) == null);
		}
		case "action_user_password_update" -> {
			Map<String, String> u = user(param("user_id"));
			boolean ok = u != null && u.get("pass").equals(param("user_password")) && !param("new_password").isEmpty();
			if (ok) u.put("pass", param("new_password"));
			return rc(ok);
		}
		case "action_register_complete_province" -> {
			return arr(rowsOf("province"), false, "province_id", "province_name");
		}
		case "action_register_complete_college" -> {
			return arr(all("school", "province_id", param("province_id")), false, "school_id", "school_name");
		}
		case "action_register_complete_department" -> {
			return arr(all("department", "school_id", param("school_id")), true, "department_id", "department_name");
		}
		case "action_register_complete_classes" -> {
			return arr(all("class", "department_id", param("department_id")), true, "class_id", "class_name");
		}
		case "action_check_school_name_not_exist", "action_add_school" -> {
			boolean ok = one("province", "province_id", param("province_id")) != null && !param("school_name").isEmpty()
					&& one("school", "province_id", param("province_id"), "school_name", param("school_name")) == null;
			if (ok && name.equals("action_add_school")) add("school", "school_id", "school_name", param("school_name"), "province_id", param("province_id"));
			return rc(ok);
		}
		case "action_check_dep_name_not_exist", "action_add_dep" -> {
			boolean ok = one("school", "school_id", param("school_id")) != null && !param("department_name").isEmpty()
					&& one("department", "school_id", param("school_id"), "department_name", param("department_name")) == null;
			if (ok && name.equals("action_add_dep")) add("department", "department_id", "department_name", param("department_name"), "school_id", param("school_id"));
			return rc(ok);
		}
		case "action_check_class_name_not_exist", "action_add_class" -> {
			Map<String, String> d = one("department", "department_id", param("department_id"));
			boolean ok = d != null && !param("class_name").isEmpty() && one("class", "department_id", param("department_id"), "class_name", param("class_name")) == null;
			if (name.equals("action_check_class_name_not_exist")) return rc(ok);
			if (!ok) return obj("class_id", "0");
			return obj("class_id", add("class", "class_id", "class_name", param("class_name"), "department_id", d.get("department_id"), "school_id", d.get("school_id")).get("class_id"));
		}
		case "action_class_member_list" -> {
			return arr(all("user", "class_id", param("class_id"), "user_type", "0", "register_status", "4"), false, "user_id", "truename");
		}
		case "action_register_personal_S3" -> {
			Map<String, String> c = one("class", "class_id", param("class_id"));
			if (c == null || param("user_email").isEmpty() || param("pass").isEmpty() || param("truename").isEmpty() || byEmail(param("user_email")) != null) return obj("user_id", "0", "return_code", "0");
			List<Map<String, String>> mates = all("user", "class_id", c.get("class_id"), "user_type", "0", "register_status", "4");
			Map<String, String> u = newUser("0", param("truename"), field("school", "school_id", c.get("school_id"), "province_id"), c.get("school_id"), c.get("department_id"), c.get("class_id"),
					mates.isEmpty() ? "4" : "1");
			u.put("need_agree_number", mates.isEmpty() ? "0" : "1");
			for (Map<String, String> m : mates)
				message(m.get("user_id"), u.get("user_id"), CLASS_JOIN, u.get("user_id"), c.get("class_name"), u.get("truename") + "\u7533\u8bf7\u52a0\u5165\u73ed\u7ea7" + c.get("class_name"));
			return obj("user_id", u.get("user_id"), "return_code", "1");
		}
		case "action_register_societiesS3" -> {
			Map<String, String> s = one("school", "school_id", param("school_id"));
			if (s == null || param("truename").isEmpty() || param("user_email").isEmpty() || param("pass").isEmpty() || byEmail(param("user_email")) != null) return obj("user_id", "0", "return_code", "0");
			return obj("user_id", newUser("1", param("truename"), s.get("province_id"), s.get("school_id"), "", "", "4").get("user_id"), "return_code", "1");
		}
		case "action_societies_by_school" -> {
			String me = param("user_id");
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> c : all("user", "user_type", "1", "school_id", param("school_id"))) {
				Map<String, String> r = new LinkedHashMap<>(c), m = one("club_member", "societies_id", c.get("user_id"), "user_id", me);
				r.put("societies_numberOf", String.valueOf(all("club_member", "societies_id", c.get("user_id"), "state", "1").size()));
				r.put("isok", m == null ? "" : m.get("state").equals("1") ? "\u5df2\u52a0\u5165" : "\u5df2\u7533\u8bf7");
				rows.add(r);
			}
			return me.isEmpty() ? arr(rows, false, "user_id", "truename", "user_image", "societies_numberOf") : arr(rows, false, "user_id", "truename", "user_image", "societies_numberOf", "isok");
		}
		// activities
		case "action_add_activityS1" -> {
			Map<String, String> u = user(param("user_id"));
			String time = normTime(param("activity_time"));
			if (u == null || param("activity_name").isEmpty() || time == null) return obj("activity_id", "0");
			return obj("activity_id", add("activity", "activity_id", "activity_sponsor_id", u.get("user_id"), "activity_name", param("activity_name"), "activity_location", param("activity_location"),
					"activity_content", param("activity_content"), "activity_time", time, "activity_publish", now, "activity_maximum_number", "0", "need_confirm", "0", "activity_scale", u.get("user_type"),
					"activity_status", "0", "activity_range_multiple", "", "range_school_id", "", "range_department_id", "", "range_class_id", "", "circle_id_multiple", "", "send_notification", "0",
					"published", "0").get("activity_id"));
		}
		case "action_add_activityS2" -> {
			Map<String, String> a = act(param("activity_id"));
			boolean ok = a != null && param("activity_maximum_number").matches("\\d{1,9}") && param("need_confirm").matches("[01]");
			if (ok) {
				a.put("activity_maximum_number", String.valueOf(num(param("activity_maximum_number"), 0)));
				a.put("need_confirm", param("need_confirm"));
				if (!param("activity_scale").isEmpty()) a.put("activity_scale", param("activity_scale"));
			}
			return rc(ok);
		}
		case "action_activityS3_my_circle" -> {
			return arr(circles(param("user_id")), false, "circle_id", "circle_name");
		}
		case "action_add_activityS3" -> {
			Map<String, String> a = act(param("activity_id"));
			if (a == null) return rc(false);
			a.put("activity_range_multiple", String.join(";", param("activity_range_multiple").replaceAll("^;+|;+$", "").split(";+")));
			a.put("range_school_id", param("school_id"));
			a.put("range_department_id", param("department_id"));
			a.put("range_class_id", param("class_id"));
			a.put("circle_id_multiple", String.join(";", param("circle_id_multiple").replaceAll("^;+|;+$", "").split(";+")));
			return rc(true);
		}
		case "action_add_activityS4" -> {
			Map<String, String> a = act(param("activity_id"));
			boolean ok = a != null && a.get("activity_sponsor_id").equals(param("activity_sponsor_id"));
			if (ok) {
				a.put("published", "1");
				a.put("activity_status", "1");
			}
			return rc(ok);
		}
		case "action_activity_list_today", "action_activity_list_future", "action_activity_list_before" -> {
			int want = name.endsWith("today") ? 0 : name.endsWith("future") ? 1 : -1;
			String today = LocalDate.now().toString();
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> a : all("activity", "published", "1"))
				if (field("user", "user_id", a.get("activity_sponsor_id"), "school_id").equals(param("school_id")) && Integer.signum(a.get("activity_time").substring(0, 10).compareTo(today)) == want)
					rows.add(actView(a));
			rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("activity_time")));
			return arr(want < 0 ? rev(rows) : rows, true, LIST);
		}
		case "action_my_participate_list" -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> m : rev(all("member", "user_id", param("user_id"))))
				if (!"2".equals(m.get("isok")) && act(m.get("activity_id")) != null) rows.add(actView(act(m.get("activity_id"))));
			return arr(rows, true, "activity_id", "activity_publish", "activity_time", "activity_name", "activity_location", "activity_current_number");
		}
		case "action_my_societies_activity_list" -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> a : rev(all("activity", "activity_sponsor_id", param("societies_id"), "published", "1"))) rows.add(actView(a));
			return arr(rows, true, "activity_id", "activity_publish", "activity_time", "activity_name", "activity_location", "activity_status", "activity_current_number", "activity_maximum_number");
		}
		case "action_activity_Info" -> {
			Map<String, String> a = act(param("activity_id"));
			return row(a == null ? Map.of("need_confirm", "0", "send_notification", "0", "activity_current_number", "0", "activity_maximum_number", "0") : actView(a), INFO);
		}
		case "action_activity_member_participated" -> {
			return arr(members(param("activity_id"), "1"), false, "user_id", "truename");
		}
		case "action_activity_member" -> {
			return arr(members(param("activity_id"), "0", "1"), false, "user_id", "truename", "isok");
		}
		case "action_activity_member_approval" -> {
			return arr(members(param("activity_id"), "0"), true, "user_id", "truename", "activity_member_id");
		}
		case "action_activity_participate" -> {
			Map<String, String> a = act(param("activity_id")), u = user(param("user_id"));
			if (a == null || u == null) return rc(false);
			Map<String, String> m = one("member", "activity_id", a.get("activity_id"), "user_id", u.get("user_id"));
			if (param("isok").equals("3")) {
				if (m != null) rowsOf("member").remove(m);
				return rc(m != null);
			}
			if (!param("isok").equals("0")) return rc(false);
			if (m != null && !"2".equals(m.get("isok"))) return rc(true);
			int max = num(a.get("activity_maximum_number"), 0);
			if (max > 0 && all("member", "activity_id", a.get("activity_id"), "isok", "1").size() >= max) return rc(false);
			String state = "1".equals(a.get("need_confirm")) ? "0" : "1";
			if (m != null) m.put("isok", state);
			else add("member", "activity_member_id", "activity_id", a.get("activity_id"), "user_id", u.get("user_id"), "isok", state, "remind_cancelled", "0");
			return rc(true);
		}
		case "action_approval_member" -> {
			Map<String, String> m = one("member", "activity_member_id", param("activity_member_id"));
			boolean ok = m != null && param("isok").matches("[12]");
			if (ok) m.put("isok", param("isok"));
			return rc(ok);
		}
		case "action_activity_time_remind" -> {
			Map<String, String> m = one("member", "activity_id", param("activity_id"), "user_id", param("user_id"));
			if (m != null) m.put("remind_cancelled", "1");
			return rc(m != null);
		}
		case "action_change_notification" -> {
			Map<String, String> a = act(param("activity_id"));
			if (a == null) return rc(false);
			a.put("send_notification", "1");
			// each joined participant is told: 活动<name>将于<time>在<location>出发
			for (Map<String, String> m : all("member", "activity_id", a.get("activity_id"), "isok", "1"))
				message(m.get("user_id"), a.get("activity_sponsor_id"), SET_OFF, a.get("activity_id"), param("activity_name"),
						"\u6d3b\u52a8" + param("activity_name") + "\u5c06\u4e8e" + param("activity_time") + "\u5728" + param("activity_location") + "\u51fa\u53d1");
			return rc(true);
		}
		case "action_find_comment" -> {
			return arr(withPerson(all("comment", "activity_id", param("activity_id"))), true, "comment_id", "truename", "comment_content", "in_time", "user_image");
		}
		case "action_add_comment" -> {
			boolean ok = act(param("activity_id")) != null && user(param("user_id")) != null && !param("comment_content").isEmpty();
			if (ok) add("comment", "comment_id", "activity_id", param("activity_id"), "user_id", param("user_id"), "comment_content", param("comment_content"), "in_time", now);
			return rc(ok);
		}
		case "action_del_comment" -> {
			Map<String, String> c = one("comment", "comment_id", param("id"));
			if (c != null) rowsOf("comment").remove(c);
			return rc(c != null);
		}
		// photos
		case "action_image_upload" -> {
			Map<String, String> a = act(param("activity_id")), u = user(param("user_id"));
			if (a == null || file == null || file.length == 0) return row(Map.of("return_code", "0"), UPLOAD);
			String link = store(file);
			Map<String, String> r = new LinkedHashMap<>(add("image", "activity_image_id", "activity_id", a.get("activity_id"), "user_id", param("user_id"), "truename", u != null ? u.get("truename") : param("truename"),
					"user_email", param("user_email"), "activity_scale", param("activity_scale"), "school_id", param("school_id"), "school_name", param("school_name"), "image_link", link, "small_image_link", link, "in_time", now));
			r.put("return_code", "1");
			return row(r, UPLOAD);
		}
		case "action_show_image_by_activity" -> {
			return arr(rev(all("image", "activity_id", param("activity_id"))), false, "activity_image_id", "small_image_link");
		}
		case "action_show_image_all" -> {
			List<Map<String, String>> l = rev(rowsOf("image"));
			int from = Math.max(num(param("from"), 1), 1), to = Math.min(num(param("to"), l.size()), l.size());
			return arr(from > to ? List.of() : l.subList(from - 1, to), false, "activity_image_id", "small_image_link");
		}
		case "action_show_image_by_activity_single", "action_show_image_single" -> {
			Map<String, String> i = one("image", "activity_image_id", param("activity_image_id"));
			Map<String, String> r = i == null ? null : new LinkedHashMap<>(i);
			if (r != null) r.put("activity_name", field("activity", "activity_id", i.get("activity_id"), "activity_name"));
			return row(r, "activity_name", "truename", "image_link", "in_time");
		}
		// circles
		case "action_my_own_circle" -> {
			return arr(circles(param("user_id")), true, "circle_id", "circle_name", "circle_numberOf");
		}
		case "action_create_circle" -> {
			Map<String, String> u = user(param("user_id"));
			if (u == null || param("circle_name").isEmpty()) return rc(false);
			return obj("circle_id", add("circle", "circle_id", "circle_name", param("circle_name"), "user_id", u.get("user_id"), "school_id", u.get("school_id")).get("circle_id"), "return_code", "1");
		}
		case "action_del_circle" -> {
			Map<String, String> c = one("circle", "circle_id", param("circle_id"));
			if (c != null) {
				rowsOf("circle").remove(c);
				for (Map<String, String> m : all("circle_member", "circle_id", c.get("circle_id"))) {
					rowsOf("circle_member").remove(m);
					settle(CIRCLE_INVITE, m.get("circle_member_id"));
				}
			}
			return rc(c != null);
		}
		case "action_circle_member_list" -> {
			return arr(withPerson(all("circle_member", "circle_id", param("circle_id"), "isok", "1")), true, "circle_member_id", "user_id", "user_image", "truename", "school_name", "department_name", "class_name");
		}
		case "action_del_circle_member" -> {
			Map<String, String> m = one("circle_member", "circle_id", param("circle_id"), "circle_member_id", param("circle_member_id"));
			if (m != null) {
				rowsOf("circle_member").remove(m);
				settle(CIRCLE_INVITE, m.get("circle_member_id"));
			}
			return rc(m != null);
		}
		case "action_circle_member_status" -> {
			return arr(all("circle_member", "circle_id", param("circle_id")), false, "user_id", "isok");
		}
		case "action_invite_circle_member_list" -> {
			String typed = param("member_name_initial_pinyin").toLowerCase(Locale.ROOT);
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> u : all("user", "school_id", param("school_id"), "user_type", "0"))
				if (!u.get("user_id").equals(param("user_id")) && (initials(u.get("truename")).startsWith(typed) || u.get("truename").toLowerCase(Locale.ROOT).startsWith(typed))) rows.add(person(u));
			return arr(rows, true, PERSON);
		}
		case "action_add_circle_member" -> {
			Map<String, String> c = one("circle", "circle_id", param("circle_id")), u = user(param("user_id"));
			boolean ok = c != null && u != null && c.get("user_id").equals(param("circle_owner_id")) && !u.get("user_id").equals(c.get("user_id"))
					&& one("circle_member", "circle_id", c.get("circle_id"), "user_id", u.get("user_id")) == null;
			if (ok) {
				Map<String, String> m = add("circle_member", "circle_member_id", "circle_id", c.get("circle_id"), "user_id", u.get("user_id"), "circle_owner_id", c.get("user_id"), "isok", "0");
				message(u.get("user_id"), c.get("user_id"), CIRCLE_INVITE, m.get("circle_member_id"), c.get("circle_name"),
						field("user", "user_id", c.get("user_id"), "truename") + "\u9080\u8bf7\u4f60\u52a0\u5165\u5708\u5b50" + c.get("circle_name"));
			}
			return rc(ok);
		}
		// clubs
		case "action_societies_brief" -> {
			String s = field("user", "user_id", param("societies_id"), "user_signature");
			return obj("user_signature", s.isEmpty() ? "0" : s);
		}
		case "action_my_societies_member" -> {
			return arr(withPerson(all("club_member", "societies_id", param("societies_id"), "state", "1")), true, "societies_member_id", "user_id", "truename", "user_image", "school_name", "department_name", "class_name");
		}
		case "action_del_societies_member", "action_exit_societies" -> {
			Map<String, String> m = one("club_member", "societies_id", param("societies_id"), "user_id", param("societies_member_user_id"));
			if (m != null && (name.equals("action_exit_societies") || m.get("state").equals("1"))) {
				rowsOf("club_member").remove(m);
				settle(CLUB_JOIN, m.get("societies_member_id"));
				return rc(true);
			}
			return rc(false);
		}
		case "action_societies_join" -> {
			Map<String, String> c = user(param("societies_id")), u = user(param("user_id"));
			boolean ok = c != null && u != null && "1".equals(c.get("user_type")) && "0".equals(u.get("user_type")) && one("club_member", "societies_id", c.get("user_id"), "user_id", u.get("user_id")) == null;
			if (ok) {
				Map<String, String> m = add("club_member", "societies_member_id", "societies_id", c.get("user_id"), "user_id", u.get("user_id"), "state", "0");
				message(c.get("user_id"), u.get("user_id"), CLUB_JOIN, m.get("societies_member_id"), c.get("truename"), u.get("truename") + "\u7533\u8bf7\u52a0\u5165\u793e\u56e2" + c.get("truename"));
			}
			return rc(ok);
		}
		case "action_societies_announcement" -> {
			return arr(rev(all("announcement", "societies_id", param("societies_id"))), true, "announcement_id", "announcement_time", "announcement_title");
		}
		case "action_announcement_detail" -> {
			return row(one("announcement", "announcement_id", param("announcement_id")), "announcement_title", "announcement_publish", "announcement_content");
		}
		case "action_announcement" -> {
			boolean ok = "1".equals(field("user", "user_id", param("societies_id"), "user_type")) && !param("announcement_title").isEmpty();
			if (ok) add("announcement", "announcement_id", "societies_id", param("societies_id"), "announcement_title", param("announcement_title"), "announcement_content", param("announcement_content"),
					"announcement_time", now, "announcement_publish", now);
			return rc(ok);
		}
		// messages
		case "action_my_message" -> {
			List<Map<String, String>> l = rev(all("message", "user_id", param("user_id")));
			int page = Math.max(num(param("num"), 1), 1), size = num(param("maxnum"), 0) > 0 ? num(param("maxnum"), 0) : Math.max(l.size(), 1);
			List<Map<String, String>> shown = l.subList(Math.min((page - 1) * size, l.size()), Math.min(page * size, l.size()));
			for (Map<String, String> m : shown) m.put("seen", "1");
			return arr(shown, true, MSG);
		}
		case "action_new_message_number" -> {
			return obj("newMessageNumber", String.valueOf(all("message", "user_id", param("user_id"), "seen", "0").size()));
		}
		case "action_my_message_reply" -> {
			Map<String, String> m = one("message", "message_id", param("message_id"));
			String ok = param("isok"), affair = m == null ? "" : m.get("message_affair_id");
			if (m == null || !"1".equals(m.get("message_reply_flg")) || !ok.matches("[01]")) return rc(false);
			switch (m.get("message_affair_type")) {
			case CLASS_JOIN -> {
				Map<String, String> u = user(affair);
				if (u != null && ok.equals("1")) {
					u.put("register_status", "4");
					u.put("need_agree_number", "0");
					settle(CLASS_JOIN, affair);
				}
			}
			case CLUB_JOIN -> {
				Map<String, String> cm = one("club_member", "societies_member_id", affair);
				if (cm != null && ok.equals("1")) cm.put("state", "1");
				else if (cm != null) rowsOf("club_member").remove(cm);
			}
			case CIRCLE_INVITE -> {
				Map<String, String> cm = one("circle_member", "circle_member_id", affair);
				if (cm != null && ok.equals("1")) cm.put("isok", "1");
				else if (cm != null) rowsOf("circle_member").remove(cm);
			}
			default -> {
			}
			}
			m.put("message_reply_flg", "0");
			m.put("isok", ok);
			m.put("message_reply_id", param("message_reply_id"));
			return rc(true);
		}
		// profile
		case "action_user_signature" -> {
			return obj("user_signature", field("user", "user_id", param("user_id"), "user_signature"));
		}
		case "action_user_signature_update" -> {
			Map<String, String> u = user(param("user_id"));
			boolean ok = u != null && !param("user_signature").isEmpty();
			if (ok) u.put("user_signature", param("user_signature"));
			return rc(ok);
		}
		case "action_user_image" -> {
			return obj("user_image", field("user", "user_id", param("user_id"), "user_image"));
		}
		case "action_user_image_upload" -> {
			Map<String, String> u = user(param("user_id")) != null ? user(param("user_id")) : byEmail(param("user_email"));
			if (u == null || file == null || file.length == 0) return obj("return_code", "0", "user_image", "");
			u.put("user_image", store(file));
			return obj("return_code", "1", "user_image", u.get("user_image"));
		}
		case "action_check_version" -> {
			return obj("version_code", String.valueOf(versionCode), "apk_url", apkUrl != null ? apkUrl : url() + "/activitylist/apk/huodongb.apk");
		}
		default -> {
			return null;
		}
		}
	}
}
