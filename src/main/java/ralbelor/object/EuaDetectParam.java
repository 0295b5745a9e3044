/*
 * Mutable holder for a server IP, port, URL path and IPv6-support flag, whose setters store
 * arguments unchecked and whose getters return them as stored.
 */
package ralbelor.object;

import a.a.TupBool;

public class EuaDetectParam extends BaseObject {
	private TupBool supportIpv6;
	private String serverIp;
	/**
	 * Stays 0 until its setter runs, just as the other fields stay null.
	 */
	private int serverPort;
	private String urlPath;

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public TupBool getSupportIpv6() {
		return supportIpv6;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setServerIp(final String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(final int serverPort) {
		this.serverPort = serverPort;
	}

	public void setSupportIpv6(final TupBool supportIpv6) {
		this.supportIpv6 = supportIpv6;
	}

	public void setUrlPath(final String urlPath) {
		this.urlPath = urlPath;
	}

}
