/*
 * Holds a reply with one page of MessageBean entries in replyList, plus curr_page as a string, the
 * numeric msg status and the msginfo text.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.MessageBean;

import java.util.ArrayList;

public class GetMessageMsgS2C {
	
	//  "msg":0,
//	    "msginfo":"",
//	    "curr_page":"",
//		"replyList":[]

	
	public int msg;
	public String msginfo;
	public String curr_page;
	public ArrayList<MessageBean> replyList;
	

}
