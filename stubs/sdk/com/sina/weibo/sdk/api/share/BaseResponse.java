// Stand-in for the Weibo SDK: the answer to a share, passed to IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
