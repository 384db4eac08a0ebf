/*
 * Holds an SMS reply carrying the status, the message and the identifying_code string.
 */
package com.example.lbquitsmoke.net.msg.user;

public class GetSmsMsgS2C {
	
	//   	    "msg":0,
//		    "msginfo":"",
//		    "identifying_code":""

	public int msg;
	public String msginfo;
	public String identifying_code;
	
}
