package ralbelor.object;

import a.a.h_2;

public class EuaDetectParam extends BaseObject {
	private h_2 supportIpv6;
	private String serverIp;
	private int serverPort;
	private String urlPath;

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public h_2 getSupportIpv6() {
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

	public void setSupportIpv6(final h_2 supportIpv6) {
		this.supportIpv6 = supportIpv6;
	}

	public void setUrlPath(final String urlPath) {
		this.urlPath = urlPath;
	}

}
