/*
 * Holds a reply with a list of StopStoryBean entries plus the numeric msg status and the msginfo
 * text.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.StopStoryBean;

import java.util.ArrayList;

public class StopStoryMsgS2C {
	
	//    "msg":"",
//	"msginfo":"",
//	"stop_story_list":[]
	

	public int msg;
	public String msginfo;
	//戒烟故事列表
	public ArrayList<StopStoryBean> stop_story_list;
}
