/*
 * Holds the login request fields: mobile and password, third-party party_channel and party_code, a
 * type string absent from the sample, and encryption_key.
 */
package com.example.lbquitsmoke.net.msg.user;

public class LoginMsgC2S {

    // "reg_mobile":"",
//	 "usrPassword":"",
//   "party_channel":"",  // 淘宝 wechat
//	  "party_code":""
//    "encryption_key":""

    public String reg_mobile;
    public String usrPassword;
    public String party_channel;
    public String party_code;
    public String type;
    public String encryption_key;
}
