/*
 * Holds the request fields user_id, curr_page and encryption_key, with the page number kept as a
 * string.
 */
package com.example.lbquitsmoke.net.msg.user;

public class GetMessageMsgC2S {
	
	 // 	  "user_id":"",
//	    "curr_page":"",
//		"encryption_key":""
	
	public String user_id;
	public String curr_page;
	public String encryption_key;

}
