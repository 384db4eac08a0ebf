/*
 * Builds the request body for each server call as a map from form field names to string values and
 * posts it to a fixed path through MklHttpClient.httpPostData, returning whatever that client
 * returns without casting it. Every method is static and keeps no state, so the caller supplies
 * the encryption key and ids on each call. Some paths are shared: plain and third-party login both
 * post to /user/login, and the item endpoint is split by a type query parameter. Only
 * getPositionInfo issues a GET and parses the reply into a typed object.
 */
package com.example.lbquitsmoke.db.data;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.PositionMsgS2C;

import java.util.HashMap;
import java.util.Map;

public class LBDataManager {

	public static Object loginMansger(String encryption_key, String mobile_phone_num, String type, String et_password_num,
			String party_code, String party_channel) {
		// HashMap keeps no insertion order, so the fields may reach the client in any order; each
		// key is put once, so none is overwritten.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("reg_mobile", mobile_phone_num);
		msg.put("type", type);
		msg.put("usrPassword", et_password_num);
		msg.put("party_code", party_code);
		msg.put("party_channel", party_channel);
		msg.put("encryption_key", encryption_key);
		return MklHttpClient.httpPostData("/user/login", msg);
	}

	public static Object updateNickname(String encryption_key, String user_id, String nickname) {

		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		// The user id goes under the key useId here, while most other calls send it as user_id.
		msg.put("useId", user_id);
		msg.put("nickName", nickname);
		return MklHttpClient.httpPostData("/user/userupdate", msg);
	}

	/**
	 * @param encryption_key
	 *            密钥
	 * @param mobile_phone_num
	 *            手机号
	 * @param type
	 * @param et_password_num
	 * @param party_code
	 * @param party_channel
	 * @param identifying_code
	 * @return
	 */
	public static Object loginThirdMansger(String encryption_key, String mobile_phone_num, String type,
			String et_password_num, String party_code, String party_channel,String identifying_code) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("reg_mobile", mobile_phone_num);
		msg.put("type", type);
		msg.put("usrPassword", et_password_num);
		msg.put("party_code", party_code);
		msg.put("party_channel", party_channel);
		msg.put("encryption_key", encryption_key);
		// This is the only field beyond loginMansger's set; both methods post to the same
		// /user/login path.
		msg.put("identifying_code", identifying_code);
		return MklHttpClient.httpPostData("/user/login", msg);
	}

	public static Object updateUserInfo(String encryption_key, String user_id) {

		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		// The body holds just the key and the user id, and the reply is returned as received.
		return MklHttpClient.httpPostData("/user/upDate", msg);
	}

	public static Object getWeekLogObject(String encryption_key, String user_id) {

		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		return MklHttpClient.httpPostData("/user/smokeweek", msg);
	}

	/**
	 * All plan values travel as strings, so the caller formats numbers such as the daily target
	 * and the month count before calling.
	 */
	public static Object updateSmokePlan(String encryption_key, String user_id, String type, String day_smoke_tarrage,
			String quit_smoke_months) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("type", type);
		msg.put("day_smoke_tarrage", day_smoke_tarrage);
		msg.put("quit_smoke_months", quit_smoke_months);
		return MklHttpClient.httpPostData("/user/cgsmoke", msg);
	}

	public static Object sendSmsLBData(String mobile_number, String type, String encryption_key) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("reg_mobile", mobile_number);
		msg.put("type", type);
		msg.put("encryption_key", encryption_key);
		// The SMS type is passed through unchanged together with the phone number.
		return MklHttpClient.httpPostData("/sms/send", msg);
	}

	public static Object IsRegistMember(String encryption_key, String reg_mobile) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("reg_mobile", reg_mobile);
		Object object = MklHttpClient.httpPostData("/user/isRegist", msg);
		// toString throws if the client returns null, so this method never returns null. The same
		// holds for RegistMember and UpdatePasswordMember.
		System.out.println(object.toString());
		return object;
	}

	//用户注册
	public static Object RegistMember(String encryption_key, String reg_mobile, String proving_code, String userPassword,
			String smoke_time, String smoke_day_num, String quit_smoke_months, String smoke_day_num_target,
			String smoke_flag, String party_code, String party_channel, String locationx, String locationy) {
		// All thirteen arguments become fields, and the coordinates are sent under the keys
		// locationX and locationY, with capitals, although the parameters are lower case.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("reg_mobile", reg_mobile);
		msg.put("proving_code", proving_code);
		msg.put("userPassword", userPassword);
		msg.put("smoke_time", smoke_time);
		msg.put("smoke_day_num", smoke_day_num);
		msg.put("quit_smoke_months", quit_smoke_months);
		msg.put("smoke_day_num_target", smoke_day_num_target);
		msg.put("smoke_flag", smoke_flag);
		msg.put("party_code", party_code);
		msg.put("party_channel", party_channel);
		msg.put("locationX", locationx);
		msg.put("locationY", locationy);
		Object response = MklHttpClient.httpPostData("/user/regist", msg);
		// Logs the raw reply to standard output before returning it.
		System.out.println(response.toString());
		return response;
	}

	public static Object UpdatePasswordMember(String encryption_key, String reg_mobile, String identifying_code,
			String newpwd) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("reg_mobile", reg_mobile);
		msg.put("identifying_code", identifying_code);
		msg.put("newpwd", newpwd);
		Object response = MklHttpClient.httpPostData("/user/updatePwd", msg);
		// Logs the reply just as the two registration calls above do.
		System.out.println(response.toString());
		return response;
	}

	public static Object signInEveryDay(String encryption_key, String user_id, String type) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("type", type);
		// The path fixes type=1 in the query while the type argument also goes in the body;
		// smokeMy and suppressSmoke use the same path with type=3 and type=2.
		return MklHttpClient.httpPostData("/user/item?type=1", msg);
	}

	public static Object getUserGrade(String encryption_key, String user_id) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		return MklHttpClient.httpPostData("/user/findUserGrade", msg);
	}

	public static Object smokeMy(String encryption_key, String user_id, String type, String count,
			String app_version_code, String app_type) {
		// Besides the count, the body carries the app version code and app type given by the
		// caller.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("type", type);
		msg.put("count", count);
		msg.put("app_version_code", app_version_code);
		msg.put("app_type", app_type);
		return MklHttpClient.httpPostData("/user/item?type=3", msg);
	}

	public static Object clickPet(String encryption_key, String count) {
		// Sends no user id, only the key and the count.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("count", count);
		return MklHttpClient.httpPostData("/user/clickPet", msg);
	}

	public static Object suppressSmoke(String encryption_key, String user_id, String type, String count,
			String app_version_code, String app_type) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("type", type);
		msg.put("count", count);
		msg.put("app_version_code", app_version_code);
		msg.put("app_type", app_type);
		return MklHttpClient.httpPostData("/user/item?type=2", msg);
	}

	/**
	 * 健康测试接口
	 * 
	 * @param encryption_key
	 * @param user_id
	 * @param smoke_year
	 * @param day_smoke_num
	 * @return
	 */
	public static Object registHealthResponse(String encryption_key, String user_id,
			String smoke_year,
			String day_smoke_num) {
		// Smoking years and cigarettes per day are posted as given, with no checks on their range
		// here.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("smoke_year", smoke_year);
		msg.put("day_smoke_num", day_smoke_num);
		return MklHttpClient.httpPostData("/user/calcScore", msg);
	}

	/**
	 * 挑战能力接口
	 * 
	 * @param encryption_key
	 * @param user_id
	 * @param time_capacity
	 * @param decibel_capacity
	 * @return
	 */
	public static Object challengeCapacity(String encryption_key, String user_id, String time_capacity,
			String decibel_capacity) {
		// The capacity values are strings and are posted without any conversion or range check.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("time_capacity", time_capacity);
		msg.put("decibel_capacity", decibel_capacity);
		return MklHttpClient.httpPostData("/user/capctity", msg);
	}

	/**
	 * @param encryption_key
	 * @param user_id
	 * @param suppress_count
	 * @param smoked_count
	 * @return
	 */
	public static Object fillDataNum(String encryption_key, String user_id, String suppress_count,
			String smoked_count) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("suppress_count", suppress_count);
		msg.put("smoked_count", smoked_count);

		// The only call whose path comes from ServerCommand rather than a literal string.
		return MklHttpClient.httpPostData(ServerCommand.LB_FILL_DATA, msg);
	}

	public static PositionMsgS2C getPositionInfo() {
		// Builds a GET URL with the key from ToolUtils appended as a query parameter, turns the
		// raw reply into text and parses it with fastjson into PositionMsgS2C; a null reply makes
		// toString throw before any parsing.
		PositionMsgS2C memberGradeResponse = JSON.parseObject(MklHttpClient
				.getUrl("/user/work?encryption_key="+ ToolUtils.getEncryptionKey(),""
				).toString(), PositionMsgS2C.class);
		// If parsing yields null, this line throws instead of returning.
		System.out.println(memberGradeResponse.toString());
		return memberGradeResponse;
	}
	
	/**
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @return
	 */
	public static Object getStoryInfo(String encryption_key, String user_id, String curr_page) {
		// Paged in the same way as the story, PK, ridicule and message lists: the caller passes
		// the page number as a string in curr_page.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		return MklHttpClient.httpPostData("/user/info",
				msg);
	}
	
	/**
	 * 励志故事列表
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @return
	 */
	public static Object getStopStoryList(String encryption_key, String user_id, String curr_page) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		return MklHttpClient.httpPostData("/user/getAllInspirationalStorys",	msg);
	}
	/**
	 * 点赞的接口
	 * @param encryption_key
	 * @param user_id 
	 * @param id //点赞对象的id
	 * @param type
	 * @return
	 */
	public static Object getStopStoryZan(String encryption_key, String user_id, String id, String type) {
		// id names the story being liked and type is passed through unchanged, both posted to the
		// story update path.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("id", id);
		msg.put("type", type);
		return MklHttpClient.httpPostData("/user/updateInspirationalStory",	msg);
	}
	
//	朋友相关PK的接口
	/**
	 * 朋友PK
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @param tels
	 * @return
	 */
	public static Object getFriendPKList(String encryption_key, String user_id, String curr_page,String tels) {
		// tels carries the phone numbers as a single string in whatever format the caller built
		// it.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		msg.put("tels", tels);
		return MklHttpClient.httpPostData("/user/friendpk",msg);
	}
	
	/**
	 * 附近PK
	 * @param encryption_key
	 * @param user_id
	 * @param locationX
	 * @param locationY
	 * @param curr_page
	 * @return
	 */
	public static Object getNearPKList(String encryption_key, String user_id, String locationX , String locationY, String curr_page) {
		// The coordinates are sent as strings along with the page for the nearby list.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("locationX", locationX);
		msg.put("locationY", locationY);
		msg.put("curr_page", curr_page);
		return MklHttpClient.httpPostData("/user/nearfriendpk",	msg);
	}
	
//	吐槽相关接口
	/**
	 * 吐槽页面内容的接口 
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @return
	 */
	public static Object getShitList(String encryption_key, String user_id, String curr_page) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		return MklHttpClient.httpPostData("/user/ridiculelist",	msg);
	}
	
	/**
	 * 发布吐槽接口
	 * @param encryption_key
	 * @param user_id
	 * @param title
	 * @param content
	 * @return
	 */
	public static Object getPublishShit(String encryption_key, String user_id,String title,String content) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("title", title);
		msg.put("content", content);
		Object object = MklHttpClient.httpPostData("/user/ridicule",	msg);
		// println(Object) prints "null" instead of throwing when the client returns null, unlike
		// the toString logging in the registration calls.
		System.out.println(object);
		return object;
	}
	
	/**
	 * 吐槽回复内容接口
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @param ridicule_id
	 * @return
	 */
	public static Object getShitReplayList(String encryption_key, String user_id, String curr_page, String ridicule_id) {
		// Fetches one page of replies for the ridicule entry given by ridicule_id.
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		msg.put("ridicule_id", ridicule_id);
		return MklHttpClient.httpPostData("/user/replyRidiculeList",	msg);
	}
	/**
	 * 发回复
	 * @param encryption_key
	 * @param user_id 回复人的id
	 * @param ridicule_id 吐槽具体item的id
	 * @param contents //回复内容
	 * @return
	 */
	public static Object replayPublishShit(String encryption_key, String user_id, String ridicule_id,String contents) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("ridicule_id", ridicule_id);
		// The reply text is sent under the key contents.
		msg.put("contents", contents);
		return MklHttpClient.httpPostData("/user/replyRidicule",	msg);
	}
///////////////////	留言板部分的接口
	/**
	 * 留言板接口
	 * @param encryption_key
	 * @param user_id
	 * @param curr_page
	 * @return
	 */
	public static Object getMessageList(String encryption_key, String user_id, String curr_page) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		// Posts under /userCenter rather than under /user as most calls here do.
		return MklHttpClient.httpPostData("/userCenter/message",	msg);
	}

//	历史计划
	public static Object getHistoryPlanList(String encryption_key, String user_id, String curr_page) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		msg.put("curr_page", curr_page);
		// Lists the history of quit-smoking plans one page at a time.
		return MklHttpClient.httpPostData("/user/findQuitSmokePlanHistory",	msg);
	}
	
	public static Object getHistoryPlanDetail(String encryption_key, String user_id, String quit_smoke_plan_id) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("encryption_key", encryption_key);
		msg.put("user_id", user_id);
		// Selects one plan by quit_smoke_plan_id rather than by page.
		msg.put("quit_smoke_plan_id", quit_smoke_plan_id);
		return MklHttpClient.httpPostData("/user/getDetailQuitSmokePlanHistory",	msg);
	}
	
	
}
