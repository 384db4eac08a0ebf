/*
 * Holds a reply listing past plans as HistoryPlanBean entries with the numeric msg status. The
 * sample's smoke_type key has no field in this class.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.HistoryPlanBean;

import java.util.ArrayList;

public class HistoryPlanListMsgS2C {
	
		 //	   "msg":0,
//	    "msginfo":"",
//		"smoke_type":"",
//		"quit_smoke_history_list":[
//		  	    	{
//		  	    	"actual_smoke_num":"",
//		  	    	"reach_target":"",
//		  	    	"history_vitalsign":"",
//		  	    	"history_vitalscore":""
//		  	    	}
//		    	]

	
	public int msg;
	public String msginfo;
	public ArrayList<HistoryPlanBean> quit_smoke_history_list;

}
