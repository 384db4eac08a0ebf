/*
 * Holds a token reply in which msg, msginfo and token are all strings.
 */
package com.example.lbquitsmoke.net.msg.user;

public class GetImageTokenMsgS2C {

    //    	"msg":"",
//    	  "msginfo":"",
//          "token":""

    public String msg;
    public String msginfo;
    public String token;

}
