/*
 * Enum of the unicast and broadcast send modes plus a third value, BUTT, each carrying an integer
 * code that toString returns as text.
 */
package ralbelor.object;

public enum ConnectSendType {
	CONNECT_SEND_TYPE_UNICAST(0), CONNECT_SEND_TYPE_BROADCAST(1), CONNECT_SEND_TYPE_BUTT(2);
	private int index;

	ConnectSendType(final int index) {
		this.index = index;
	}

	/**
	 * Any code other than 0 or 1, such as 7 or -1, gives CONNECT_SEND_TYPE_BUTT instead of
	 * failing.
	 */
	public static ConnectSendType getByIndex(final int index) {
		if (ConnectSendType.CONNECT_SEND_TYPE_UNICAST.getIndex() == index) {
			return ConnectSendType.CONNECT_SEND_TYPE_UNICAST;
		} else if (ConnectSendType.CONNECT_SEND_TYPE_BROADCAST.getIndex() == index) {
			return ConnectSendType.CONNECT_SEND_TYPE_BROADCAST;
		} else {
			return ConnectSendType.CONNECT_SEND_TYPE_BUTT;
		}
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return String.valueOf(index);
	}
}
