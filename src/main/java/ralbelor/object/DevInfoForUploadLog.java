/*
 * Mutable holder for the text fields and port that describe a device's log upload, read and
 * written through plain getters and setters.
 */
package ralbelor.object;

public class DevInfoForUploadLog extends BaseObject {

	/**
	 * The string fields start as empty strings, so each getter returns "" rather than null until
	 * it is set. The setters accept null, after which the getter returns null.
	 */
	private String url = "";
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port;
	private String phoneNumber = "";
	private String uuid = "";
	private String type = "";
	private String fileName = "";
	private String path = "";
	private String pinCode = "";

	public String getUrl() {
		return url;
	}

	public int getPort() {
		return port;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getUuid() {
		return uuid;
	}

	public String getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPath() {
		return path;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public void setPinCode(final String pinCode) {
		this.pinCode = pinCode;
	}
}
