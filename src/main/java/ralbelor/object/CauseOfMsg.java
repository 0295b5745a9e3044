/*
 * Maps each message cause to a fixed int code and converts codes back through getByIndex. Each
 * constant prints as its bare code.
 */
package ralbelor.object;

public enum CauseOfMsg {
	CAUSE_OF_MSG_NO_PSW_REQ(0), CAUSE_OF_MSG_PSW_AUTH(1), CAUSE_OF_MSG_PSW_BUTT(
			2);
	private int index;

	CauseOfMsg(final int index) {
		this.index = index;
	}

	/**
	 * Any index other than 0 or 1 falls through to CAUSE_OF_MSG_PSW_BUTT. For example,
	 * getByIndex(7) and getByIndex(-1) both return it, the same as getByIndex(2).
	 */
	public static CauseOfMsg getByIndex(final int index) {
		if (CauseOfMsg.CAUSE_OF_MSG_NO_PSW_REQ.getIndex() == index) {
			return CauseOfMsg.CAUSE_OF_MSG_NO_PSW_REQ;
		} else if (CauseOfMsg.CAUSE_OF_MSG_PSW_AUTH.getIndex() == index) {
			return CauseOfMsg.CAUSE_OF_MSG_PSW_AUTH;
		} else {
			return CauseOfMsg.CAUSE_OF_MSG_PSW_BUTT;
		}
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		// Prints the code, so CAUSE_OF_MSG_PSW_AUTH shows as "1". Use name() to get the constant's
		// name.
		return String.valueOf(index);
	}
}
