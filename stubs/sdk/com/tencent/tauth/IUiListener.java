// Stand-in for the QQ Connect SDK: the answer to a login or share made through Tencent.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
