/*
 * Holds the detail reply for one finished plan. Every statistic, including counts, rates and
 * times, is kept as a String.
 */
package com.example.lbquitsmoke.net.msg.user;

public class HistoryPlanDetailMsgS2C {   // 结束详情

	//    	"sum_suppress":"",
//        	"reach_target_flag":"",
//    	    "target_smoke_num":"",
//    	    "sum_smoke":"",
//    	    "quit_smoke_months":"",
//    	    "reach_target_days":"",
//    	    "unreach_target_days":"",
//    	    "exe_time":"",
//    	    "smoke_type":"",
//    	    "start_time":"",
//    	    "real_end_time":"",
//    	    "reach_target_rate":""
	
	public String sum_suppress;
	public String reach_target_flag;
	public String target_smoke_num;
	public String sum_smoke;
	public String quit_smoke_months;
	public String reach_target_days;
	public String unreach_target_days;
	public String exe_time;
	public String smoke_type;
	public String start_time;
	public String real_end_time;
	public String reach_target_rate;
	
	/**
	 * msg and msginfo are not in the sample keys above but match the status pair that the other
	 * replies carry.
	 */
	public int msg;
	public String msginfo;


}
