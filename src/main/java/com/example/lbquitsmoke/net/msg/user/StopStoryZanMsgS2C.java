/*
 * Holds a reply with status fields only; the sample's praise_flag key has no field here.
 */
package com.example.lbquitsmoke.net.msg.user;

public class StopStoryZanMsgS2C {
	
	// "msg":"",
//	"msginfo":"",
//	"praise_flag":"",	//true 已赞 false 未赞

	
	public int msg;
	public String msginfo;

}
