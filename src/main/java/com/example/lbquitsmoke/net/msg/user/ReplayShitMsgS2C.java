/*
 * Holds a reply with an int msg, although the sample shows it as a quoted string.
 */
package com.example.lbquitsmoke.net.msg.user;

public class ReplayShitMsgS2C {
	
//	"msg":"",
//    "msginfo":""
	
	public int msg;
	public String msginfo;

}
