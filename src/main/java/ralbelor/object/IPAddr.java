/*
 * Holds an IP version with IPv4 and IPv6 strings, which the setters store without checks.
 */
package ralbelor.object;

import a.a.IpVersion;

public class IPAddr extends BaseObject {
	/**
	 * Defaults to IPv4 with empty strings, so a fresh instance has no null fields.
	 */
	private IpVersion enIpVer = IpVersion.IPVERSION_IP_V4;
	private String ipv4 = "";
	private String ipv6 = "";

	public IpVersion getEnIpVer() {
		return enIpVer;
	}

	public String getIpv4() {
		return ipv4;
	}

	public String getIpv6() {
		return ipv6;
	}

	public void setEnIpVer(final IpVersion enIpVer) {
		this.enIpVer = enIpVer;
	}

	public void setIpv4(final String ipv4) {
		this.ipv4 = ipv4;
	}

	public void setIpv6(final String ipv6) {
		this.ipv6 = ipv6;
	}

}
