package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * One past quit plan; the flag, rate and month values arrive as strings and are not parsed here.
 */
public class HistoryPlanBean {
	public String target_smoke_num;// 目标数量
	public String smoke_type;// 戒烟类型
	public String start_time;// 历史开始时间
	public String quit_smoke_plan_id;// 戒烟计划id
	public String quit_smoke_months;// 计划月份
	public String reach_target_flag;// 是否达标
	public String reach_target_rate;// 达标率
}
