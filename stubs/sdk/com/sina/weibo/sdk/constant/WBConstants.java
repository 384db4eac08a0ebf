// Stand-in for the Weibo SDK: the result codes of a share (0 OK, 1 cancel, 2 fail, as InteractStopStoryDetailActivity reads them).
package com.sina.weibo.sdk.constant;

public final class WBConstants {
	private WBConstants() {}

	public interface ErrorCode {
		int ERR_OK = 0;
		int ERR_CANCEL = 1;
		int ERR_FAIL = 2;
	}
}
