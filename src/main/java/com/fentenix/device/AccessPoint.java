package com.fentenix.device;

/**
 * Access point of a NetworkState. No APN is told apart here, so every name gives NONE.
 */
public enum AccessPoint {
	NONE;

	public static AccessPoint fromApnName(String apnName) {
		return NONE;
	}
}
