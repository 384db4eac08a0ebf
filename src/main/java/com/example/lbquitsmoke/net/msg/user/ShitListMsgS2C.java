/*
 * Holds a list reply with totalcount and all_people_count as strings, ShitBean entries, and a
 * second list of ADInfo items in information_list_lanbai.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.ShitBean;
import com.stevenhu.android.viewpager.bean.ADInfo;

import java.util.ArrayList;

public class ShitListMsgS2C {
//	    "totalcount":"",
//		"information_list":[]

	//"all_people_count":"",  总人数
	public String totalcount;
	public String all_people_count;
	public ArrayList<ShitBean> information_list;
	public int msg;
	public String msginfo;
	
	//发现奇闻异事列表
	public ArrayList<ADInfo> information_list_lanbai;
	

}
