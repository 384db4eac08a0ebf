// Stand-in for the app's backend (in-memory data and derived figures), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Everything the server keeps, in memory: users, SMS codes, plans with their daily counts, posts
 * and replies, stories and likes, methods and uploaded images, plus the figures derived from them
 * (health index, risks, grade, smoke-free days). Callers lock the store while they use it.
 */
final class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final int PAGE = 10;
	static final String OPERATOR = "蓝白小秘书";

	static final class User {
		long id;
		String phone = "", password = "", nick, photo = "", sex = "", birth = "", profession = "";
		int years, bucket = 1, baseScore, score, vitalScore, lungMl;
		double lat, lon;
		boolean located;
		LocalDateTime created, lastLogin, updated;
		Plan plan;
		final List<Plan> history = new ArrayList<>();
		final Set<LocalDate> signIns = new HashSet<>();
	}

	static final class Plan {
		long id;
		String type;
		int target, months;
		LocalDateTime start, end;
		final Map<LocalDate, int[]> days = new TreeMap<>();

		int[] day(LocalDate d) {
			return days.computeIfAbsent(d, k -> new int[2]);
		}
	}

	static final class Post {
		long id;
		Long author;
		String title, content, img = "", status = "0";
		LocalDateTime created;
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		long id, author;
		String content;
		LocalDateTime created;
	}

	static final class Story {
		long id;
		String title, content, nick, img;
		LocalDateTime created;
		int readers, praise, shares;
		final Set<Long> likers = new HashSet<>();
	}

	static final class Method {
		long id;
		String title, content, img;
		LocalDateTime created;
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> partyLinks = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Long, Post> posts = new LinkedHashMap<>();
	final Map<Long, Story> stories = new LinkedHashMap<>();
	final List<Method> methods = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Set<String> uploadTokens = new HashSet<>();
	JSONObject version = new JSONObject();
	long nextUser = 1001, nextPlan = 1, nextPost = 1, nextReply = 1;

	/** Reads the operator's content: -Dstandin.content file, else the class path, else the source tree. */
	void loadContent() {
		String text;
		try {
			String prop = System.getProperty("standin.content");
			InputStream in = Store.class.getResourceAsStream("/server/content.json");
			Path src = Paths.get("stubs/server/resources/server/content.json");
			if (prop != null) {
				text = Files.readString(Paths.get(prop));
			} else if (in != null) {
				try (in) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} else if (Files.exists(src)) {
				text = Files.readString(src);
			} else {
				throw new IllegalStateException("server/content.json not found");
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read content.json", e);
		}
		JSONObject c = JSON.parseObject(text);
		version = c.getJSONObject("version");
		JSONObject imgs = c.getJSONObject("images");
		for (String key : imgs.keySet()) {
			images.put(key, png(Color.decode(imgs.getString(key))));
		}
		for (Object o : c.getJSONArray("banners")) {
			JSONObject b = (JSONObject) o;
			Post p = addPost(null, b.getString("title"), b.getString("content"), LocalDateTime.parse(b.getString("created"), TIME));
			p.img = b.getString("img");
			p.status = "1";
		}
		for (Object o : c.getJSONArray("stories")) {
			JSONObject s = (JSONObject) o;
			Story st = new Story();
			st.id = stories.size() + 1;
			st.title = s.getString("title");
			st.content = s.getString("content");
			st.nick = s.getString("nickName");
			st.img = s.getString("img");
			st.created = LocalDateTime.parse(s.getString("created"), TIME);
			st.readers = s.getIntValue("readerNum");
			st.praise = s.getIntValue("praiseNum");
			st.shares = s.getIntValue("shareNum");
			stories.put(st.id, st);
		}
		for (Object o : c.getJSONArray("methods")) {
			JSONObject m = (JSONObject) o;
			Method me = new Method();
			me.id = methods.size() + 1;
			me.title = m.getString("title");
			me.content = m.getString("content");
			me.img = m.getString("img");
			me.created = LocalDateTime.parse(m.getString("created"), TIME);
			methods.add(me);
		}
	}

	/** A small one-colour PNG for the operator's pictures. */
	private static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 40; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- ids -------------------------------------------------------------------------------

	static String encodeId(long raw) {
		return Base64.getEncoder().encodeToString(String.valueOf(raw).getBytes(StandardCharsets.UTF_8));
	}

	/** Finds a user by the Base64 id the app keeps or by the raw id (share pages); null if none. */
	User user(String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		String raw = id.trim();
		if (!raw.matches("\\d+")) {
			try {
				raw = new String(Base64.getDecoder().decode(raw), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		if (!raw.matches("\\d{1,18}")) {
			return null;
		}
		return users.get(Long.parseLong(raw));
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User byParty(String channel, String code) {
		Long id = partyLinks.get(channel + "|" + code);
		return id == null ? null : users.get(id);
	}

	static boolean validChannel(String channel, String code) {
		return (channel.equals("1") || channel.equals("2") || channel.equals("3")) && !code.isEmpty();
	}

	// ---- creation --------------------------------------------------------------------------

	User addUser(String phone, String password, int years, int bucket, LocalDateTime now) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.nick = phone.length() >= 4 ? "蓝白" + phone.substring(phone.length() - 4) : "蓝白用户" + u.id;
		u.years = years;
		u.bucket = bucket;
		u.baseScore = healthScore(years, bucket);
		u.created = u.lastLogin = u.updated = now;
		users.put(u.id, u);
		return u;
	}

	/** Starts a new plan for the user, archiving the running one (real end = now). */
	Plan startPlan(User u, String type, int target, int months, LocalDateTime now) {
		if (u.plan != null) {
			u.plan.end = now;
			u.history.add(0, u.plan);
		}
		Plan p = new Plan();
		p.id = nextPlan++;
		p.type = type;
		p.target = target;
		p.months = months;
		p.start = now;
		u.plan = p;
		return p;
	}

	Post addPost(Long author, String title, String content, LocalDateTime now) {
		Post p = new Post();
		p.id = nextPost++;
		p.author = author;
		p.title = title;
		p.content = content;
		p.created = now;
		posts.put(p.id, p);
		return p;
	}

	// ---- derived figures -------------------------------------------------------------------

	static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	/** Health score 0-10 from years smoked (0-15) and the daily bucket (1-9): more of either scores lower. */
	static int healthScore(int years, int bucket) {
		return clamp(10 - (int) Math.round(clamp(years, 0, 15) * 0.3 + (clamp(bucket, 1, 9) - 1) * 0.6), 0, 10);
	}

	/** Share of smokers a health score beats, 1-99. */
	static int beatPercent(int score) {
		return clamp(score * 10 - 2, 1, 99);
	}

	/** Today's health index: the tested score plus one point per 100 quit points. */
	int healthIndex(User u) {
		return clamp(u.baseScore + u.score / 100, 0, 10);
	}

	static String grade(int score) {
		return score >= 1000 ? "戒烟大师" : score >= 600 ? "戒烟达人" : score >= 300 ? "戒烟能手" : score >= 100 ? "戒烟学徒" : "戒烟新兵";
	}

	static String risk(int percent) {
		return percent >= 60 ? "高" : percent >= 30 ? "中" : "低";
	}

	static String vitalDesc(int score) {
		return score > 80 ? "优" : score > 35 ? "良" : "差";
	}

	/** Risk in percent from the smoking history, lowered by one point per smoke-free day (at most 30). */
	int risk(User u, int perYear, int perBucket) {
		return clamp(u.years * perYear + u.bucket * perBucket - Math.min(30, smokeFreeDays(u)), 0, 95);
	}

	/** Counts of one date over all of the user's plans: {suppressed, smoked}. */
	int[] dayCounts(User u, LocalDate d) {
		int[] sum = new int[2];
		for (Plan p : plans(u)) {
			int[] c = p.days.get(d);
			if (c != null) {
				sum[0] += c[0];
				sum[1] += c[1];
			}
		}
		return sum;
	}

	List<Plan> plans(User u) {
		List<Plan> all = new ArrayList<>(u.history);
		if (u.plan != null) {
			all.add(u.plan);
		}
		return all;
	}

	/** Today's counts of the running plan (they restart with a new plan). */
	int[] today(User u) {
		int[] c = u.plan.days.get(LocalDate.now());
		return c == null ? new int[2] : c;
	}

	/** All-time totals {suppressed, smoked}. */
	int[] totals(User u) {
		int[] sum = new int[2];
		for (Plan p : plans(u)) {
			for (int[] c : p.days.values()) {
				sum[0] += c[0];
				sum[1] += c[1];
			}
		}
		return sum;
	}

	/** Consecutive days up to today (registration day included) without a smoked cigarette. */
	int smokeFreeDays(User u) {
		int n = 0;
		for (LocalDate d = LocalDate.now(); !d.isBefore(u.created.toLocalDate()); d = d.minusDays(1)) {
			if (dayCounts(u, d)[1] > 0) {
				break;
			}
			n++;
		}
		return n;
	}

	/** A day reaches the plan's target when it stays within the daily target (0 in quit mode). */
	static boolean reached(Plan p, int[] c) {
		return c[1] <= (p.type.equals("1") ? 0 : p.target);
	}

	/** Plan days from its start to its end (or today), each with its counts. */
	static Map<LocalDate, int[]> planDays(Plan p) {
		Map<LocalDate, int[]> m = new TreeMap<>();
		LocalDate last = (p.end == null ? LocalDateTime.now() : p.end).toLocalDate();
		for (LocalDate d = p.start.toLocalDate(); !d.isAfter(last); d = d.plusDays(1)) {
			int[] c = p.days.get(d);
			m.put(d, c == null ? new int[2] : c);
		}
		return m;
	}

	static String planEnd(Plan p) {
		return p.months > 0 ? p.start.plusMonths(p.months).format(TIME) : "";
	}

	/** A plan with a duration is done once its months have passed. */
	static boolean planDone(Plan p, LocalDateTime now) {
		return p.months > 0 && !now.isBefore(p.start.plusMonths(p.months));
	}

	/** Display time of a story: 刚刚, N分钟前, N小时前, else M月d号. */
	static String ago(LocalDateTime t) {
		long min = Duration.between(t, LocalDateTime.now()).toMinutes();
		if (min < 1) {
			return "刚刚";
		}
		if (min < 60) {
			return min + "分钟前";
		}
		if (min < 24 * 60) {
			return min / 60 + "小时前";
		}
		return t.getMonthValue() + "月" + t.getDayOfMonth() + "号";
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distanceText(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}
}
