/*
 * Holds TLS setup values: two int verify modes, file paths for a CA certificate, a client
 * certificate and a client key, and a client private-key password string. Each value is stored as
 * given through its getter and setter, and toString comes from BaseObject.
 */
package ralbelor.object;

public class TlsParam extends BaseObject {
	/**
	 * verifyMode and verifyServerMode are separate ints, set independently of each other. The
	 * class defines no meaning for their values, and both read 0 until set.
	 */
	private int verifyMode;
	private int verifyServerMode;
	/**
	 * The paths are plain strings that read null until set. Nothing here checks that the files
	 * exist or can be read.
	 */
	private String caCertPath;
	private String clientCertPath;
	private String clientKeyPath;
	private String clientPrivatePwd;

	public String getCaCertPath() {
		return caCertPath;
	}

	public String getClientCertpath() {
		return clientCertPath;
	}

	public String getClientKeyPath() {
		return clientKeyPath;
	}

	public String getClientPrivatePwd() {
		return clientPrivatePwd;
	}

	public int getVerifyMode() {
		return verifyMode;
	}

	public int getVerifyServerMode() {
		return verifyServerMode;
	}

	public void setCaCertPath(final String caCertPath) {
		this.caCertPath = caCertPath;
	}

	/**
	 * Stores the value into the clientCertPath field, which getClientCertpath returns.
	 */
	public void setClientCertpath(final String certPath) {
		this.clientCertPath = certPath;
	}

	public void setClientKeyPath(final String clientKeyPath) {
		this.clientKeyPath = clientKeyPath;
	}

	public void setClientPrivatePwd(final String clientPrivatePwd) {
		this.clientPrivatePwd = clientPrivatePwd;
	}

	public void setVerifyMode(final int verifyMode) {
		this.verifyMode = verifyMode;
	}

	public void setVerifyServerMode(final int verifyServerMode) {
		this.verifyServerMode = verifyServerMode;
	}

}
