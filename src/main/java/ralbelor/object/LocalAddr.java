/*
 * Pairs an IPAddr with a TupBool flag, both null until set.
 */
package ralbelor.object;

import a.a.TupBool;

public class LocalAddr {
	private TupBool localGet;
	/**
	 * Held by reference, so later changes to the passed IPAddr show through here.
	 */
	private IPAddr ipAddr;

	public IPAddr getIpAddr() {
		return ipAddr;
	}

	public TupBool getLocalGet() {
		return localGet;
	}

	public void setIpAddr(final IPAddr ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setLocalGet(final TupBool localGet) {
		this.localGet = localGet;
	}

}
