/*
 * Holds a reply carrying the user's grade_name string with the msg status and msginfo.
 */
package com.example.lbquitsmoke.net.msg.user;

public class UserGradeMsgS2C {
	
	//    "msg":0,
//    "msginfo":"",
//    "grade_name":""  //等级成都
	
	public int msg;
	public String msginfo;
	public String grade_name;

}
