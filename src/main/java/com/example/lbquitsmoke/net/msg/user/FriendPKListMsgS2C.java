/*
 * Holds a paged list of FriendPKBean entries, with curr_page kept as a string next to the numeric
 * msg and msginfo.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.FriendPKBean;

import java.util.ArrayList;

public class FriendPKListMsgS2C {
	
	//    	"curr_page":"",
//			"information_list":[]
	


	public String curr_page;
	public ArrayList<FriendPKBean> information_list;

	public int msg;
	public String msginfo;
}
