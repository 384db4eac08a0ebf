/*
 * Has the same shape as SmokeMsgS2C: the status, a boolean node that the sample gives as 0 or 1,
 * and descriptive texts.
 */
package com.example.lbquitsmoke.net.msg.user;

public class SuppressMsgS2C {
	
	//   	"msg":0,
//	    "msginfo":"",
//	    "node":"",  //0 预设值   1下设值
//	    "descript_one":"",
//		"descript_two":"",
//		"descript_three":""
//		"descript_four":""
	
	public int msg;
	public String msginfo;
	public boolean node;
	public String descript_one;
	public String descript_two;
    public String descript_four;

}
