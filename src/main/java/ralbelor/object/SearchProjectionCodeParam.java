/*
 * Groups the strings and the port used for a projection-code search: server address and port, the
 * code itself, a local IP and a uniCode string.
 */
package ralbelor.object;

public class SearchProjectionCodeParam extends BaseObject {
	/**
	 * String fields have no initializer, so they read null until set, while serverPort reads 0.
	 * Values are stored exactly as given, with no format check on the IP strings.
	 */
	private String serverIp;

	private String projectionCode;

	private String localIp;

	private String uniCode;

	/**
	 * A plain int with no range check.
	 */
	private int serverPort;

	public String getLocalIp() {
		return localIp;
	}

	public String getProjectionCode() {
		return projectionCode;
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getUniCode() {
		return uniCode;
	}

	public void setLocalIp(final String localIp) {
		this.localIp = localIp;
	}

	public void setProjectionCode(final String projectionCode) {
		this.projectionCode = projectionCode;
	}

	public void setServerIp(final String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(final int serverPort) {
		this.serverPort = serverPort;
	}

	public void setUniCode(final String uniCode) {
		this.uniCode = uniCode;
	}

}
