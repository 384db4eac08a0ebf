/*
 * Holds a weekly log reply: sum_less_smoke and sum_smoke as strings, a target, an unmet-day count
 * and a list of LogWeek entries.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.LogWeek;

import java.util.ArrayList;

public class WeekLogS2C {
	
	//  "msg":0,
//	    "msginfo":"",
//		"sum_less_smoke":"",
//		"history_no_standard_days":"",
//		"user_smoke_target":[],
//		"sum_smoke":"",
//		"smokelog_list_lanbai":[]
	
	
	public int msg;
	public String msginfo;
	public String sum_less_smoke;
	//未达标
	public String history_no_standard_days;
	/**
	 * user_smoke_target is a single String, although the sample shows an array.
	 */
	public String user_smoke_target;
	
	public String sum_smoke;
	public ArrayList<LogWeek> smokelog_list_lanbai;
}
