/*
 * Holds a reply that carries only the numeric msg status and the msginfo text.
 */
package com.example.lbquitsmoke.net.msg.user;

public class FillDataS2C {

    //     "msg":0,
//   	   "msginfo":""


    public int msg;
    public String msginfo;

}
