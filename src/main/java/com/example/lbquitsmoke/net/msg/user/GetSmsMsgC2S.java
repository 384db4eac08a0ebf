/*
 * Holds the SMS request fields type, reg_mobile and encryption_key, all kept as strings.
 */
package com.example.lbquitsmoke.net.msg.user;

public class GetSmsMsgC2S {
	//	   "type":"", // 1，表示注册  2 表示忘记密码
//	 	  "reg_mobile":"",
//		  "encryption_key":"" // 密码加密

	public String type;
	public String reg_mobile;
	public String encryption_key;
}
