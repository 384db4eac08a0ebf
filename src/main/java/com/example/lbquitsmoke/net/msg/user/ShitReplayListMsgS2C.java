/*
 * Holds a reply with one item's author details (nickname, photo_img, user_grade, smoke_not_day),
 * its ridicule_time and ridicule_content, and a page of ShitReplayBean entries. All scalar fields
 * are strings.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.ShitReplayBean;

import java.util.ArrayList;

public class ShitReplayListMsgS2C {
	 
//	"curr_page":"",
//		"nickname":"",
//		"photo_img":"",
//		"user_grade":"",
//		"smoke_not_day":"",
//		"ridicule_time":"",
//		"ridicule_content":"",
//		"information_list":[]
//	
	
	public String curr_page;
	public String nickname;
	public String photo_img;
	public String user_grade;
	public String smoke_not_day;
	public String ridicule_time;
	public String ridicule_content;
	public ArrayList<ShitReplayBean> information_list;
	public int msg;
	public String msginfo;

}
