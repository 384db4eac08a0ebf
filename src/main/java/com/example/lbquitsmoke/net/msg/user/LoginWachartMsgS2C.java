/*
 * Holds a third-party login token reply with the access and refresh tokens, openid, scope and
 * unionid. expires_in is a String, though the sample shows a bare number.
 */
package com.example.lbquitsmoke.net.msg.user;

public class LoginWachartMsgS2C {

	//    
//    	    "access_token" : "ACCESS_TOKEN",  
//    	    "expires_in" : 7200,    //超时时间
//    	    "refresh_token" : "REFRESH_TOKEN",  //刷新
//    	    "openid" : "OPENID",  //openid
//    	    "unionid":"111" //在同一个账户中共同
//    	    "scope" : "SCOPE"   //用户授权


	public String access_token;
	public String expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	
	public String unionid;
	
}
