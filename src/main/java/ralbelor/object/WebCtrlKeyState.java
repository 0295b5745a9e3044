/*
 * Enum of the press and upspring key states plus BUTT, with codes 0 to 2 that toString returns as
 * text.
 */
package ralbelor.object;

public enum WebCtrlKeyState {
	WEB_CTRL_PRESS(0), WEB_CTRL_UPSPRING(1), WEB_CTRL_BUTT(2);
	private int index;

	WebCtrlKeyState(final int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return String.valueOf(index);
	}
}
