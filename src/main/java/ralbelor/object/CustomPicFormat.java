/*
 * Holds a frame rate plus minimum and maximum picture width and height, all as plain ints. It does
 * not extend BaseObject, so toString is Object's default class-name-and-hash form rather than the
 * TupParser output.
 */
package ralbelor.object;

public class CustomPicFormat {

	private int framerate;
	/**
	 * Nothing here keeps a minimum at or below its maximum. Setting maxCustomPicWidth to 100 and
	 * minCustomPicWidth to 200 is accepted as is, so callers must keep each pair in order.
	 */
	private int maxCustomPicHeight;
	private int maxCustomPicWidth;
	private int minCustomPicHeight;
	private int minCustomPicWidth;

	public int getFramerate() {
		return framerate;
	}

	public int getMaxCustomPicHeight() {
		return maxCustomPicHeight;
	}

	public int getMaxCustomPicWidth() {
		return maxCustomPicWidth;
	}

	public int getMinCustomPicHeight() {
		return minCustomPicHeight;
	}

	public int getMinCustomPicWidth() {
		return minCustomPicWidth;
	}

	/**
	 * Any int is accepted, including 0 or a negative value; each field reads 0 until set.
	 */
	public void setFramerate(final int framerate) {
		this.framerate = framerate;
	}

	public void setMaxCustomPicHeight(final int maxCustomPicHeight) {
		this.maxCustomPicHeight = maxCustomPicHeight;
	}

	public void setMaxCustomPicWidth(final int maxCustomPicWidth) {
		this.maxCustomPicWidth = maxCustomPicWidth;
	}

	public void setMinCustomPicHeight(final int minCustomPicHeight) {
		this.minCustomPicHeight = minCustomPicHeight;
	}

	public void setMinCustomPicWidth(final int minCustomPicWidth) {
		this.minCustomPicWidth = minCustomPicWidth;
	}

}
