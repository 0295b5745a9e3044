/*
 * Enum of the original and full-screen ratio modes plus BUTT, with codes 0 to 2 that toString
 * returns as text.
 */
package ralbelor.object;

public enum RatioMode {
	RATIO_MODE_ORIGINAL(0), RATIO_MODE_FULL_SCREEN(1), RATIO_MODE_BUTT(2);
	private int index;

	RatioMode(final int index) {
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
