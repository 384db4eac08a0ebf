// Stand-in for the app's backend (in-memory data and derived figures), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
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
	static final String OPERATOR = "戒烟小秘书";

	static final class User {
		long id;
		String phone, password, nick, photo = "", sex = "", birth = "", profession = "";
		int years, bucket, baseScore, score, vitalScore, lungMl;
		double lat, lon;
		boolean located;
		LocalDateTime created, lastLogin, updated;
		Plan plan;
		final List<Plan> history = new ArrayList<>();
		final Set<LocalDate> signIns = new HashSet<>();

		void locate(Double lat, Double lon) {
			if (lat != null && lon != null && (lat != 0 || lon != 0)) {
				this.lat = lat;
				this.lon = lon;
				located = true;
			}
		}
	}

	/** A plan with its counts per day: {suppressed, smoked}. end is set when it is archived. */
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

	/** A post; author null = the operator's banner post. */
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
	JSONObject version;
	long nextUser = 1001, nextPlan = 1, nextPost = 1, nextReply = 1;

	/** Reads the operator's content: the -Dstandin.content file, else the class path, else the source tree. */
	void loadContent() {
		JSONObject c;
		try (InputStream in = Store.class.getResourceAsStream("/server/content.json")) {
			String file = System.getProperty("standin.content", "stubs/server/resources/server/content.json");
			byte[] bytes = System.getProperty("standin.content") == null && in != null ? in.readAllBytes() : Files.readAllBytes(Path.of(file));
			c = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read server/content.json", e);
		}
		version = c.getJSONObject("version");
		for (Map.Entry<String, Object> e : c.getJSONObject("images").entrySet()) {
			images.put(e.getKey(), png(Color.decode((String) e.getValue())));
		}
		for (JSONObject b : c.getJSONArray("banners").toJavaList(JSONObject.class)) {
			Post p = addPost(null, b.getString("title"), b.getString("content"), time(b));
			p.img = b.getString("img");
			p.status = "1";
		}
		for (JSONObject s : c.getJSONArray("stories").toJavaList(JSONObject.class)) {
			Story st = new Story();
			st.id = stories.size() + 1;
			st.title = s.getString("title");
			st.content = s.getString("content");
			st.nick = s.getString("nickName");
			st.img = s.getString("img");
			st.created = time(s);
			st.readers = s.getIntValue("readerNum");
			st.praise = s.getIntValue("praiseNum");
			st.shares = s.getIntValue("shareNum");
			stories.put(st.id, st);
		}
		for (JSONObject m : c.getJSONArray("methods").toJavaList(JSONObject.class)) {
			Method me = new Method();
			me.id = methods.size() + 1;
			me.title = m.getString("title");
			me.content = m.getString("content");
			me.img = m.getString("img");
			me.created = time(m);
			methods.add(me);
		}
	}

	private static LocalDateTime time(JSONObject o) {
		return LocalDateTime.parse(o.getString("created"), TIME);
	}

	/** A small one-colour PNG for the operator's pictures. */
	private static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- ids and look-ups ------------------------------------------------------------------

	static String encodeId(long raw) {
		return Base64.getEncoder().encodeToString(String.valueOf(raw).getBytes(StandardCharsets.UTF_8));
	}

	/** Finds a user by the Base64 id the app keeps or by the raw id (share pages); null if none. */
	User user(String id) {
		String raw = id == null ? "" : id.trim();
		if (!raw.matches("\\d+")) {
			try {
				raw = new String(Base64.getDecoder().decode(raw), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return raw.matches("\\d{1,18}") ? users.get(Long.parseLong(raw)) : null;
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
		Long id = validChannel(channel, code) ? partyLinks.get(channel + "|" + code) : null;
		return id == null ? null : users.get(id);
	}

	/** Third-party channels: 1 QQ, 2 WeChat, 3 Weibo. */
	static boolean validChannel(String channel, String code) {
		return channel.matches("[123]") && !code.isEmpty();
	}

	// ---- creation --------------------------------------------------------------------------

	User addUser(String phone, String password, int years, int bucket, LocalDateTime now) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.nick = phone.length() >= 4 ? "戒友" + phone.substring(phone.length() - 4) : "戒友" + u.id;
		u.years = years;
		u.bucket = bucket;
		u.baseScore = healthScore(years, bucket);
		u.created = u.lastLogin = u.updated = now;
		users.put(u.id, u);
		return u;
	}

	/** Starts a new plan for the user, archiving the running one (real end = now) at the head of the history. */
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

	/** Today's health index: the tested score plus one point per 100 quit points (+10 a resist, -5 a cigarette). */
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

	/** A risk in percent from the smoking history, one point lower per smoke-free day (at most 30). */
	int risk(User u, int perYear, int perBucket) {
		return clamp(u.years * perYear + u.bucket * perBucket - Math.min(30, smokeFreeDays(u)), 0, 95);
	}

	List<Plan> plans(User u) {
		List<Plan> all = new ArrayList<>(u.history);
		all.add(u.plan);
		return all;
	}

	/** Counts {suppressed, smoked} of one date over all of the user's plans. */
	int[] dayCounts(User u, LocalDate d) {
		int[] sum = new int[2];
		for (Plan p : plans(u)) {
			int[] c = p.days.getOrDefault(d, new int[2]);
			sum[0] += c[0];
			sum[1] += c[1];
		}
		return sum;
	}

	/** Today's counts of the running plan (they restart with a new plan). */
	int[] today(User u) {
		return u.plan.days.getOrDefault(LocalDate.now(), new int[2]);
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

	/** Consecutive days up to today (back to the registration day) without a smoked cigarette. */
	int smokeFreeDays(User u) {
		int n = 0;
		for (LocalDate d = LocalDate.now(); !d.isBefore(u.created.toLocalDate()) && dayCounts(u, d)[1] == 0; d = d.minusDays(1)) {
			n++;
		}
		return n;
	}

	/** Users ranked by smoke-free days, then by resisted cigarettes. */
	List<User> ranked(List<User> list) {
		list.sort(Comparator.comparingInt((User x) -> smokeFreeDays(x)).thenComparingInt(x -> totals(x)[0]).reversed());
		return list;
	}

	/** A day reaches the plan's target when it stays within the daily target (0 in quit mode). */
	static boolean reached(Plan p, int[] c) {
		return c[1] <= (p.type.equals("1") ? 0 : p.target);
	}

	/** Each plan day from its start to its end (or today) with its counts. */
	static Map<LocalDate, int[]> planDays(Plan p) {
		Map<LocalDate, int[]> m = new TreeMap<>();
		LocalDate last = (p.end == null ? LocalDateTime.now() : p.end).toLocalDate();
		for (LocalDate d = p.start.toLocalDate(); !d.isAfter(last); d = d.plusDays(1)) {
			m.put(d, p.days.getOrDefault(d, new int[2]));
		}
		return m;
	}

	/** Planned end (start + months); "" for a plan without a duration (control mode, months 0). */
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
		return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 24 * 60 ? min / 60 + "小时前" : t.getMonthValue() + "月" + t.getDayOfMonth() + "号";
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distanceText(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	/** Page n (1-based) of PAGE items; empty past the end. */
	static <T> List<T> page(List<T> all, int n) {
		int from = (Math.max(n, 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}
}
