/*
 * Pairs a numbered entry with its recorded daily smoke count, both as strings.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class LogWeek {
	public String user_today_smoke_num;// 记录
	public String no;// 编号
}
