/*
 * Holds a reply whose title array maps to a String array, plus the status fields.
 */
package com.example.lbquitsmoke.net.msg.user;

public class PositionMsgS2C {
	
    //   	"msg":0,
//	   "msginfo":"",
//	   "title":[]


    public int msg;
    public String msginfo;
    public String[] title;
}
