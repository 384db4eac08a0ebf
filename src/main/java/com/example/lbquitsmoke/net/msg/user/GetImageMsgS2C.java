/*
 * Holds an image reply whose msg is a String, matching the quoted "0" in the sample.
 */
package com.example.lbquitsmoke.net.msg.user;

public class GetImageMsgS2C {

    //   "msg": "0",
//   "msginfo": "",
//   "img_url": "http://",


    public String msg;
    public String msginfo;
    public String img_url;


}
