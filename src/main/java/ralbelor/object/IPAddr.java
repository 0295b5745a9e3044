package ralbelor.object;

import a.a.b_2;

public class IPAddr extends BaseObject {
	private b_2 enIpVer = b_2.IPVERSION_IP_V4;
	private String ipv4 = "";
	private String ipv6 = "";

	public b_2 getEnIpVer() {
		return enIpVer;
	}

	public String getIpv4() {
		return ipv4;
	}

	public String getIpv6() {
		return ipv6;
	}

	public void setEnIpVer(final b_2 enIpVer) {
		this.enIpVer = enIpVer;
	}

	public void setIpv4(final String ipv4) {
		this.ipv4 = ipv4;
	}

	public void setIpv6(final String ipv6) {
		this.ipv6 = ipv6;
	}

}
