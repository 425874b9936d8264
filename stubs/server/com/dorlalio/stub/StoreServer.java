/*
 * Stand-in for the app store's web service (Constants.WEB_SERVICE, /api/<Method>) and its file host
 * (/files/<name>: icons, banners, screenshots, news images, APKs), which can't be had here.
 * JDK only; listens on 127.0.0.1. Data lives in memory, seeded from stubs/server/data/catalog.txt;
 * the files are served from stubs/server/data/files/ with Content-Length and Range.
 * Run from the repo root: java stubs/server/com/dorlalio/stub/StoreServer.java <port> [dataDir]
 */
package com.dorlalio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StoreServer {

	static class Type { int id, pid; String name, img; }
	static class App {
		int id, type, versionCode, downloads; long size; float score; boolean top, ad, paid;
		String name, pkg, edition, author, time, icon, banner, shots, apk, brief, explain, update;
	}
	static class News { int id, views; String date, source, image, title, content; }
	static class Comment {
		int id, target, parent, root, user, cool, bad; boolean news; float star;
		String nick, address, date, text, ip;
	}
	static class User { int id; String equipment, nick; }

	/** 参数错误：回复 status 0 与提示 */
	static class Bad extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Bad(String msg) { super(msg); }
	}

	private final Path dir;
	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<Integer, String> levels = new LinkedHashMap<>();
	private final Map<Integer, Type> types = new LinkedHashMap<>();
	private final Map<Integer, App> apps = new LinkedHashMap<>();
	private final Map<Integer, News> news = new LinkedHashMap<>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final Map<Integer, String[]> versions = new HashMap<>();
	private String avatar = "";

	public static void main(String[] args) throws IOException {
		StoreServer s = args.length > 1 ? start(Integer.parseInt(args[0]), Paths.get(args[1]))
				: start(Integer.parseInt(args[0]));
		System.out.println("StoreServer: http://127.0.0.1:" + s.port() + "/api/<Method>, /files/<name>");
	}

	/** port 0 = a free port; data from stubs/server/data under the working directory */
	public static StoreServer start(int port) throws IOException {
		return start(port, Paths.get("stubs", "server", "data"));
	}

	public static StoreServer start(int port, Path dataDir) throws IOException {
		return new StoreServer(port, dataDir);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private StoreServer(int port, Path dataDir) throws IOException {
		dir = dataDir;
		load(dir.resolve("catalog.txt"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "store-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/api/", this::api);
		server.createContext("/files/", this::file);
		server.start();
	}

	// ---------------------------------------------------------------- seed data

	private void load(Path catalog) throws IOException {
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "level":
				levels.put(i(f[1]), f[2]);
				break;
			case "type": {
				Type t = new Type();
				t.id = i(f[1]); t.pid = i(f[2]); t.name = f[3]; t.img = f[4];
				types.put(t.id, t);
				break;
			}
			case "app": {
				App a = new App();
				a.id = i(f[1]); a.type = i(f[2]); a.name = f[3]; a.pkg = f[4]; a.versionCode = i(f[5]);
				a.edition = f[6]; a.size = Long.parseLong(f[7]); a.score = Float.parseFloat(f[8]);
				a.downloads = i(f[9]);
				a.top = f[10].contains("top"); a.ad = f[10].contains("ad"); a.paid = f[10].contains("paid");
				a.author = f[11]; a.time = f[12]; a.icon = f[13]; a.banner = f[14]; a.shots = f[15]; a.apk = f[16];
				a.brief = f[17]; a.explain = f[18]; a.update = f[19];
				if (!a.apk.isEmpty()) a.size = Files.size(dir.resolve("files").resolve(a.apk));
				apps.put(a.id, a);
				break;
			}
			case "news": {
				News n = new News();
				n.id = i(f[1]); n.date = f[2]; n.source = f[3]; n.views = i(f[4]); n.image = f[5];
				n.title = f[6]; n.content = f[7];
				news.put(n.id, n);
				break;
			}
			case "comment": {
				Comment c = new Comment();
				c.id = i(f[1]); c.news = f[2].equals("news"); c.target = i(f[3]); c.parent = i(f[4]);
				c.user = i(f[5]); c.nick = f[6]; c.address = f[7]; c.star = Float.parseFloat(f[8]);
				c.date = f[9]; c.cool = i(f[10]); c.bad = i(f[11]); c.text = f[12]; c.ip = "";
				c.root = c.parent == -1 ? c.id : comments.get(c.parent).root;
				comments.put(c.id, c);
				break;
			}
			case "avatar":
				avatar = f[1];
				break;
			case "version":
				versions.put(i(f[1]), f);
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	private static int i(String s) {
		return Integer.parseInt(s.trim());
	}

	// ---------------------------------------------------------------- HTTP

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String method = ex.getRequestURI().getPath().substring("/api/".length());
		String host = ex.getRequestHeaders().getFirst("Host");
		String files = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/files/";
		int code = 200;
		Map<String, Object> reply;
		try {
			try {
				form(ex.getRequestURI().getRawQuery(), p);
				form(body, p);
			} catch (IllegalArgumentException e) {
				throw new Bad("参数编码无效");
			}
			if (p.getOrDefault("key", "").isEmpty()) throw new Bad("缺少key");
			synchronized (this) {
				reply = call(method, p, files);
			}
			if (reply == null) {
				code = 404;
				reply = fail("未知接口:" + method);
			}
		} catch (Bad e) {
			reply = fail(e.getMessage());
		} catch (RuntimeException e) {
			code = 500;
			reply = fail("服务器错误: " + e);
		}
		byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		Path f = dir.resolve("files").resolve(name);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(f)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] data = Files.readAllBytes(f);
		long len = data.length, from = 0, to = len - 1;
		int code = 200;
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
				from = Math.max(0, len - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		long n = to - from + 1;
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(code, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(code, n);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data, (int) from, (int) n);
		}
	}

	// ---------------------------------------------------------------- methods

	private Map<String, Object> call(String method, Map<String, String> p, String files) {
		switch (method) {
		case "GetLevelsByAge":
			return ok(levels.entrySet().stream().map(e -> obj("levelId", e.getKey(), "levelName", e.getValue()))
					.collect(Collectors.toList()));
		case "GetTypesForSoft": {
			int level = num(p, "levelId");
			if (!levels.containsKey(level)) throw new Bad("学段不存在");
			List<Object> list = new ArrayList<>();
			for (Type t : types.values()) {
				if (levelOf(t) == level) {
					long total = apps.values().stream().filter(a -> inType(a, t.id)).count();
					list.add(obj("Id", t.id, "Pid", t.pid, "TypeName", t.name, "TotalNum", total,
							"ImgUrl", t.img.isEmpty() ? "" : files + t.img));
				}
			}
			return ok(list);
		}
		case "GetNewsList":
			return page(news.values().stream().sorted(Comparator.comparing((News n) -> n.date).reversed())
					.map(n -> newsItem(n, files)).collect(Collectors.toList()), p);
		case "UserRegister": {
			String eq = p.getOrDefault("equipment", "").trim();
			if (eq.isEmpty()) throw new Bad("缺少设备号");
			User u = users.get(eq);
			if (u == null) {
				u = new User();
				u.id = users.size() + 1; u.equipment = eq; u.nick = "用户" + u.id;
				users.put(eq, u);
			}
			return ok(obj("UserId", u.id, "Equipment", u.equipment, "Nickname", u.nick, "ImagePath", avatar, "Phone", ""));
		}
		case "GetSoftLst": {
			int typeId = p.getOrDefault("typeId", "").isEmpty() ? 0 : num(p, "typeId");
			String tab = p.getOrDefault("tabId", "").isEmpty() ? "1" : p.get("tabId");
			if (typeId != 0 && !types.containsKey(typeId)) throw new Bad("分类不存在");
			Comparator<App> order;
			if (tab.equals("1")) order = Comparator.comparing((App a) -> a.time).reversed();
			else if (tab.equals("2")) order = Comparator.comparingInt((App a) -> a.downloads).reversed();
			else throw new Bad("参数tabId无效");
			return page(apps.values().stream().filter(a -> typeId == 0 ? a.top : inType(a, typeId)).sorted(order)
					.map(a -> soft(a, files, false, -1)).collect(Collectors.toList()), p);
		}
		case "GetSoftInfo":
			return ok(soft(app(p, "softId"), files, true, user(p, "userId")));
		case "GetSoftCarousel": {
			int typeId = p.getOrDefault("typeId", "").isEmpty() ? 0 : num(p, "typeId");
			if (typeId != 0 && !types.containsKey(typeId)) throw new Bad("分类不存在");
			return ok(apps.values().stream().filter(a -> !a.banner.isEmpty() && (typeId == 0 ? a.top : inType(a, typeId)))
					.map(a -> obj("Id", a.id, "OrderNum", String.valueOf(a.id), "AppName", a.name, "BannerImage", files + a.banner))
					.collect(Collectors.toList()));
		}
		case "Feedback": {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) throw new Bad("反馈内容不能为空");
			Map<String, String> fb = new HashMap<>(p);
			fb.put("date", now());
			feedbacks.add(fb);
			return done("感谢您的反馈");
		}
		case "GetNewsInfo": {
			News n = news(p, "newsId");
			int user = user(p, "userId");
			Map<String, Object> m = newsItem(n, files);
			m.put("Content", n.content.replace("{files}", files));
			m.put("Comment", count(c -> c.news && c.target == n.id && c.parent == -1 && user > 0 && c.user == user) > 0 ? 1 : 0);
			return ok(m);
		}
		case "PreviewNews":
			news(p, "newsid").views++;
			return done("");
		case "GetNewsRecommendation": {
			News n = news(p, "newsId");
			return ok(news.values().stream().filter(o -> o.id != n.id)
					.sorted(Comparator.comparingInt((News o) -> Math.abs(o.id - n.id)).thenComparing(o -> o.id))
					.limit(4).map(o -> newsItem(o, files)).collect(Collectors.toList()));
		}
		case "GetSoftRecommendation": {
			App a = app(p, "softId");
			int level = levelOf(types.get(a.type));
			return ok(apps.values().stream().filter(o -> o.id != a.id)
					.sorted(Comparator.comparing((App o) -> levelOf(types.get(o.type)) != level)
							.thenComparing(o -> !o.top).thenComparing(Comparator.comparingInt((App o) -> o.downloads).reversed()))
					.limit(4).map(o -> soft(o, files, false, -1)).collect(Collectors.toList()));
		}
		case "GetCommentList":
			return comments(false, app(p, "softId").id, p);
		case "GetNewsComments":
			return comments(true, news(p, "newsId").id, p);
		case "SetSoftComment":
			return addComment(false, app(p, "softId").id, p);
		case "SetNewsComment":
			return addComment(true, news(p, "newsId").id, p);
		case "ReplyCommentApp":
		case "ReplyCommentNews": {
			Comment c = comments.get(num(p, "commentId"));
			if (c == null || c.news != method.equals("ReplyCommentNews")) throw new Bad("评论不存在");
			String type = p.getOrDefault("type", "");
			if (type.equals("1")) c.cool++;
			else if (type.equals("2")) c.bad++;
			else throw new Bad("参数type无效");
			return done("");
		}
		case "SearchByKeyword": {
			String kw = p.getOrDefault("keyword", "").trim().toLowerCase();
			if (kw.isEmpty()) throw new Bad("请输入关键字");
			return page(apps.values().stream()
					.filter(a -> (a.name + "\n" + a.brief + "\n" + a.explain).toLowerCase().contains(kw))
					.sorted(Comparator.comparingInt((App a) -> a.downloads).reversed())
					.map(a -> soft(a, files, false, -1)).collect(Collectors.toList()), p);
		}
		case "DownloadAppCount":
			app(p, "softId").downloads++;
			return done("");
		case "GetVersion": {
			String[] v = versions.get(num(p, "type"));
			if (v == null) throw new Bad("暂无版本信息");
			long size;
			try {
				size = Files.size(dir.resolve("files").resolve(v[5]));
			} catch (IOException e) {
				throw new Bad("安装包不存在");
			}
			return ok(obj("VersionCode", v[3], "VersionNumber", i(v[2]), "VersionName", v[4], "FileUrl", files + v[5],
					"AddTime", v[6], "Des", v[7], "FileSize", size / 1024));
		}
		case "SoftUpdate": {
			String json = p.getOrDefault("packages", "").trim();
			if (!json.startsWith("[") || !json.endsWith("]")) throw new Bad("参数packages无效");
			List<Object> list = new ArrayList<>();
			Matcher o = Pattern.compile("\\{[^}]*\\}").matcher(json);
			while (o.find()) {
				Matcher name = Pattern.compile("\"packageName\"\\s*:\\s*\"([^\"]*)\"").matcher(o.group());
				Matcher code = Pattern.compile("\"VersionCode\"\\s*:\\s*\"?(-?\\d+)").matcher(o.group());
				if (!name.find() || !code.find()) throw new Bad("参数packages无效");
				int installed = i(code.group(1));
				for (App a : apps.values()) {
					if (a.pkg.equals(name.group(1)) && a.versionCode > installed) {
						list.add(obj("Id", a.id, "AppName", a.name, "AppIcon", files + a.icon, "AppCode", a.pkg,
								"UpdateTime", a.time, "UpdateContent", a.update, "TypeName", typeName(a),
								"AppUrl", url(files, a.apk), "AppEdition", a.edition, "AppSize", a.size,
								"VersionCode", a.versionCode));
					}
				}
			}
			return ok(list);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> comments(boolean isNews, int target, Map<String, String> p) {
		int parent = num(p, "commentId");
		Predicate<Comment> of = c -> c.news == isNews && c.target == target;
		Comparator<Comment> byId = Comparator.comparingInt(c -> c.id);
		List<Comment> list;
		if (parent == -1) { // 一级评论，新的在前
			list = comments.values().stream().filter(of.and(c -> c.parent == -1)).sorted(byId.reversed())
					.collect(Collectors.toList());
		} else { // 该评论下的全部回复，按楼层
			Comment top = comments.get(parent);
			if (top == null || !of.test(top)) throw new Bad("评论不存在");
			list = comments.values().stream().filter(of.and(c -> c.parent != -1 && c.root == top.root)).sorted(byId)
					.collect(Collectors.toList());
		}
		return page(list.stream().map(this::comment).collect(Collectors.toList()), p);
	}

	private Map<String, Object> addComment(boolean isNews, int target, Map<String, String> p) {
		int user = user(p, "userId");
		if (user <= 0) throw new Bad("请先登录");
		String text = p.getOrDefault("commentInfo", "").trim();
		if (text.isEmpty()) throw new Bad("评论不能为空");
		Comment c = new Comment();
		c.parent = num(p, "commentId");
		try {
			c.star = Float.parseFloat(p.getOrDefault("star", ""));
		} catch (NumberFormatException e) {
			throw new Bad("参数star无效");
		}
		if (c.parent == -1) {
			if (c.star < 1 || c.star > 5) throw new Bad("至少一颗评星");
		} else {
			Comment up = comments.get(c.parent);
			if (up == null || up.news != isNews || up.target != target) throw new Bad("评论不存在");
			c.root = up.root;
			c.star = 0;
		}
		c.id = comments.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		if (c.parent == -1) c.root = c.id;
		c.news = isNews; c.target = target; c.user = user; c.text = text; c.date = now();
		c.nick = users.values().stream().filter(u -> u.id == user).map(u -> u.nick).findFirst().orElse("用户" + user);
		c.address = p.getOrDefault("userAddress", "").isEmpty() ? "未知" : p.get("userAddress");
		c.ip = p.getOrDefault("ip", "");
		comments.put(c.id, c);
		return done("评论成功");
	}

	// ---------------------------------------------------------------- replies as the model classes

	private Map<String, Object> soft(App a, String files, boolean info, int user) {
		Map<String, Object> m = obj("Id", a.id, "AppName", a.name, "AppIcon", files + a.icon, "AppExplain", a.explain,
				"AppCode", a.pkg, "AppScore", a.score, "DownloadCount", a.downloads,
				"CommentCount", count(c -> !c.news && c.target == a.id && c.parent == -1),
				"AppFrom", "官方", "AdvertisementSratus", a.ad ? 1 : 0, "IsFree", a.paid ? 1 : 0, "IsTop", a.top ? 1 : 0,
				"AppAuthor", a.author, "UpdateTime", a.time, "AppEdition", a.edition, "SystemRequire", "Android 4.0及以上",
				"Language", "中文", "UpdateContent", a.update, "SysJurisdiction", "网络访问、读写存储", "CommentOn", a.brief,
				info ? "AppType" : "TypeName", typeName(a), "Status", 0, "AppUrl", url(files, a.apk),
				"BannerImage", url(files, a.banner), "OrderNum", a.banner.isEmpty() ? "" : String.valueOf(a.id),
				"IsCarousel", a.banner.isEmpty() ? "0" : "1", "AppSize", String.valueOf(a.size));
		if (info) {
			m.put("ImagePaths", a.shots.isEmpty() ? "" : files + String.join("|" + files, a.shots.split(",")));
			m.put("Comment", count(c -> !c.news && c.target == a.id && c.parent == -1 && user > 0 && c.user == user) > 0 ? 1 : 0);
		}
		return m;
	}

	private Map<String, Object> newsItem(News n, String files) {
		return obj("Id", n.id, "Title", n.title, "ShowImage", url(files, n.image), "Source", n.source,
				"ViewCount", n.views, "CommentCount", count(c -> c.news && c.target == n.id && c.parent == -1),
				"CreateDate", n.date);
	}

	private Map<String, Object> comment(Comment c) {
		Comment up = comments.get(c.parent);
		return obj("Id", c.id, "CreateDate", c.date, "Comment", c.text, "UserAddress", c.address, "Level", 1,
				"Score", c.star, "ImagePath", avatar, "Nickname", c.nick, "TypeBad", String.valueOf(c.bad),
				"TypeCool", String.valueOf(c.cool),
				"RevertCount", String.valueOf(count(o -> o.parent != -1 && o.root == c.id && c.parent == -1)),
				"puser", up != null && up.parent != -1 ? up.nick : "", "AttType", 0);
	}

	private static String url(String files, String name) {
		return name.isEmpty() ? "" : files + name;
	}

	private String typeName(App a) {
		Type t = types.get(a.type);
		return levels.get(levelOf(t)) + " " + t.name;
	}

	/** 分类所属学段：沿 Pid 向上，直到 Pid 不再是分类 */
	private int levelOf(Type t) {
		while (types.containsKey(t.pid)) t = types.get(t.pid);
		return t.pid;
	}

	/** 应用属于该分类或其子分类 */
	private boolean inType(App a, int typeId) {
		for (Type t = types.get(a.type); t != null; t = types.get(t.pid)) {
			if (t.id == typeId) return true;
		}
		return false;
	}

	private long count(Predicate<Comment> p) {
		return comments.values().stream().filter(p).count();
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private static int num(Map<String, String> p, String k) {
		try {
			return i(p.get(k));
		} catch (RuntimeException e) {
			throw new Bad("参数" + k + "无效");
		}
	}

	/** 可选的用户编号：未登录时为空，记作 -1 */
	private static int user(Map<String, String> p, String k) {
		try {
			return i(p.get(k));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private App app(Map<String, String> p, String k) {
		App a = apps.get(num(p, k));
		if (a == null) throw new Bad("应用不存在");
		return a;
	}

	private News news(Map<String, String> p, String k) {
		News n = news.get(num(p, k));
		if (n == null) throw new Bad("资讯不存在");
		return n;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	private static Map<String, Object> reply(int status, String info, int curPage, int totalPage, Object data) {
		Map<String, Object> m = obj("status", status, "info", info, "curPage", curPage, "totalPage", totalPage);
		if (data != null) m.put("DataArray", data);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		return data instanceof List ? reply(1, "", 1, 1, data) : reply(1, "", 0, 0, data);
	}

	private static Map<String, Object> done(String info) {
		return reply(1, info, 0, 0, null);
	}

	private static Map<String, Object> fail(String info) {
		return reply(0, info, 0, 0, null);
	}

	/** pageIndex 从 1 开始；超出末页时为空列表 */
	private static Map<String, Object> page(List<?> all, Map<String, String> p) {
		int index = num(p, "pageIndex"), size = num(p, "pageSize");
		if (index < 1) throw new Bad("参数pageIndex无效");
		if (size < 1) throw new Bad("参数pageSize无效");
		int from = (int) Math.min((long) (index - 1) * size, all.size());
		return reply(1, "", index, (all.size() + size - 1) / size, all.subList(from, Math.min(from + size, all.size())));
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object v : (List<?>) o) {
				sb.append(sep);
				write(sb, v);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
