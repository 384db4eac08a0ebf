// Stand-in for the app's backend (the JSON endpoints), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
 * One method per JSON path. Each reply carries an int msg (0 = success) and a string msginfo, and is
 * computed from the store and the request. The caller holds the store's lock.
 */
final class Api {

	private static final String[] PET = { "主人你好呀！今天也要加油哦～", "再坚持一下，烟瘾几分钟就过去啦！", "主人真棒，我最喜欢不抽烟的你！",
			"深呼吸，喝杯水，我陪着你～", "每忍住一支，肺就轻松一点哦！" };
	private static final String[] WORK = { "IT/互联网", "金融", "教育", "医疗", "制造业", "服务业", "公务员", "学生", "其他" };

	private final Store store;
	private final StandInServer server;
	private final Random random = new Random();

	Api(Store store, StandInServer server) {
		this.store = store;
		this.server = server;
	}

	/** Answers a JSON path, or null when the path is not one of these. */
	JSONObject call(String path, Params p) {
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
		case "/user/work": return work();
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
		case "/user/findUserGrade": return userGrade(p);
		case "/image/getQiniuToken": return imageToken();
		case "/image/updatePhotoImageUrl": return photoUrl(p);
		case "/app/version": return version();
		default: return null;
		}
	}

	static JSONObject reply(int msg, String info) {
		JSONObject o = new JSONObject(true);
		o.put("msg", msg);
		o.put("msginfo", info);
		return o;
	}

	static JSONObject ok(String info) {
		return reply(0, info);
	}

	private static JSONObject noUser() {
		return reply(2, "用户不存在");
	}

	private static JSONObject badParams() {
		return reply(1, "参数错误");
	}

	// ---- account ---------------------------------------------------------------------------

	/** The profile shared by login, regist and upDate; today's counts are the running plan's. */
	JSONObject profile(User u, String info) {
		JSONObject o = ok(info);
		int[] today = store.today(u);
		int health = store.healthIndex(u);
		int resp = store.risk(u, 3, 5), heart = store.risk(u, 2, 4);
		o.put("user_id", Store.encodeId(u.id));
		o.put("reg_mobile", u.phone);
		o.put("nick_name", u.nick);
		o.put("photo_img", u.photo);
		o.put("sex", u.sex);
		o.put("birth_date", u.birth);
		o.put("profession", u.profession);
		o.put("smoke_type", u.plan.type);
		o.put("smoke_num", String.valueOf(today[1]));
		o.put("smoke_today_num", String.valueOf(today[1]));
		o.put("smoke_time", String.valueOf(u.years));
		o.put("vital_capacity", String.valueOf(u.vitalScore));
		o.put("vital_capacity_max", "100");
		o.put("vital_capacity_desc", Store.vitalDesc(u.vitalScore));
		o.put("lung_capacity", String.valueOf(u.lungMl));
		o.put("rate_of_lung_cancer", String.valueOf(store.risk(u, 2, 3)));
		o.put("mucousy", String.valueOf(store.risk(u, 2, 6)));
		o.put("chest_tightness_weak", String.valueOf(store.risk(u, 1, 6)));
		o.put("disgusting_retch", String.valueOf(store.risk(u, 1, 3)));
		o.put("respiratory_disease", String.valueOf(resp));
		o.put("respiratory_disease_desc", Store.risk(resp));
		o.put("coronary_heart_disease", String.valueOf(heart));
		o.put("coronary_heart_disease_desc", Store.risk(heart));
		o.put("health_index", String.valueOf(health));
		o.put("health_index_max", "10");
		o.put("index_desc", health >= 8 ? "身体状态不错，继续保持！" : health >= 5 ? "健康状况一般，坚持戒烟会更好。" : "健康告急，快戒烟吧！");
		o.put("percent", Store.beatPercent(health));
		o.put("quit_smoke_score", String.valueOf(u.score));
		o.put("grade", Store.grade(u.score));
		o.put("reduce_smoke_count", String.valueOf(store.totals(u)[0]));
		o.put("hope_smoke_day_num", String.valueOf(u.plan.target));
		o.put("smoke_plan_start_time", u.plan.start.format(Store.TIME));
		o.put("plan_end_time", Store.planEnd(u.plan));
		o.put("create_time", u.created.format(Store.TIME));
		o.put("update_time", u.updated.format(Store.TIME));
		o.put("last_login_time", u.lastLogin.format(Store.TIME));
		o.put("suppression_smoke", today[0]);
		return o;
	}

	/** Profile figures whose change makes the app reload the profile (node = true). */
	private String figures(User u) {
		return store.healthIndex(u) + "|" + Store.grade(u.score) + "|" + store.risk(u, 3, 5) + "|" + store.risk(u, 2, 4);
	}

	private JSONObject login(Params p) {
		String phone = p.get("reg_mobile"), channel = p.get("party_channel"), code = p.get("party_code");
		User u;
		switch (p.get("type")) {
		case "1":
			u = store.byPhone(phone);
			if (u == null) {
				return noUser();
			}
			if (!u.password.equalsIgnoreCase(p.get("usrPassword"))) {
				return reply(1, "密码错误");
			}
			break;
		case "2":
			u = Store.validChannel(channel, code) ? store.byParty(channel, code) : null;
			if (u == null) {
				return noUser();
			}
			break;
		case "3":
			String sms = store.smsCodes.get(phone + "|3");
			if (sms == null || !sms.equals(p.get("identifying_code"))) {
				return reply(3, "验证码错误");
			}
			u = store.byPhone(phone);
			if (u == null) {
				return noUser();
			}
			if (!Store.validChannel(channel, code)) {
				return reply(1, "第三方账号信息有误");
			}
			store.smsCodes.remove(phone + "|3");
			store.partyLinks.put(channel + "|" + code, u.id);
			break;
		default:
			return badParams();
		}
		u.lastLogin = LocalDateTime.now();
		return profile(u, "登录成功");
	}

	private JSONObject regist(Params p) {
		String phone = p.get("reg_mobile"), channel = p.get("party_channel"), code = p.get("party_code");
		boolean party = Store.validChannel(channel, code);
		if (phone.isEmpty() && !party) {
			return reply(1, "请输入手机号");
		}
		if (!phone.isEmpty()) {
			if (store.byPhone(phone) != null) {
				return reply(1, "该手机号已注册");
			}
			// The app checks the code itself; the server checks it again when it issued one.
			String sms = store.smsCodes.get(phone + "|1");
			if (sms != null && !sms.equals(p.get("proving_code"))) {
				return reply(3, "验证码错误");
			}
			if (p.get("userPassword").isEmpty()) {
				return reply(1, "请输入密码");
			}
		}
		if (party && store.byParty(channel, code) != null) {
			return reply(1, "该账号已注册");
		}
		Integer years = p.num("smoke_time"), bucket = p.num("smoke_day_num"), target = p.num("smoke_day_num_target"),
				months = p.num("quit_smoke_months");
		String flag = p.get("smoke_flag");
		if (years == null || bucket == null || target == null || months == null || target < 0 || months < 0
				|| !(flag.equals("1") || flag.equals("2"))) {
			return badParams();
		}
		LocalDateTime now = LocalDateTime.now();
		User u = store.addUser(phone, p.get("userPassword"), Store.clamp(years, 0, 15), Store.clamp(bucket, 1, 9), now);
		store.smsCodes.remove(phone + "|1");
		if (party) {
			store.partyLinks.put(channel + "|" + code, u.id);
		}
		setLocation(u, p.dbl("locationX"), p.dbl("locationY"));
		store.startPlan(u, flag, target, months, now);
		return profile(u, "注册成功");
	}

	private static void setLocation(User u, Double lat, Double lon) {
		if (lat != null && lon != null && (lat != 0 || lon != 0)) {
			u.lat = lat;
			u.lon = lon;
			u.located = true;
		}
	}

	private JSONObject sms(Params p) {
		String phone = p.get("reg_mobile"), type = p.get("type");
		if (!phone.matches("\\d{11}")) {
			return reply(1, "手机号格式不正确");
		}
		if (!(type.equals("1") || type.equals("2") || type.equals("3"))) {
			return badParams();
		}
		if (type.equals("1") && store.byPhone(phone) != null) {
			return reply(1, "该手机号已注册");
		}
		if (type.equals("2") && store.byPhone(phone) == null) {
			return reply(2, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(phone + "|" + type, code);
		JSONObject o = ok("验证码已发送");
		o.put("identifying_code", code);
		return o;
	}

	/** flag 0 = registered, 1 = not: the app (ThirdRegistActivity) tests flag == 0 for registered. */
	private JSONObject isRegist(Params p) {
		boolean known = store.byPhone(p.get("reg_mobile")) != null;
		JSONObject o = ok(known ? "该手机号已注册" : "该手机号未注册");
		o.put("flag", known ? 0 : 1);
		return o;
	}

	private JSONObject updatePwd(Params p) {
		String phone = p.get("reg_mobile");
		User u = store.byPhone(phone);
		if (u == null) {
			return noUser();
		}
		String sms = store.smsCodes.get(phone + "|2");
		if (sms == null || !sms.equals(p.get("identifying_code"))) {
			return reply(3, "验证码错误");
		}
		if (p.get("newpwd").isEmpty()) {
			return reply(1, "请输入新密码");
		}
		store.smsCodes.remove(phone + "|2");
		u.password = p.get("newpwd");
		u.updated = LocalDateTime.now();
		return ok("密码修改成功");
	}

	private JSONObject nickname(Params p) {
		User u = store.user(p.get("useId"));
		if (u == null) {
			return noUser();
		}
		String nick = p.get("nickName");
		if (nick.isEmpty() || nick.length() > 20) {
			return reply(1, "昵称长度应为1-20个字");
		}
		u.nick = nick;
		u.updated = LocalDateTime.now();
		return ok("昵称修改成功");
	}

	/** Unknown ids get msg 2 but keep the id they sent (FillDataActivity saves the reply unchecked). */
	private JSONObject upDate(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			JSONObject o = noUser();
			o.put("user_id", p.get("user_id"));
			return o;
		}
		return profile(u, "成功");
	}

	// ---- home ------------------------------------------------------------------------------

	/**
	 * type 1 signs in, 2 = resisted one, 3 = smoked one (LBDataManager's meaning). msg 5 asks the app
	 * to open the change-plan dialog: on a resist when the running plan's months are over (the plan is
	 * done, so the user should pick the next one), and on every smoke in quit ("hell") mode, where a
	 * cigarette ends the plan; that cigarette is still counted.
	 */
	private JSONObject item(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		Integer count = p.get("count").isEmpty() ? Integer.valueOf(1) : p.num("count");
		if (count == null || count < 1) {
			return badParams();
		}
		LocalDateTime now = LocalDateTime.now();
		String type = p.get("type");
		if (type.equals("1")) {
			if (Store.planDone(u.plan, now)) {
				return reply(5, "本次戒烟计划已完成，请修改戒烟计划");
			}
			if (!u.signIns.add(now.toLocalDate())) {
				return reply(1, "今天已经签到过了");
			}
			return ok("签到成功");
		}
		if (!type.equals("2") && !type.equals("3")) {
			return badParams();
		}
		if (type.equals("2") && Store.planDone(u.plan, now)) {
			return reply(5, "恭喜你完成了本次戒烟计划，快去制定新的计划吧！");
		}
		String before = figures(u);
		int[] c = u.plan.day(now.toLocalDate());
		JSONObject o;
		if (type.equals("2")) {
			c[0] += count;
			u.score += 10 * count;
			o = ok("成功压制" + count + "次");
			o.put("descript_one", "成功压制" + count + "次");
			o.put("descript_two", String.valueOf(c[0]));
			o.put("descript_four", "成功压制" + count + "次，加" + 10 * count + "分，今日累计" + c[0] + "次喽！");
		} else {
			c[1] += count;
			u.score = Math.max(0, u.score - 5 * count);
			boolean hell = u.plan.type.equals("1");
			o = hell ? reply(5, "地狱戒烟模式下，抽烟就代表放弃") : ok("抽了" + count + "次");
			o.put("descript_one", "抽了" + count + "次");
			o.put("descript_two", String.valueOf(c[1]));
			o.put("descript_four", "抽了" + count + "次，减" + 5 * count + "分奥！，今日已抽" + c[1] + "次。"
					+ (!hell && c[1] > u.plan.target ? "好伤心哦，主人今日抽烟超目标了！" : ""));
		}
		u.updated = now;
		o.put("node", !before.equals(figures(u)));
		return o;
	}

	/** No user id is sent: the text depends on the tap count only; -1 is the 20:00 fill-in reminder. */
	private JSONObject clickPet(Params p) {
		Integer count = p.num("count");
		if (count == null || count == 0 || count < -1) {
			return badParams();
		}
		if (count == -1) {
			return ok("主人，今天的戒烟数据还没填写哦，点我补填今日数据吧！");
		}
		if (count > 20) {
			return ok("今天已经戳了我" + count + "次啦，主人别戳了，快去忍住一支吧！");
		}
		return ok(PET[(count - 1) % PET.length]);
	}

	/** Adds offline or back-filled counts to today's record of the running plan. */
	private JSONObject supplement(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		Integer sup = p.get("suppress_count").isEmpty() ? Integer.valueOf(0) : p.num("suppress_count");
		Integer smoked = p.get("smoked_count").isEmpty() ? Integer.valueOf(0) : p.num("smoked_count");
		if (sup == null || smoked == null || sup < 0 || smoked < 0) {
			return badParams();
		}
		int[] c = u.plan.day(LocalDate.now());
		c[0] += sup;
		c[1] += smoked;
		u.score = Math.max(0, u.score + 10 * sup - 5 * smoked);
		u.updated = LocalDateTime.now();
		return ok("补签成功，今日压制" + c[0] + "次，抽烟" + c[1] + "次");
	}

	private JSONObject calcScore(Params p) {
		Integer years = p.num("smoke_year"), bucket = p.num("day_smoke_num");
		if (years == null || bucket == null || years < 0 || bucket < 1) {
			return badParams();
		}
		int score = Store.healthScore(years, bucket);
		User u = store.user(p.get("user_id"));
		if (u != null) {
			u.years = Store.clamp(years, 0, 15);
			u.bucket = Store.clamp(bucket, 1, 9);
			u.baseScore = score;
			u.updated = LocalDateTime.now();
		}
		JSONObject o = ok("测试完成");
		o.put("score", String.valueOf(score));
		o.put("healthIndexPercent", "你的健康指数打败了" + Store.beatPercent(score) + "%的烟民");
		return o;
	}

	/**
	 * Blow time (ms) and mean loudness (dB) give the volume: seconds x dB x 12 ml, at most 6000 ml;
	 * the score is ml / 60 (0-100). The figures come back even for an unknown user (msg 2), since the
	 * app shows the result whatever msg says.
	 */
	private JSONObject capacity(Params p) {
		Integer ms = p.num("time_capacity");
		Double db = p.dbl("decibel_capacity");
		if (ms == null || db == null || ms < 0) {
			return badParams();
		}
		int ml = Store.clamp((int) Math.round(ms / 1000.0 * Math.max(0, Math.min(db, 120)) * 12), 0, 6000);
		int score = Store.clamp((int) Math.round(ml / 60.0), 0, 100);
		User u = store.user(p.get("user_id"));
		JSONObject o = u == null ? noUser() : ok("挑战成功");
		if (u != null) {
			u.vitalScore = score;
			u.lungMl = ml;
			u.updated = LocalDateTime.now();
		}
		o.put("vital_score", String.valueOf(score));
		o.put("vital_capacity", String.valueOf(ml));
		o.put("discription", "你的肺活量打败了" + Store.clamp(score, 1, 99) + "%的用户！");
		return o;
	}

	private JSONObject work() {
		JSONObject o = ok("成功");
		o.put("title", WORK);
		return o;
	}

	// ---- plans -----------------------------------------------------------------------------

	private JSONObject changePlan(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		String type = p.get("type");
		Integer target = p.num("day_smoke_tarrage"), months = p.num("quit_smoke_months");
		if (!(type.equals("1") || type.equals("2")) || target == null || months == null || target < 0 || months < 0) {
			return badParams();
		}
		Plan plan = store.startPlan(u, type, target, months, LocalDateTime.now());
		u.updated = plan.start;
		JSONObject o = ok("戒烟计划修改成功");
		o.put("smoke_type", type);
		o.put("smoke_plan_start_time", plan.start.format(Store.TIME));
		o.put("plan_end_time", Store.planEnd(plan));
		o.put("discription", type.equals("1") ? "戒烟模式：" + months + "个月不吸烟" : "控烟模式：每天不超过" + target + "支");
		o.put("vital_score", String.valueOf(u.vitalScore));
		return o;
	}

	/** Last 7 days (all plans), oldest first; the target and the missed days are the running plan's. */
	private JSONObject week(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		int sup = 0, smoked = 0, missed = 0;
		JSONArray days = new JSONArray();
		for (int i = 6; i >= 0; i--) {
			int[] c = store.dayCounts(u, LocalDate.now().minusDays(i));
			sup += c[0];
			smoked += c[1];
			JSONObject d = new JSONObject(true);
			d.put("no", String.valueOf(7 - i));
			d.put("user_today_smoke_num", String.valueOf(c[1]));
			days.add(d);
		}
		for (int[] c : Store.planDays(u.plan).values()) {
			missed += Store.reached(u.plan, c) ? 0 : 1;
		}
		JSONObject o = ok("成功");
		o.put("sum_less_smoke", String.valueOf(sup));
		o.put("sum_smoke", String.valueOf(smoked));
		o.put("user_smoke_target", String.valueOf(u.plan.type.equals("1") ? u.plan.months : u.plan.target));
		o.put("history_no_standard_days", String.valueOf(missed));
		o.put("smokelog_list_lanbai", days);
		return o;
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
		JSONObject o = new JSONObject(true);
		o.put("quit_smoke_plan_id", String.valueOf(p.id));
		o.put("smoke_type", p.type);
		o.put("start_time", p.start.format(Store.DAY));
		o.put("real_end_time", p.end.format(Store.DAY));
		o.put("exe_time", days + "天");
		o.put("quit_smoke_months", String.valueOf(p.months));
		o.put("target_smoke_num", String.valueOf(p.target));
		o.put("sum_suppress", String.valueOf(sup));
		o.put("sum_smoke", String.valueOf(smoked));
		o.put("reach_target_days", String.valueOf(reached));
		o.put("unreach_target_days", String.valueOf(days - reached));
		o.put("reach_target_rate", String.valueOf(reached * 100 / days));
		o.put("reach_target_flag", reached == days && full ? "0" : "1");
		return o;
	}

	private JSONObject history(Params p) {
		User u = store.user(p.get("user_id"));
		JSONObject o = u == null ? noUser() : ok("成功");
		JSONArray list = new JSONArray();
		if (u != null) {
			for (Plan plan : Store.page(u.history, p.page())) {
				list.add(planSummary(plan));
			}
		}
		o.put("curr_page", String.valueOf(p.page()));
		o.put("quit_smoke_history_list", list);
		return o;
	}

	private JSONObject historyDetail(Params p) {
		User u = store.user(p.get("user_id"));
		Integer id = p.num("quit_smoke_plan_id");
		if (u != null && id != null) {
			for (Plan plan : u.history) {
				if (plan.id == id) {
					JSONObject o = ok("成功");
					o.putAll(planSummary(plan));
					return o;
				}
			}
		}
		JSONObject o = u == null ? noUser() : reply(1, "计划不存在");
		o.put("smoke_type", "");
		return o;
	}

	// ---- community -------------------------------------------------------------------------

	private String imageUrl(String key) {
		return key.isEmpty() ? "" : server.getUrl() + "/image/file/" + key;
	}

	private JSONObject stories(Params p) {
		User u = store.user(p.get("user_id"));
		List<Story> all = new ArrayList<>(store.stories.values());
		all.sort(Comparator.comparing((Story s) -> s.created).reversed());
		JSONArray list = new JSONArray();
		for (Story s : Store.page(all, p.page())) {
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(s.id));
			o.put("title", s.title);
			o.put("nickName", s.nick);
			o.put("photoImg", "");
			o.put("createTime", Store.ago(s.created));
			o.put("readerNum", String.valueOf(s.readers));
			o.put("praiseNum", String.valueOf(s.praise + s.likers.size()));
			o.put("shareNum", String.valueOf(s.shares));
			o.put("isPraise", u != null && s.likers.contains(u.id));
			o.put("imgUrl", imageUrl(s.img));
			list.add(o);
		}
		JSONObject o = ok("成功");
		o.put("stop_story_list", list);
		return o;
	}

	/** type 2 = like, -2 = take the like back, 3 = shared once more (no user needed). */
	private JSONObject updateStory(Params p) {
		Integer id = p.num("id");
		Story s = id == null ? null : store.stories.get((long) id);
		if (s == null) {
			return reply(1, "故事不存在");
		}
		String type = p.get("type");
		if (type.equals("3")) {
			s.shares++;
			return ok("分享成功");
		}
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		JSONObject o;
		if (type.equals("2")) {
			o = s.likers.add(u.id) ? ok("点赞成功") : reply(1, "你已经赞过了");
		} else if (type.equals("-2")) {
			o = s.likers.remove(u.id) ? ok("已取消点赞") : reply(1, "你还没有赞过");
		} else {
			return badParams();
		}
		o.put("praise_flag", s.likers.contains(u.id));
		return o;
	}

	/** Methods list; img_url is relative (the app puts its server URL in front). */
	private JSONObject methods(Params p) {
		User u = store.user(p.get("user_id"));
		JSONArray list = new JSONArray();
		for (Method m : Store.page(store.methods, p.page())) {
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(m.id));
			o.put("title", m.title);
			o.put("content", m.content);
			o.put("img_url", m.img.isEmpty() ? "" : "/image/file/" + m.img);
			o.put("create_time", m.created.format(Store.TIME));
			o.put("terminal_type", "1");
			list.add(o);
		}
		JSONObject o = ok("成功");
		o.put("curr_page", String.valueOf(p.page()));
		o.put("nickname", u == null ? "" : u.nick);
		o.put("user_grade", u == null ? "" : Store.grade(u.score));
		o.put("smoke_not_day", u == null ? "" : String.valueOf(store.smokeFreeDays(u)));
		o.put("information_list", list);
		return o;
	}

	private JSONObject pkRow(User u, String distance) {
		JSONObject o = new JSONObject(true);
		o.put("nickname", u.nick);
		o.put("smoke_not_day", String.valueOf(store.smokeFreeDays(u)));
		o.put("smoke_not_count", String.valueOf(store.totals(u)[0]));
		o.put("user_grade", Store.grade(u.score));
		o.put("img_url", u.photo);
		o.put("distance", distance);
		return o;
	}

	private static String digits(String tel) {
		String d = tel.replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	/** The user and the contacts who use the app, ranked by smoke-free days, then resisted cigarettes. */
	private JSONObject friendPk(Params p) {
		User me = store.user(p.get("user_id"));
		if (me == null) {
			return noUser();
		}
		Set<String> tels = new HashSet<>();
		for (String t : p.get("tels").split("\\|")) {
			tels.add(digits(t));
		}
		List<User> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u == me || (!u.phone.isEmpty() && tels.contains(u.phone))) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingInt((User u) -> store.smokeFreeDays(u)).thenComparingInt(u -> store.totals(u)[0]).reversed());
		JSONArray rows = new JSONArray();
		for (User u : Store.page(list, p.page())) {
			rows.add(pkRow(u, null));
		}
		JSONObject o = ok("成功");
		o.put("curr_page", String.valueOf(p.page()));
		o.put("information_list", rows);
		return o;
	}

	/** Other users with a known place, nearest first; the caller's place is updated first. */
	private JSONObject nearPk(Params p) {
		User me = store.user(p.get("user_id"));
		if (me == null) {
			return noUser();
		}
		Double lat = p.dbl("locationX"), lon = p.dbl("locationY");
		if (lat == null || lon == null) {
			return reply(1, "无法获取你的位置");
		}
		setLocation(me, lat, lon);
		List<User> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u != me && u.located) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingDouble(u -> Store.distanceKm(lat, lon, u.lat, u.lon)));
		JSONArray rows = new JSONArray();
		for (User u : Store.page(list, p.page())) {
			rows.add(pkRow(u, Store.distanceText(Store.distanceKm(lat, lon, u.lat, u.lon))));
		}
		JSONObject o = ok("成功");
		o.put("curr_page", String.valueOf(p.page()));
		o.put("information_list", rows);
		return o;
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
				JSONObject b = new JSONObject(true);
				b.put("id", x.id);
				b.put("title", x.title);
				b.put("img_url", imageUrl(x.img));
				b.put("create_time", x.created.format(Store.TIME));
				b.put("total", x.replies.size());
				banners.add(b);
			}
		}
		for (Post x : Store.page(all, p.page())) {
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(x.id));
			o.put("title", x.title);
			o.put("content", x.content);
			o.put("nickname", nick(x.author));
			o.put("create_time", x.created.format(Store.TIME));
			o.put("status", x.status);
			list.add(o);
		}
		JSONObject o = ok("成功");
		o.put("totalcount", String.valueOf(all.size()));
		o.put("all_people_count", String.valueOf(people.size()));
		o.put("information_list", list);
		o.put("information_list_lanbai", banners);
		return o;
	}

	private JSONObject publish(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		String content = p.get("content").isEmpty() ? p.get("title") : p.get("content");
		if (content.isEmpty()) {
			return reply(1, "内容不能为空");
		}
		Post x = store.addPost(u.id, p.get("title").isEmpty() ? content : p.get("title"), content, LocalDateTime.now());
		JSONObject o = ok("发布成功");
		o.put("id", String.valueOf(x.id));
		return o;
	}

	/** Replies oldest first, with the post's header (author, grade, smoke-free days, text). */
	private JSONObject replies(Params p) {
		Integer id = p.num("ridicule_id");
		Post x = id == null ? null : store.posts.get((long) id);
		JSONArray list = new JSONArray();
		if (x == null) {
			JSONObject o = reply(1, "帖子不存在");
			o.put("information_list", list);
			return o;
		}
		for (Reply r : Store.page(x.replies, p.page())) {
			User w = store.users.get(r.author);
			JSONObject o = new JSONObject(true);
			o.put("img_url", w.photo);
			o.put("nickname", w.nick);
			o.put("content", r.content);
			o.put("create_time", r.created.format(Store.TIME));
			list.add(o);
		}
		User a = x.author == null ? null : store.users.get(x.author);
		JSONObject o = ok("成功");
		o.put("curr_page", String.valueOf(p.page()));
		o.put("nickname", nick(x.author));
		o.put("photo_img", a == null ? imageUrl(x.img) : a.photo);
		o.put("user_grade", a == null ? "官方" : Store.grade(a.score));
		o.put("smoke_not_day", a == null ? "0" : String.valueOf(store.smokeFreeDays(a)));
		o.put("ridicule_time", x.created.format(Store.TIME));
		o.put("ridicule_content", x.content);
		o.put("information_list", list);
		return o;
	}

	private JSONObject addReply(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		Integer id = p.num("ridicule_id");
		Post x = id == null ? null : store.posts.get((long) id);
		if (x == null) {
			return reply(1, "帖子不存在");
		}
		if (p.get("contents").isEmpty()) {
			return reply(1, "回复内容不能为空");
		}
		Reply r = new Reply();
		r.id = store.nextReply++;
		r.author = u.id;
		r.content = p.get("contents");
		r.created = LocalDateTime.now();
		x.replies.add(r);
		return ok("回复成功");
	}

	/** Replies that other users wrote to this user's posts, newest first. */
	private JSONObject messages(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		List<Object[]> found = new ArrayList<>();
		for (Post x : store.posts.values()) {
			if (x.author != null && x.author == u.id) {
				for (Reply r : x.replies) {
					if (r.author != u.id) {
						found.add(new Object[] { x, r });
					}
				}
			}
		}
		found.sort(Comparator.comparing((Object[] f) -> ((Reply) f[1]).created).thenComparingLong(f -> ((Reply) f[1]).id).reversed());
		JSONArray list = new JSONArray();
		for (Object[] f : Store.page(found, p.page())) {
			Reply r = (Reply) f[1];
			User w = store.users.get(r.author);
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(r.id));
			o.put("nickName", w.nick);
			o.put("createTime", r.created.format(Store.TIME));
			o.put("content", r.content);
			o.put("imgUrl", w.photo);
			o.put("messageType", "1");
			o.put("ridiculeId", String.valueOf(((Post) f[0]).id));
			list.add(o);
		}
		JSONObject o = ok("成功");
		o.put("curr_page", String.valueOf(p.page()));
		o.put("replyList", list);
		return o;
	}

	private JSONObject userGrade(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return noUser();
		}
		JSONObject o = ok("成功");
		o.put("grade_name", Store.grade(u.score));
		o.put("quit_smoke_score", String.valueOf(u.score));
		return o;
	}

	// ---- images and version ----------------------------------------------------------------

	/** GetImageTokenMsgS2C/GetImageMsgS2C read msg as a String compared with "0". */
	private static JSONObject textReply(String msg, String info) {
		JSONObject o = new JSONObject(true);
		o.put("msg", msg);
		o.put("msginfo", info);
		return o;
	}

	private JSONObject imageToken() {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.uploadTokens.add(token);
		JSONObject o = textReply("0", "成功");
		o.put("token", token);
		return o;
	}

	/** Keeps an upload made with an issued token; key names the file (a new one when none is sent). */
	JSONObject upload(String token, String key, byte[] bytes) {
		if (!store.uploadTokens.contains(token)) {
			return reply(1, "上传凭证无效");
		}
		if (bytes == null || bytes.length == 0) {
			return reply(1, "没有收到图片");
		}
		if (key.isEmpty()) {
			key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		}
		if (!key.matches("[\\w.\\-]{1,100}")) {
			return reply(1, "文件名无效");
		}
		store.images.put(key, bytes);
		JSONObject o = ok("上传成功");
		o.put("key", key);
		o.put("hash", Integer.toHexString(java.util.Arrays.hashCode(bytes)));
		return o;
	}

	private JSONObject photoUrl(Params p) {
		User u = store.user(p.get("user_id"));
		if (u == null) {
			return textReply("2", "用户不存在");
		}
		String key = p.get("key");
		if (!store.images.containsKey(key)) {
			return textReply("1", "图片不存在");
		}
		u.photo = imageUrl(key);
		u.updated = LocalDateTime.now();
		JSONObject o = textReply("0", "头像修改成功");
		o.put("img_url", u.photo);
		return o;
	}

	/** UpdateAppS2C declares version_code as a String. */
	private JSONObject version() {
		Map<String, Object> v = store.version;
		JSONObject o = ok("成功");
		o.put("version_code", String.valueOf(v.get("version_code")));
		o.put("version_name", String.valueOf(v.get("version_name")));
		o.put("version_describe", String.valueOf(v.get("version_describe")));
		o.put("version_path", server.getUrl() + StandInServer.APK_PATH + v.get("version_code") + ".apk");
		return o;
	}
}
