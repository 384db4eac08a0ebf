/*
 * Holds a plan-update reply with smoke_type, discription, vital_score and the plan's start and end
 * times, all as strings, beside the numeric msg status.
 */
package com.example.lbquitsmoke.net.msg.user;

public class UpdateSmokePlanMsgS2C {
      //  "vital_score":"",
//		"smoke_plan_start_time":"",
//		"plan_end_time":"",

    //   "smoke_type":"",
    //"discription":"",  //肺能力描述

//      "msg":"",
//      "msginfo":"",
    public int msg;
    public String msginfo;
    public String smoke_type;
    public String discription;
    public String vital_score;
    public String smoke_plan_start_time;
    public String plan_end_time;

}
