/*
 * Maps each device status to a fixed int code and converts codes back through getByIndex. Each
 * constant prints as its code.
 */
package ralbelor.object;

public enum DevStatus {
	DEV_STATUS_NOUSE(0), DEV_STATUS_USE(1), DEV_STATUS_BUTT(2);
	private int index;

	DevStatus(final int index) {
		this.index = index;
	}

	/**
	 * Any code other than 0 or 1 maps to DEV_STATUS_BUTT. For example, getByIndex(5) returns it,
	 * the same as getByIndex(2).
	 */
	public static DevStatus getByIndex(final int index) {
		if (DevStatus.DEV_STATUS_NOUSE.getIndex() == index) {
			return DevStatus.DEV_STATUS_NOUSE;
		} else if (DevStatus.DEV_STATUS_USE.getIndex() == index) {
			return DevStatus.DEV_STATUS_USE;
		} else {
			return DevStatus.DEV_STATUS_BUTT;
		}
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		// Prints the code, so DEV_STATUS_USE shows as "1" rather than its name.
		return String.valueOf(index);
	}
}
