// Stand-in for the Weibo SDK: a sign-in failure (the stand-in never raises one).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
