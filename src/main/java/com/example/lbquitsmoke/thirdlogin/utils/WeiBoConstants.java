package com.example.lbquitsmoke.thirdlogin.utils;

/**
 * Weibo SDK settings. SCOPE is concatenated from pieces, so every piece but the last must end with
 * a comma.
 */
public interface WeiBoConstants {

	/** 微博应用的 APP_KEY */
	String APP_KEY = "YOUR_WEIBO_APP_KEY";

	/** 授权回调页。
	 * 
	 * <p>
	 * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
	 * 但是没有定义将无法使用 SDK 认证登录。
	 * </p>
	 */
	String REDIRECT_URL = "http://www.sina.com";

	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
	 * 
	 * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
	 */
	String SCOPE =
			"email,direct_messages_read,direct_messages_write,"//
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"//
					+ "follow_app_official_microblog," + "invitation_write";
	
}
