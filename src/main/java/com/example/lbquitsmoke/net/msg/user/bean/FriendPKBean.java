/*
 * One friend entry of PKData.information_list; every value, day counts and percentages included,
 * is kept as a String.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class FriendPKBean {
	public String nickname;
	public String smoke_not_count;// 戒烟天数
	public String distance;// 超越百分比
	public String smoke_not_day;
	public String user_grade;
	public String img_url;
}
