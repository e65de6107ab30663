// Stand-in for the FenteNix pay SDK's signature check: nothing is ever paid, so no result checks out.
package com.fentenix.sdk.main;

public final class FenteNixOrderUtils {
	public static boolean checkPayResult(String signValue, String publicKey) {
		return false;
	}
}
