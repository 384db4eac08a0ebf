/*
 * Holds the login reply with the user's profile, smoking habits, health-survey answers, scores and
 * current plan. Nearly everything is a string, so the yes/no survey fields hold "0" or "1" text
 * and should be compared as strings. Only msg, suppression_smoke and percent are ints.
 */
package com.example.lbquitsmoke.net.msg.user;

public class LoginMsgS2C {

    //  "msg":0,
//	    "msginfo":"",
//	    "user_id":"",
//		 "reg_mobile":"",
//		 "nick_name":"",
//		 "photo_img":"",
//		 "sex":"",
//		 "birth_date":"",
//		 "profession":"",
//		 "smoke_type":"",  // 1电子0 卷烟
//		 "smoke_num":"",
//		 "smoke_time":"",
//		 "vital_capacity":"",
//		 "rate_of_lung_cancer":"",  //肺癌普查
//		 "last_login_time":"",
//		 "mucousy":"",
//		 "chest_tightness_weak":"",
//		 "disgusting_retch"" ",
//		 "respiratory_disease":"",
//		 "respiratory_disease_desc":"",
//		 "coronary_heart_disease":"",
//		 "coronary_heart_disease_desc":"",
//		 "lung_capacity":"",
//	 	 "create_time":"",
//		 "update_time":"",
//		"last_login_ip"":"",
//		"quit_smoke_score":"",
//		"vital_capacity_max":"",   //肺活量最大用户赋值
//	"health_index":"",  //（老记录健康指数）
//		"health_index_max":"",	// 赋值用
//	"vital_capacity_desc":"",   //介绍
//	"index_desc":""      //   简介

    public int msg;
    public String msginfo;
    public String user_id;
    public String reg_mobile;
    public String nick_name;
    public String photo_img;
    public String sex;
    public String birth_date;
    public String profession;
    public String smoke_type;
    /**
     * smoke_num and smoke_time are strings, so counts and durations must be parsed before any
     * calculation.
     */
    public String smoke_num;
    public String smoke_time;
    public String vital_capacity;  //结果
    public String rate_of_lung_cancer;  //癌症 0 正常  1 异常
    public String last_login_time;
    public String mucousy; //咳痰 0否 1是
    public String chest_tightness_weak; //胸闷气短 0否 1是
    public String disgusting_retch; //恶心呕吐 0否 1是
    public String respiratory_disease; //呼吸系统疾病 0否 1是
    public String respiratory_disease_desc;
    public String coronary_heart_disease; // 冠 0否 1是
    public String coronary_heart_disease_desc;
    public String lung_capacity; //呼吸
    public String create_time;
    public String update_time;
    //最大肺活量
    public String vital_capacity_max;
    //肺活量介绍
    public String vital_capacity_desc;
    //健康指数 0 脱颖而出 1 敬请期待 2 游刃有余 3 神功自成 4
    public String health_index;
    //下一分数，赋值用
    public String health_index_max;
    public String quit_smoke_score;
    //简介
    public String index_desc;
    //	解 "grade":""
    public String grade;

    //	结                               "reduce_smoke_count":"",
//	                     "smoke_plan_start_time":"",
//	                     " plan_end_time":"",
    public String smoke_plan_start_time;
    public String plan_end_time;
    /**
     * hope_smoke_day_num does not appear in the sample keys above.
     */
    public String hope_smoke_day_num;
    public String reduce_smoke_count;

    /**
     * suppression_smoke and percent have no key in the sample above. As int fields they hold 0
     * until assigned, so 0 cannot be told apart from a value that never arrived.
     */
    public int suppression_smoke;
    public int percent;
}
