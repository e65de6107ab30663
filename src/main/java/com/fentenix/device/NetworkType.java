package com.fentenix.device;

/**
 * Coarse network type of a NetworkState.
 */
public enum NetworkType {
	NONE, MOBILE_2G, MOBILE_3G, WIFI, OTHERS;

	public String getTypeName() {
		return name();
	}
}
