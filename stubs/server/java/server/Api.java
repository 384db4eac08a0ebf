// Stand-in for the app's backend (the JSON endpoints), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import server.StandInServer.Params;
import server.Store.Method;
import server.Store.Plan;
import server.Store.Post;
import server.Store.Reply;
import server.Store.Story;
import server.Store.User;

/**
 * One method per JSON path. Each reply carries an int msg (0 = success) and a string msginfo and is
 * computed from the store and the request; a handler ends early by throwing Fail with its reply.
 * The caller holds the store's lock.
 */
final class Api {

	private static final String[] PET = { "主人你好呀！今天也要加油哦～", "再坚持一下，烟瘾几分钟就过去啦！", "主人真棒，我最喜欢不抽烟的你！",
			"深呼吸，喝杯水，我陪着你～", "每忍住一支，肺就轻松一点哦！" };

	/** Ends a handler with the reply it carries. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final JSONObject reply;

		Fail(JSONObject reply) {
			super(null, null, false, false);
			this.reply = reply;
		}
	}

	private final Store store;
	private final StandInServer server;
	private final Random random = new Random();

	Api(Store store, StandInServer server) {
		this.store = store;
		this.server = server;
	}

	/** Answers a JSON path, or null when the path is not one of these. */
	JSONObject call(String path, Params p) {
		try {
			switch (path) {
			case "/user/login": return login(p);
			case "/user/regist": return regist(p);
			case "/sms/send": return sms(p);
			case "/user/isRegist": return isRegist(p);
			case "/user/updatePwd": return updatePwd(p);
			case "/user/userupdate": return nickname(p);
			case "/user/upDate": return upDate(p);
			case "/user/item": return item(p);
			case "/user/clickPet": return clickPet(p);
			case "/user/signForSupplement": return supplement(p);
			case "/user/calcScore": return calcScore(p);
			case "/user/capctity": return capacity(p);
			case "/user/work": return ok("成功");
			case "/user/cgsmoke": return changePlan(p);
			case "/user/smokeweek": return week(p);
			case "/user/findQuitSmokePlanHistory": return history(p);
			case "/user/getDetailQuitSmokePlanHistory": return historyDetail(p);
			case "/user/getAllInspirationalStorys": return stories(p);
			case "/user/updateInspirationalStory": return updateStory(p);
			case "/user/info": return methods(p);
			case "/user/friendpk": return friendPk(p);
			case "/user/nearfriendpk": return nearPk(p);
			case "/user/ridiculelist": return posts(p);
			case "/user/ridicule": return publish(p);
			case "/user/replyRidiculeList": return replies(p);
			case "/user/replyRidicule": return addReply(p);
			case "/userCenter/message": return messages(p);
			case "/image/getQiniuToken": return imageToken();
			case "/image/updatePhotoImageUrl": return photoUrl(p);
			case "/app/version": return version();
			default: return null;
			}
		} catch (Fail f) {
			return f.reply;
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	static JSONObject reply(Object msg, String info) {
		return put(new JSONObject(true), "msg", msg, "msginfo", info);
	}

	static JSONObject ok(String info) {
		return reply(0, info);
	}

	/** Puts key/value pairs into o, in order. */
	static JSONObject put(JSONObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject obj(Object... kv) {
		return put(new JSONObject(true), kv);
	}

	/** Ends the handler with msg and info unless ok holds. */
	static void check(boolean ok, int msg, String info) {
		if (!ok) {
			throw new Fail(reply(msg, info));
		}
	}

	private User user(Params p, String key) {
		User u = store.user(p.get(key));
		check(u != null, 2, "用户不存在");
		return u;
	}

	private User user(Params p) {
		return user(p, "user_id");
	}

	/** A whole number of at least min; def when the field is absent (null = required). */
	private static int num(Params p, String key, int min, Integer def) {
		Integer n = p.get(key).isEmpty() ? def : p.num(key);
		check(n != null && n >= min, 1, "参数错误");
		return n;
	}

	private static String str(Object o) {
		return String.valueOf(o);
	}

	private String imageUrl(String key) {
		return key.isEmpty() ? "" : server.getUrl() + "/image/file/" + key;
	}

	// ---- account ---------------------------------------------------------------------------

	/** The profile shared by login, regist and upDate; today's counts are the running plan's. */
	JSONObject profile(User u, String info) {
		int[] today = store.today(u);
		int health = store.healthIndex(u), resp = store.risk(u, 3, 5), heart = store.risk(u, 2, 4);
		return put(ok(info), "user_id", Store.encodeId(u.id), "reg_mobile", u.phone, "nick_name", u.nick, "photo_img", u.photo,
				"sex", u.sex, "birth_date", u.birth, "profession", u.profession, "smoke_type", u.plan.type,
				"smoke_num", str(today[1]), "smoke_today_num", str(today[1]), "smoke_time", str(u.years),
				"vital_capacity", str(u.vitalScore), "vital_capacity_max", "100", "vital_capacity_desc", Store.vitalDesc(u.vitalScore),
				"lung_capacity", str(u.lungMl), "rate_of_lung_cancer", str(store.risk(u, 2, 3)), "mucousy", str(store.risk(u, 2, 6)),
				"chest_tightness_weak", str(store.risk(u, 1, 6)), "disgusting_retch", str(store.risk(u, 1, 3)),
				"respiratory_disease", str(resp), "respiratory_disease_desc", Store.risk(resp),
				"coronary_heart_disease", str(heart), "coronary_heart_disease_desc", Store.risk(heart),
				"health_index", str(health), "health_index_max", "10",
				"index_desc", health >= 8 ? "身体状态不错，继续保持！" : health >= 5 ? "健康状况一般，坚持戒烟会更好。" : "健康告急，快戒烟吧！",
				"percent", Store.beatPercent(health), "quit_smoke_score", str(u.score), "grade", Store.grade(u.score),
				"reduce_smoke_count", str(store.totals(u)[0]), "hope_smoke_day_num", str(u.plan.target),
				"smoke_plan_start_time", u.plan.start.format(Store.TIME), "plan_end_time", Store.planEnd(u.plan),
				"create_time", u.created.format(Store.TIME), "update_time", u.updated.format(Store.TIME),
				"last_login_time", u.lastLogin.format(Store.TIME), "suppression_smoke", today[0]);
	}

	/** Profile figures whose change makes the app reload the profile (node = true). */
	private String figures(User u) {
		return store.healthIndex(u) + "|" + Store.grade(u.score) + "|" + store.risk(u, 3, 5) + "|" + store.risk(u, 2, 4);
	}

	private void checkCode(String phone, String type, String code) {
		String sent = store.smsCodes.get(phone + "|" + type);
		check(sent != null && sent.equals(code), 3, "验证码错误");
		store.smsCodes.remove(phone + "|" + type);
	}

	/** type 1 = phone + MD5 password, 2 = third-party account, 3 = bind a third-party account to a phone by SMS code. */
	private JSONObject login(Params p) {
		String phone = p.get("reg_mobile"), channel = p.get("party_channel"), code = p.get("party_code");
		User u;
		switch (p.get("type")) {
		case "1":
			u = store.byPhone(phone);
			check(u != null, 2, "用户不存在");
			check(u.password.equalsIgnoreCase(p.get("usrPassword")), 1, "密码错误");
			break;
		case "2":
			u = store.byParty(channel, code);
			check(u != null, 2, "用户不存在");
			break;
		case "3":
			check(Store.validChannel(channel, code), 1, "第三方账号信息有误");
			checkCode(phone, "3", p.get("identifying_code"));
			u = store.byPhone(phone);
			check(u != null, 2, "用户不存在");
			store.partyLinks.put(channel + "|" + code, u.id);
			break;
		default:
			throw new Fail(reply(1, "参数错误"));
		}
		u.lastLogin = LocalDateTime.now();
		return profile(u, "登录成功");
	}

	private JSONObject regist(Params p) {
		String phone = p.get("reg_mobile"), channel = p.get("party_channel"), code = p.get("party_code"), flag = p.get("smoke_flag");
		boolean party = Store.validChannel(channel, code);
		check(!phone.isEmpty() || party, 1, "请输入手机号");
		if (!phone.isEmpty()) {
			check(store.byPhone(phone) == null, 1, "该手机号已注册");
			checkCode(phone, "1", p.get("proving_code"));
			check(!p.get("userPassword").isEmpty(), 1, "请输入密码");
		}
		check(!party || store.byParty(channel, code) == null, 1, "该账号已注册");
		int years = num(p, "smoke_time", 0, null), bucket = num(p, "smoke_day_num", 1, null);
		int target = num(p, "smoke_day_num_target", 0, null), months = num(p, "quit_smoke_months", 0, null);
		check(flag.matches("[12]"), 1, "参数错误");
		LocalDateTime now = LocalDateTime.now();
		User u = store.addUser(phone, p.get("userPassword"), Store.clamp(years, 0, 15), Store.clamp(bucket, 1, 9), now);
		if (party) {
			store.partyLinks.put(channel + "|" + code, u.id);
		}
		u.locate(p.dbl("locationX"), p.dbl("locationY"));
		store.startPlan(u, flag, target, months, now);
		return profile(u, "注册成功");
	}

	/**
	 * A 6-digit code per (phone, type): 1 regist (phone must be new), 2 password (phone must exist), 3 bind.
	 * The code goes to the phone only (the console; tests read StandInServer.smsCode); regist, updatePwd and the
	 * bind login check it.
	 */
	private JSONObject sms(Params p) {
		String phone = p.get("reg_mobile"), type = p.get("type");
		check(phone.matches("\\d{11}"), 1, "手机号格式不正确");
		check(type.matches("[123]"), 1, "参数错误");
		check(!type.equals("1") || store.byPhone(phone) == null, 1, "该手机号已注册");
		check(!type.equals("2") || store.byPhone(phone) != null, 2, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(phone + "|" + type, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送");
	}

	/** flag 0 = registered, 1 = not: the app (ThirdRegistActivity) tests flag == 0 for registered. */
	private JSONObject isRegist(Params p) {
		boolean known = store.byPhone(p.get("reg_mobile")) != null;
		return put(ok(known ? "该手机号已注册" : "该手机号未注册"), "flag", known ? 0 : 1);
	}

	private JSONObject updatePwd(Params p) {
		User u = store.byPhone(p.get("reg_mobile"));
		check(u != null, 2, "用户不存在");
		check(!p.get("newpwd").isEmpty(), 1, "请输入新密码");
		checkCode(u.phone, "2", p.get("identifying_code"));
		u.password = p.get("newpwd");
		u.updated = LocalDateTime.now();
		return ok("密码修改成功");
	}

	private JSONObject nickname(Params p) {
		User u = user(p, "useId");
		String nick = p.get("nickName");
		check(!nick.isEmpty() && nick.length() <= 20, 1, "昵称长度应为1-20个字");
		u.nick = nick;
		u.updated = LocalDateTime.now();
		return ok("昵称修改成功");
	}

	/** Unknown ids get msg 2 but keep the id they sent (FillDataActivity saves the reply unchecked). */
	private JSONObject upDate(Params p) {
		User u = store.user(p.get("user_id"));
		return u == null ? put(reply(2, "用户不存在"), "user_id", p.get("user_id")) : profile(u, "成功");
	}

	// ---- home ------------------------------------------------------------------------------

	/**
	 * type 1 signs in, 2 = resisted one, 3 = smoked one (LBDataManager's meaning). msg 5 asks the app
	 * to open the change-plan dialog: on a resist or sign-in once the running plan's months are over
	 * (the plan is done, the user should pick the next one), and on every smoke in quit ("hell")
	 * mode, where a cigarette means giving up; that cigarette is still counted.
	 */
	private JSONObject item(Params p) {
		User u = user(p);
		int count = num(p, "count", 1, 1);
		LocalDateTime now = LocalDateTime.now();
		String type = p.get("type");
		check(type.matches("[123]"), 1, "参数错误");
		check(type.equals("3") || !Store.planDone(u.plan, now), 5, "恭喜你完成了本次戒烟计划，快去制定新的计划吧！");
		if (type.equals("1")) {
			return u.signIns.add(now.toLocalDate()) ? ok("签到成功") : reply(1, "今天已经签到过了");
		}
		String before = figures(u);
		int[] c = u.plan.day(now.toLocalDate());
		JSONObject o;
		if (type.equals("2")) {
			c[0] += count;
			u.score += 10 * count;
			String done = "成功压制" + count + "次";
			o = put(ok(done), "descript_one", done, "descript_two", str(c[0]),
					"descript_four", done + "，加" + 10 * count + "分，今日累计" + c[0] + "次喽！");
		} else {
			c[1] += count;
			u.score = Math.max(0, u.score - 5 * count);
			boolean hell = u.plan.type.equals("1");
			String done = "抽了" + count + "次";
			o = put(hell ? reply(5, "地狱戒烟模式下，抽烟就代表放弃") : ok(done), "descript_one", done, "descript_two", str(c[1]),
					"descript_four", done + "，减" + 5 * count + "分奥！，今日已抽" + c[1] + "次。"
							+ (!hell && c[1] >= u.plan.target ? "好伤心哦，主人今日抽烟超目标了！" : ""));
		}
		u.updated = now;
		return put(o, "node", !before.equals(figures(u)));
	}

	/** No user id is sent: the text depends on the tap count only; -1 is the 20:00 fill-in reminder. */
	private JSONObject clickPet(Params p) {
		int count = num(p, "count", -1, null);
		check(count != 0, 1, "参数错误");
		if (count == -1) {
			return ok("主人，今天的戒烟数据还没填写哦，点我补填今日数据吧！");
		}
		return ok(count > 20 ? "今天已经戳了我" + count + "次啦，主人别戳了，快去忍住一支吧！" : PET[(count - 1) % PET.length]);
	}

	/** Adds offline or back-filled counts to today's record of the running plan. */
	private JSONObject supplement(Params p) {
		User u = user(p);
		int sup = num(p, "suppress_count", 0, 0), smoked = num(p, "smoked_count", 0, 0);
		int[] c = u.plan.day(LocalDate.now());
		c[0] += sup;
		c[1] += smoked;
		u.score = Math.max(0, u.score + 10 * sup - 5 * smoked);
		u.updated = LocalDateTime.now();
		return ok("补签成功，今日压制" + c[0] + "次，抽烟" + c[1] + "次");
	}

	private JSONObject calcScore(Params p) {
		int years = num(p, "smoke_year", 0, null), bucket = num(p, "day_smoke_num", 1, null);
		int score = Store.healthScore(years, bucket);
		User u = store.user(p.get("user_id"));
		if (u != null) {
			u.years = Store.clamp(years, 0, 15);
			u.bucket = Store.clamp(bucket, 1, 9);
			u.baseScore = score;
			u.updated = LocalDateTime.now();
		}
		return put(ok("测试完成"), "score", str(score), "healthIndexPercent", "你的健康指数打败了" + Store.beatPercent(score) + "%的烟民");
	}

	/**
	 * Blow time (ms) and mean loudness (dB) give the volume: seconds x dB x 12 ml; the score is ml / 80
	 * (0-100) and the ml sent back is score x 80, as the app shows it. The figures come back even for
	 * an unknown user (msg 2), since the app shows the result whatever msg says.
	 */
	private JSONObject capacity(Params p) {
		int ms = num(p, "time_capacity", 0, null);
		Double db = p.dbl("decibel_capacity");
		check(db != null, 1, "参数错误");
		int score = Store.clamp((int) Math.round(ms / 1000.0 * Math.max(0, Math.min(db, 120)) * 12 / 80), 0, 100);
		int ml = score * 80;
		User u = store.user(p.get("user_id"));
		if (u != null) {
			u.vitalScore = score;
			u.lungMl = ml;
			u.updated = LocalDateTime.now();
		}
		return put(u == null ? reply(2, "用户不存在") : ok("挑战成功"), "vital_score", str(score), "vital_capacity", str(ml),
				"discription", "你的肺活量打败了" + Store.clamp(score, 1, 99) + "%的用户！");
	}

	// ---- plans -----------------------------------------------------------------------------

	/** Archives the running plan into the history and starts the one sent (type = mode 1 quit / 2 control). */
	private JSONObject changePlan(Params p) {
		User u = user(p);
		String type = p.get("type");
		int target = num(p, "day_smoke_tarrage", 0, null), months = num(p, "quit_smoke_months", 0, null);
		check(type.matches("[12]"), 1, "参数错误");
		Plan plan = store.startPlan(u, type, target, months, LocalDateTime.now());
		u.updated = plan.start;
		return put(ok("戒烟计划修改成功"), "smoke_type", type, "smoke_plan_start_time", plan.start.format(Store.TIME),
				"plan_end_time", Store.planEnd(plan), "vital_score", str(u.vitalScore),
				"discription", type.equals("1") ? "戒烟模式：" + months + "个月不吸烟" : "控烟模式：每天不超过" + target + "支");
	}

	/** Last 7 days (all plans), oldest first; the target and the missed days are the running plan's. */
	private JSONObject week(Params p) {
		User u = user(p);
		int sup = 0, smoked = 0, missed = 0;
		JSONArray days = new JSONArray();
		for (int i = 6; i >= 0; i--) {
			int[] c = store.dayCounts(u, LocalDate.now().minusDays(i));
			sup += c[0];
			smoked += c[1];
			days.add(obj("no", str(7 - i), "user_today_smoke_num", str(c[1])));
		}
		for (int[] c : Store.planDays(u.plan).values()) {
			missed += Store.reached(u.plan, c) ? 0 : 1;
		}
		return put(ok("成功"), "sum_less_smoke", str(sup), "sum_smoke", str(smoked),
				"user_smoke_target", str(u.plan.type.equals("1") ? u.plan.months : u.plan.target),
				"history_no_standard_days", str(missed), "smokelog_list_lanbai", days);
	}

	/**
	 * Summary of a closed plan. reach_target_rate is a bare number (both history screens add "%");
	 * reach_target_flag "0" = every day met the target and the plan ran its full months.
	 */
	private static JSONObject planSummary(Plan p) {
		int sup = 0, smoked = 0, reached = 0, days = 0;
		for (int[] c : Store.planDays(p).values()) {
			days++;
			sup += c[0];
			smoked += c[1];
			reached += Store.reached(p, c) ? 1 : 0;
		}
		boolean full = p.months == 0 || !p.end.isBefore(p.start.plusMonths(p.months));
		return obj("quit_smoke_plan_id", str(p.id), "smoke_type", p.type, "start_time", p.start.format(Store.DAY),
				"real_end_time", p.end.format(Store.DAY), "exe_time", days + "天", "quit_smoke_months", str(p.months),
				"target_smoke_num", str(p.target), "sum_suppress", str(sup), "sum_smoke", str(smoked),
				"reach_target_days", str(reached), "unreach_target_days", str(days - reached),
				"reach_target_rate", str(reached * 100 / days), "reach_target_flag", reached == days && full ? "0" : "1");
	}

	/** Closed plans, newest first; the list is there even on failure. */
	private JSONObject history(Params p) {
		User u = store.user(p.get("user_id"));
		JSONArray list = new JSONArray();
		for (Plan plan : u == null ? new ArrayList<Plan>() : Store.page(u.history, p.page())) {
			list.add(planSummary(plan));
		}
		return put(u == null ? reply(2, "用户不存在") : ok("成功"), "curr_page", str(p.page()), "quit_smoke_history_list", list);
	}

	/** smoke_type is there even on failure (the screen reads it unchecked). */
	private JSONObject historyDetail(Params p) {
		User u = store.user(p.get("user_id"));
		Integer id = p.num("quit_smoke_plan_id");
		for (Plan plan : u == null || id == null ? new ArrayList<Plan>() : u.history) {
			if (plan.id == id) {
				JSONObject o = ok("成功");
				o.putAll(planSummary(plan));
				return o;
			}
		}
		return put(u == null ? reply(2, "用户不存在") : reply(1, "计划不存在"), "smoke_type", "");
	}

	// ---- community -------------------------------------------------------------------------

	/** Stories newest first; isPraise is this user's like. */
	private JSONObject stories(Params p) {
		User u = store.user(p.get("user_id"));
		List<Story> all = new ArrayList<>(store.stories.values());
		all.sort(Comparator.comparing((Story s) -> s.created).reversed());
		JSONArray list = new JSONArray();
		for (Story s : Store.page(all, p.page())) {
			list.add(obj("id", str(s.id), "title", s.title, "nickName", s.nick, "photoImg", "", "createTime", Store.ago(s.created),
					"readerNum", str(s.readers), "praiseNum", str(s.praise + s.likers.size()), "shareNum", str(s.shares),
					"isPraise", u != null && s.likers.contains(u.id), "imgUrl", imageUrl(s.img)));
		}
		return put(ok("成功"), "stop_story_list", list);
	}

	/** type 2 = like, -2 = take the like back, 3 = shared once more (no user needed). */
	private JSONObject updateStory(Params p) {
		Integer id = p.num("id");
		Story s = id == null ? null : store.stories.get((long) id);
		check(s != null, 1, "故事不存在");
		String type = p.get("type");
		if (type.equals("3")) {
			s.shares++;
			return ok("分享成功");
		}
		check(type.matches("-?2"), 1, "参数错误");
		User u = user(p);
		boolean like = type.equals("2");
		JSONObject o = (like ? s.likers.add(u.id) : s.likers.remove(u.id)) ? ok(like ? "点赞成功" : "已取消点赞")
				: reply(1, like ? "你已经赞过了" : "你还没有赞过");
		return put(o, "praise_flag", s.likers.contains(u.id));
	}

	/** Methods list; img_url is relative (the app puts its server URL in front). */
	private JSONObject methods(Params p) {
		User u = store.user(p.get("user_id"));
		JSONArray list = new JSONArray();
		for (Method m : Store.page(store.methods, p.page())) {
			list.add(obj("id", str(m.id), "title", m.title, "content", m.content, "img_url", m.img.isEmpty() ? "" : "/image/file/" + m.img,
					"create_time", m.created.format(Store.TIME), "terminal_type", "1"));
		}
		return put(ok("成功"), "curr_page", str(p.page()), "nickname", u == null ? "" : u.nick,
				"user_grade", u == null ? "" : Store.grade(u.score), "smoke_not_day", u == null ? "" : str(store.smokeFreeDays(u)),
				"information_list", list);
	}

	private JSONObject pkList(List<User> users, int page, Double lat, Double lon) {
		JSONArray rows = new JSONArray();
		for (User u : Store.page(users, page)) {
			rows.add(obj("nickname", u.nick, "smoke_not_day", str(store.smokeFreeDays(u)), "smoke_not_count", str(store.totals(u)[0]),
					"user_grade", Store.grade(u.score), "img_url", u.photo,
					"distance", lat == null ? null : Store.distanceText(Store.distanceKm(lat, lon, u.lat, u.lon))));
		}
		return put(ok("成功"), "curr_page", str(page), "information_list", rows);
	}

	/** The user and the contacts who use the app, ranked by smoke-free days, then resisted cigarettes. */
	private JSONObject friendPk(Params p) {
		User me = user(p);
		Set<String> tels = new HashSet<>();
		for (String t : p.get("tels").split("\\|")) {
			String d = t.replaceAll("\\D", "");
			tels.add(d.length() == 13 && d.startsWith("86") ? d.substring(2) : d);
		}
		List<User> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u == me || (!u.phone.isEmpty() && tels.contains(u.phone))) {
				list.add(u);
			}
		}
		return pkList(store.ranked(list), p.page(), null, null);
	}

	/** Other users with a known place, nearest first; the caller's place is updated first. */
	private JSONObject nearPk(Params p) {
		User me = user(p);
		Double lat = p.dbl("locationX"), lon = p.dbl("locationY");
		check(lat != null && lon != null, 1, "无法获取你的位置");
		me.locate(lat, lon);
		List<User> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u != me && u.located) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingDouble(u -> Store.distanceKm(lat, lon, u.lat, u.lon)));
		return pkList(list, p.page(), lat, lon);
	}

	private String nick(Long author) {
		return author == null ? Store.OPERATOR : store.users.get(author).nick;
	}

	/** Posts, pinned (banner) ones first, then newest first; the banners also go to information_list_lanbai. */
	private JSONObject posts(Params p) {
		List<Post> all = new ArrayList<>(store.posts.values());
		all.sort(Comparator.comparing((Post x) -> x.status).thenComparing(x -> x.created).thenComparingLong(x -> x.id).reversed());
		JSONArray list = new JSONArray(), banners = new JSONArray();
		Set<Long> people = new HashSet<>();
		for (Post x : all) {
			people.add(x.author == null ? 0L : x.author);
			if (x.status.equals("1")) {
				banners.add(obj("id", str(x.id), "title", x.title, "img_url", imageUrl(x.img), "create_time", x.created.format(Store.TIME),
						"total", str(x.replies.size())));
			}
		}
		for (Post x : Store.page(all, p.page())) {
			list.add(obj("id", str(x.id), "title", x.title, "content", x.content, "nickname", nick(x.author),
					"create_time", x.created.format(Store.TIME), "status", x.status));
		}
		return put(ok("成功"), "totalcount", str(all.size()), "all_people_count", str(people.size()),
				"information_list", list, "information_list_lanbai", banners);
	}

	private JSONObject publish(Params p) {
		User u = user(p);
		String content = p.get("content").isEmpty() ? p.get("title") : p.get("content");
		check(!content.isEmpty(), 1, "内容不能为空");
		Post x = store.addPost(u.id, p.get("title").isEmpty() ? content : p.get("title"), content, LocalDateTime.now());
		return put(ok("发布成功"), "id", str(x.id));
	}

	private Post post(Params p) {
		Integer id = p.num("ridicule_id");
		Post x = id == null ? null : store.posts.get((long) id);
		if (x == null) {
			throw new Fail(put(reply(1, "帖子不存在"), "information_list", new JSONArray()));
		}
		return x;
	}

	/** Replies newest first, with the post's header (author, grade, smoke-free days, text). */
	private JSONObject replies(Params p) {
		Post x = post(p);
		JSONArray list = new JSONArray();
		for (Reply r : Store.page(x.replies, p.page())) {
			User w = store.users.get(r.author);
			list.add(obj("img_url", w.photo, "nickname", w.nick, "content", r.content, "create_time", r.created.format(Store.TIME)));
		}
		User a = x.author == null ? null : store.users.get(x.author);
		return put(ok("成功"), "curr_page", str(p.page()), "nickname", nick(x.author), "photo_img", a == null ? imageUrl(x.img) : a.photo,
				"user_grade", a == null ? "官方" : Store.grade(a.score), "smoke_not_day", a == null ? "0" : str(store.smokeFreeDays(a)),
				"ridicule_time", x.created.format(Store.TIME), "ridicule_content", x.content, "information_list", list);
	}

	private JSONObject addReply(Params p) {
		User u = user(p);
		Post x = post(p);
		check(!p.get("contents").isEmpty(), 1, "回复内容不能为空");
		Reply r = new Reply();
		r.id = store.nextReply++;
		r.author = u.id;
		r.content = p.get("contents");
		r.created = LocalDateTime.now();
		x.replies.add(0, r);
		return ok("回复成功");
	}

	/** Replies that other users wrote to this user's posts, newest first. */
	private JSONObject messages(Params p) {
		record Msg(long post, Reply r) {
		}
		User u = user(p);
		List<Msg> found = new ArrayList<>();
		for (Post x : store.posts.values()) {
			for (Reply r : x.author != null && x.author == u.id ? x.replies : new ArrayList<Reply>()) {
				if (r.author != u.id) {
					found.add(new Msg(x.id, r));
				}
			}
		}
		found.sort(Comparator.comparing((Msg m) -> m.r().created).thenComparingLong(m -> m.r().id).reversed());
		JSONArray list = new JSONArray();
		for (Msg m : Store.page(found, p.page())) {
			User w = store.users.get(m.r().author);
			list.add(obj("id", str(m.r().id), "nickName", w.nick, "createTime", m.r().created.format(Store.TIME), "content", m.r().content,
					"imgUrl", w.photo, "messageType", "1", "ridiculeId", str(m.post())));
		}
		return put(ok("成功"), "curr_page", str(p.page()), "replyList", list);
	}

	// ---- images and version ----------------------------------------------------------------
	// GetImageTokenMsgS2C and GetImageMsgS2C read msg as a String compared with "0".

	private JSONObject imageToken() {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.uploadTokens.add(token);
		return put(reply("0", "成功"), "token", token);
	}

	/** Keeps an upload made with an issued token; key names the file (a new name when none is sent). */
	JSONObject upload(String token, String key, byte[] bytes) {
		if (!store.uploadTokens.contains(token)) {
			return reply(1, "上传凭证无效");
		}
		if (bytes == null || bytes.length == 0) {
			return reply(1, "没有收到图片");
		}
		key = key.isEmpty() ? UUID.randomUUID().toString().replace("-", "") + ".jpg" : key;
		if (!key.matches("[\\w.\\-]{1,100}")) {
			return reply(1, "文件名无效");
		}
		store.images.put(key, bytes);
		return put(ok("上传成功"), "key", key, "hash", Integer.toHexString(Arrays.hashCode(bytes)));
	}

	private JSONObject photoUrl(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null || !store.images.containsKey(p.get("key"))) {
			return reply(u == null ? "2" : "1", u == null ? "用户不存在" : "图片不存在");
		}
		u.photo = imageUrl(p.get("key"));
		u.updated = LocalDateTime.now();
		return put(reply("0", "头像修改成功"), "img_url", u.photo);
	}

	/** UpdateAppS2C declares version_code as a String. */
	private JSONObject version() {
		JSONObject v = store.version;
		return put(ok("发现新版本"), "version_code", v.getString("version_code"), "version_name", v.getString("version_name"),
				"version_describe", v.getString("version_describe"),
				"version_path", server.getUrl() + StandInServer.APK_PATH + v.getString("version_code") + ".apk");
	}
}
