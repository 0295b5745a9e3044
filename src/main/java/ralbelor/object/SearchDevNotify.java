/*
 * Holds one device reported for a search: the search id plus the device's name, IP, port and
 * DevStatus. It does not extend BaseObject, so toString is Object's default form.
 */
package ralbelor.object;

public class SearchDevNotify {
	private int searchId;
	private String devName;
	private IPAddr devIp;
	private int devPort;

	/**
	 * Null until set, and not derived from any other field. Use DevStatus.getByIndex to turn an
	 * int code into a value.
	 */
	private DevStatus devStatus;

	public IPAddr getDevIp() {
		return devIp;
	}

	public String getDevName() {
		return devName;
	}

	public int getDevPort() {
		return devPort;
	}

	public DevStatus getDevStatus() {
		return devStatus;
	}

	public int getSearchId() {
		return searchId;
	}

	public void setDevIp(final IPAddr devIp) {
		this.devIp = devIp;
	}

	public void setDevName(final String devName) {
		this.devName = devName;
	}

	public void setDevPort(final int devPort) {
		this.devPort = devPort;
	}

	public void setDevStatus(final DevStatus devStatus) {
		this.devStatus = devStatus;
	}

	public void setSearchId(final int searchId) {
		this.searchId = searchId;
	}

}
