// Stand-in for the FenteNix pay SDK's result callback (0 = paid, 4 = order placed, other = not paid).
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
