/*
 * Holds a registration-check reply in which flag is an int, though the sample shows it quoted.
 */
package com.example.lbquitsmoke.net.msg.user;

public class IsRegistMsgS2C {
	
	//  "msg":0,
//  "msginfo":"",
//  "flag":""  // 1 注册 2:没注册

	
	public int msg;
	public String msginfo;
	//1 注册过 2：没注册
	public int flag;
	
	
}
