/*
 * Holds a device address string and three int ports. The address starts empty and each port starts
 * at 0.
 */
package ralbelor.object;

public class ConnectInfo extends BaseObject {
	private String devAddr = "";
	/**
	 * Ports are plain ints with no range check. Any int, including a negative number or one above
	 * 65535, is stored as given.
	 */
	private int ctrlPort = 0;
	private int dataPort = 0;
	private int rtpPort = 0;

	public int getCtrlPort() {
		return ctrlPort;
	}

	public int getDataPort() {
		return dataPort;
	}

	public String getDevAddr() {
		return devAddr;
	}

	public void setCtrlPort(final int ctrlPort) {
		this.ctrlPort = ctrlPort;
	}

	public void setDataPort(final int dataPort) {
		this.dataPort = dataPort;
	}

	/**
	 * Stores the address string exactly as given, with no format check.
	 */
	public void setDevAddr(final String devAddr) {
		this.devAddr = devAddr;
	}

	public void setRtpPort(final int rtpPort) {
		this.rtpPort = rtpPort;
	}

}
