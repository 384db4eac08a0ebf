// Stand-in for the QQ Connect SDK: an error passed to IUiListener.onError (the stand-in never reports one).
package com.tencent.tauth;

public class UiError {
	/**
	 * Only errorMessage exists here, whereas the SDK's UiError also carries errorCode and
	 * errorDetail.
	 */
	public String errorMessage;
}
