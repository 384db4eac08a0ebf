package com.example.lbquitsmoke.net.msg.user.bean;

import java.util.ArrayList;

/**
 * Response wrapper for a comparison page; fields absent from the JSON stay null, so check
 * information_list before use.
 */
public class PKData {
	public int msg;// 返回成功标识，1 有差距，0 无差距
	public ArrayList<FriendPKBean> information_list;
	public String msginfo;//提示消息
	public String curr_page;//页数
}
