// Stand-in for the app's backend (the WebView and share pages), used by tests and the start command.
package server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import server.StandInServer.Params;
import server.Store.Post;
import server.Store.Story;
import server.Store.User;

/** Plain HTML pages built from the stored data. The caller holds the store's lock. */
final class Pages {

	private final Store store;
	private final Api api;

	Pages(Store store, Api api) {
		this.store = store;
		this.api = api;
	}

	/** Answers a page path, or null when the path is not a page. */
	String page(String path, Params p) {
		switch (path) {
		case "/user/getInspirationalStoryById": return story(p, true);
		case "/user/share_inspirationalStory": return story(p, false);
		case "/user/toAppIndex": return withUser(p, "健康报告", this::report);
		case "/user/smokeRecordOfWeek": return withUser(p, "本周戒烟记录", this::week);
		case "/user/toDiseaseAnalysis": return withUser(p, "疾病分析", u -> disease(u, p.get("disease")));
		case "/user/sharePK": return withUser(p, "戒烟PK", this::sharePk);
		case "/user/shareVitalCapacity": return withUser(p, "肺活量挑战", this::shareVital);
		case "/user/shareIndex": return withUser(p, "我的戒烟成绩", this::shareIndex);
		case "/userCenter/index": return withUser(p, "会员中心", this::member);
		case "/userCenter/getIndexOperation": return indexOperation();
		case "/userCenter/getVitalOperation": return vitalOperation(p);
		default: return null;
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
	}

	private static String row(String name, Object value) {
		return "<tr><th>" + esc(name) + "</th><td>" + esc(String.valueOf(value)) + "</td></tr>\n";
	}

	private String withUser(Params p, String title, Function<User, String> page) {
		User u = store.user(p.get("user_id"));
		return html(title, u == null ? "<p>用户不存在</p>\n" : page.apply(u));
	}

	private String story(Params p, boolean read) {
		Integer id = p.num("id");
		Story s = id == null ? null : store.stories.get((long) id);
		if (s == null) {
			return html("励志故事", "<p>故事不存在</p>\n");
		}
		if (read) {
			s.readers++;
		}
		StringBuilder b = new StringBuilder();
		b.append("<p class=\"author\">").append(esc(s.nick)).append(" · ").append(esc(s.created.format(Store.DAY))).append("</p>\n");
		if (!s.img.isEmpty()) {
			b.append("<img src=\"/image/file/").append(esc(s.img)).append("\" alt=\"\">\n");
		}
		b.append("<p class=\"content\">").append(esc(s.content)).append("</p>\n");
		b.append("<p class=\"counts\">").append(s.readers).append(" 次浏览 · ").append(s.praise + s.likers.size())
				.append(" 喜欢 · ").append(s.shares).append(" 分享</p>\n");
		if (!read) {
			b.append("<p>下载本应用，和我们一起戒烟！</p>\n");
		}
		return html(s.title, b.toString());
	}

	private String report(User u) {
		JSONObject f = api.profile(u, "");
		return "<table>\n" + row("昵称", u.nick) + row("健康指数", f.getString("health_index") + " / 10")
				+ row("打败烟民", f.getIntValue("percent") + "%") + row("简介", f.getString("index_desc"))
				+ row("肺活量", f.getString("lung_capacity") + " ml（" + f.getString("vital_capacity") + " 分，" + f.getString("vital_capacity_desc") + "）")
				+ row("呼吸系统疾病风险", f.getString("respiratory_disease") + "%（" + f.getString("respiratory_disease_desc") + "）")
				+ row("冠心病风险", f.getString("coronary_heart_disease") + "%（" + f.getString("coronary_heart_disease_desc") + "）")
				+ row("肺癌风险", f.getString("rate_of_lung_cancer") + "%") + row("咳痰", f.getString("mucousy") + "%")
				+ row("胸闷气短", f.getString("chest_tightness_weak") + "%") + row("恶心呕吐", f.getString("disgusting_retch") + "%")
				+ row("连续不吸烟", store.smokeFreeDays(u) + " 天") + row("累计忍住", f.getString("reduce_smoke_count") + " 支")
				+ row("戒烟积分", u.score + "（" + Store.grade(u.score) + "）") + "</table>\n";
	}

	private String week(User u) {
		StringBuilder b = new StringBuilder("<table>\n<tr><th>日期</th><th>忍住</th><th>抽烟</th></tr>\n");
		int sup = 0, smoked = 0;
		for (int i = 6; i >= 0; i--) {
			LocalDate d = LocalDate.now().minusDays(i);
			int[] c = store.dayCounts(u, d);
			sup += c[0];
			smoked += c[1];
			b.append("<tr><td>").append(d.format(Store.DAY)).append("</td><td>").append(c[0]).append("</td><td>").append(c[1]).append("</td></tr>\n");
		}
		b.append("<tr><th>合计</th><td>").append(sup).append("</td><td>").append(smoked).append("</td></tr>\n</table>\n");
		String target = u.plan.type.equals("1") ? "戒烟模式，目标" + u.plan.months + "个月" : "控烟模式，每天不超过" + u.plan.target + "支";
		return b + "<p>" + esc(target) + "</p>\n";
	}

	private String disease(User u, String disease) {
		JSONObject f = api.profile(u, "");
		String name;
		switch (disease) {
		case "coronary_heart_disease": name = "冠心病"; break;
		case "rate_of_lung_cancer": name = "肺癌"; break;
		default: disease = "respiratory_disease"; name = "呼吸系统疾病"; break;
		}
		int risk = f.getIntValue(disease);
		return "<table>\n" + row("疾病", name) + row("患病风险", risk + "%") + row("风险等级", Store.risk(risk))
				+ row("烟龄", u.years + " 年") + row("连续不吸烟", store.smokeFreeDays(u) + " 天") + "</table>\n"
				+ "<p>" + (risk >= 30 ? "风险偏高，坚持戒烟每天都会让风险降低一点。" : "风险较低，继续保持不吸烟。") + "</p>\n";
	}

	private String sharePk(User u) {
		List<User> all = store.ranked(new ArrayList<>(store.users.values()));
		int rank = all.indexOf(u) + 1;
		int beaten = all.size() <= 1 ? 100 : (all.size() - rank) * 100 / (all.size() - 1);
		StringBuilder b = new StringBuilder("<p>" + esc(u.nick) + " 在 " + all.size() + " 位戒烟者中排名第 " + rank + "，超过了 " + beaten + "% 的人。</p>\n<ol>\n");
		for (User x : all.subList(0, Math.min(10, all.size()))) {
			b.append("<li>").append(esc(x.nick)).append("：连续不吸烟 ").append(store.smokeFreeDays(x)).append(" 天，忍住 ")
					.append(store.totals(x)[0]).append(" 支</li>\n");
		}
		return b + "</ol>\n";
	}

	private String shareVital(User u) {
		return "<table>\n" + row("昵称", u.nick) + row("肺活量", u.lungMl + " ml") + row("肺活量分数", u.vitalScore)
				+ row("评价", Store.vitalDesc(u.vitalScore)) + "</table>\n<p>你的肺活量打败了" + Store.clamp(u.vitalScore, 1, 99) + "%的用户！</p>\n";
	}

	private String shareIndex(User u) {
		int health = store.healthIndex(u);
		String mode = u.plan.type.equals("1") ? "戒烟" : "控烟";
		int days = (int) (LocalDate.now().toEpochDay() - u.plan.start.toLocalDate().toEpochDay()) + 1;
		return "<table>\n" + row("昵称", u.nick) + row("健康指数", health + " / 10") + row("超过烟民", 100 - Store.beatPercent(health) + "%")
				+ row("累计忍住", store.totals(u)[0] + " 支") + "</table>\n<p>我成功" + mode + days + "天</p>\n";
	}

	private String member(User u) {
		int posts = 0, replies = 0;
		for (Post x : store.posts.values()) {
			posts += x.author != null && x.author == u.id ? 1 : 0;
			for (Store.Reply r : x.replies) {
				replies += r.author == u.id ? 1 : 0;
			}
		}
		int[] t = store.totals(u);
		return "<table>\n" + row("昵称", u.nick) + row("手机号", u.phone) + row("注册时间", u.created.format(Store.TIME))
				+ row("等级", Store.grade(u.score)) + row("戒烟积分", u.score) + row("健康指数", store.healthIndex(u) + " / 10")
				+ row("累计忍住", t[0] + " 支") + row("累计抽烟", t[1] + " 支") + row("历史计划", u.history.size() + " 个")
				+ row("吐槽", posts + " 条") + row("回复", replies + " 条") + "</table>\n";
	}

	private String indexOperation() {
		StringBuilder b = new StringBuilder("<h2>活动</h2>\n<ul>\n");
		for (Post x : store.posts.values()) {
			if (x.status.equals("1")) {
				b.append("<li><b>").append(esc(x.title)).append("</b> ").append(esc(x.content)).append("（")
						.append(x.replies.size()).append(" 条回复）</li>\n");
			}
		}
		b.append("</ul>\n<h2>励志故事</h2>\n<ul>\n");
		for (Story s : store.stories.values()) {
			b.append("<li>").append(esc(s.title)).append("（").append(s.praise + s.likers.size()).append(" 喜欢）</li>\n");
		}
		return html("戒烟", b + "</ul>\n");
	}

	/** The user's lung figures against everybody who took the challenge. */
	private String vitalOperation(Params p) {
		User u = store.user(p.get("user_id"));
		int n = 0, sum = 0, below = 0;
		for (User x : store.users.values()) {
			if (x.lungMl > 0) {
				n++;
				sum += x.vitalScore;
				below += u != null && x.vitalScore < u.vitalScore ? 1 : 0;
			}
		}
		StringBuilder b = new StringBuilder("<table>\n" + row("参加挑战人数", n) + row("平均分数", n == 0 ? 0 : sum / n));
		if (u != null) {
			b.append(row("我的分数", u.vitalScore)).append(row("我的肺活量", u.lungMl + " ml"))
					.append(row("超过", (n == 0 ? 0 : below * 100 / n) + "%"));
		}
		return html("生命特征", b + "</table>\n");
	}
}
