/*
 * Bundles the values used for a device search: three int settings, broadcast and multicast IPAddr
 * values, a search id and a list of LocalAddr entries. Each value is stored and returned as given,
 * with toString coming from BaseObject.
 */
package ralbelor.object;

import java.util.List;

public class SearchDevInfo extends BaseObject {

	/**
	 * The int fields read 0 until set and are stored without any range check.
	 */
	private int groupPort;

	private int maxDevNum;

	private int overTime;

	/**
	 * The IPAddr fields and localAddrList start as null. The setters keep the references they are
	 * given, so later changes to a passed list or IPAddr show through the getters.
	 */
	private IPAddr broadcastIp;

	private IPAddr multicastIp;

	/**
	 * An int id set by the caller. Nothing in this class creates it or checks it for uniqueness.
	 */
	private int seachId;

	private List<LocalAddr> localAddrList;

	public IPAddr getBroadcastIp() {
		return broadcastIp;
	}

	public int getGroupPort() {
		return groupPort;
	}

	public List<LocalAddr> getLocalAddrList() {
		return localAddrList;
	}

	public int getMaxDevNum() {
		return maxDevNum;
	}

	public IPAddr getMulticastIp() {
		return multicastIp;
	}

	public int getOverTime() {
		return overTime;
	}

	public int getSeachId() {
		return seachId;
	}

	public void setBroadcastIp(final IPAddr broadcastIp) {
		this.broadcastIp = broadcastIp;
	}

	public void setGroupPort(final int groupPort) {
		this.groupPort = groupPort;
	}

	/**
	 * Accepts null or an empty list without complaint.
	 */
	public void setLocalAddrList(final List<LocalAddr> localAddrList) {
		this.localAddrList = localAddrList;
	}

	public void setMaxDevNum(final int maxDevNum) {
		this.maxDevNum = maxDevNum;
	}

	public void setMulticastIp(final IPAddr multicastIp) {
		this.multicastIp = multicastIp;
	}

	public void setOverTime(final int overTime) {
		this.overTime = overTime;
	}

	public void setSeachId(final int seachId) {
		this.seachId = seachId;
	}

}
