/*
 * Turns Android's active NetworkInfo into a connection snapshot: the connected flag, the APN name,
 * an AccessPoint derived from the APN, and a coarse NetworkType of mobile 2G or 3G, Wi-Fi or
 * others. A null NetworkInfo maps to one shared disconnected instance, and equality compares only
 * the connected flag, type and APN.
 */
package com.fentenix.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkState {
	/**
	 * Returned for every null input, so callers receive this same object with connected false, no
	 * APN and type NONE.
	 */
	private static final NetworkState DISCONNECTED = new NetworkState(AccessPoint.NONE, NetworkType.NONE);
	private boolean connected;
	private String apnName;
	private NetworkType type;
	private AccessPoint accessPoint;
	private NetworkInfo networkInfo;

	private NetworkState() {
		this.connected = false;
		this.apnName = null;
		this.type = NetworkType.NONE;
		this.accessPoint = AccessPoint.NONE;
	}

	private NetworkState(AccessPoint accessPoint, NetworkType type) {
		this.connected = false;
		this.apnName = null;
		this.accessPoint = accessPoint;
		this.type = type;
	}

	public static NetworkState fromNetworkInfo(NetworkInfo activeNetwork) {
		NetworkState state;
		if (activeNetwork == null)
			state = DISCONNECTED;
		else {
			state = new NetworkState();
			state.connected = activeNetwork.isConnected();
			state.apnName = activeNetwork.getExtraInfo();
			// getApnName turns a null extra-info string into "" before AccessPoint parses it.
			state.accessPoint = AccessPoint.fromApnName(state.getApnName());
			switch (activeNetwork.getType()) {
			case ConnectivityManager.TYPE_MOBILE://0
			case ConnectivityManager.TYPE_MOBILE_MMS://2
			case ConnectivityManager.TYPE_MOBILE_SUPL://3
			case ConnectivityManager.TYPE_MOBILE_DUN://4
			case ConnectivityManager.TYPE_MOBILE_HIPRI://5
				boolean is3G = false;
				// The listed subtypes, including LTE, count as MOBILE_3G; any other subtype, such
				// as GPRS or EDGE, falls through to MOBILE_2G. For example, LTE subtype 13 gives
				// MOBILE_3G.
				switch (activeNetwork.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UMTS://3
				case TelephonyManager.NETWORK_TYPE_HSDPA://8
				case TelephonyManager.NETWORK_TYPE_HSPA://10
				case TelephonyManager.NETWORK_TYPE_EVDO_0://5
				case TelephonyManager.NETWORK_TYPE_EVDO_A://6
				case TelephonyManager.NETWORK_TYPE_HSUPA://9
				case TelephonyManager.NETWORK_TYPE_EVDO_B://12
				case TelephonyManager.NETWORK_TYPE_EHRPD://14
				case TelephonyManager.NETWORK_TYPE_HSPAP://15
				case TelephonyManager.NETWORK_TYPE_LTE://13
					is3G = true;
					break;
				}
				state.type = is3G ? NetworkType.MOBILE_3G : NetworkType.MOBILE_2G;
				break;
			case ConnectivityManager.TYPE_WIFI://1
				state.type = NetworkType.WIFI;
				break;
			default:
				// Every other connection type, such as Ethernet or Bluetooth, becomes OTHERS.
				state.type = NetworkType.OTHERS;
			}
			state.networkInfo = activeNetwork;
		}

		return state;
	}

	private String getApnName() {
		return this.apnName == null ? "" : this.apnName;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	/**
	 * AccessPoint and NetworkInfo are ignored, and a null APN equals an empty one because both
	 * pass through getApnName.
	 */
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if ((obj instanceof NetworkState)) {
			NetworkState other = (NetworkState) obj;

			return (other.connected == this.connected) && (other.type.equals(type))
					&& (other.getApnName().equals(getApnName()));
		}

		return false;
	}

	public final NetworkType getType() {
		return this.type;
	}

	public final AccessPoint getAccessPoint() {
		return this.accessPoint;
	}

	public final String toString() {
		return "NetworkState [connected=" + this.connected + ", apnName=" + this.apnName + ", type=" + this.type
				+ ", accessPoint=" + this.accessPoint + "]";
	}
}
