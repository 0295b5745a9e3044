package ralbelor.object;

import a.a.h_2;

public class LocalAddr {
	private h_2 localGet;
	private IPAddr ipAddr;

	public IPAddr getIpAddr() {
		return ipAddr;
	}

	public h_2 getLocalGet() {
		return localGet;
	}

	public void setIpAddr(final IPAddr ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setLocalGet(final h_2 localGet) {
		this.localGet = localGet;
	}

}
