// Stand-in for the QQ SDK's result listener: the stand-in only ever calls onCancel.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
