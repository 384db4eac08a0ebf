/*
 * Holds integer result codes from the server, with NO_ERROR marking success, plus a string marker
 * for a reply meaning not logged in.
 */
package com.example.lbquitsmoke.constant;

public class ErrorCode {
	public static final int NO_ERROR =  1;  //没有错误
	//初始化错误码
	public static final int ERR_USER_EXIST_BY_EMAIL =  1000001;

	
	public static final int ERR_HAS_VOTE =  2000001;

	
	public static final int USER_NOT_EXIST =  3000001;  				//用户不存在
	
	public static final int FEED_NOT_EXIST =  4000001;  //反馈记录不存在

	public static final int VOTE_NOT_EXIST =  5000001;  //投票不存在

	public static final String NO_LOGIN = "hello world";//没有登录

	/**
	 * Returns NO_LOGIN only when the whole response equals that marker exactly; any other text
	 * yields an empty string, and null input throws.
	 */
	public static String checkError( String json){
		if(json.equals(NO_LOGIN)){			
			return NO_LOGIN;
		}
		return "";
	}


	public static String getErrorMsg(int id) {
		return null;
	}
}
