/*
 * Holds four int settings for one entry of an AuxFrameTable list. Each setting is read and written
 * through its own getter and setter, and toString comes from BaseObject.
 */
package ralbelor.object;

public class AuxFrameTableItem extends BaseObject {
	/**
	 * The explicit 0 initializers match Java's default for int fields, so an entry that is never
	 * set reads as all zeros.
	 */
	private int enProType = 0;

	private int uiPicMBs = 0;

	private int uiBandWidth = 0;

	private int uiFrameRate = 0;

	public int getEnProType() {
		return enProType;
	}

	public int getUiBandWidth() {
		return uiBandWidth;
	}

	public int getUiFrameRate() {
		return uiFrameRate;
	}

	public int getUiPicMBs() {
		return uiPicMBs;
	}

	public void setEnProType(final int enProType) {
		this.enProType = enProType;
	}

	public void setUiBandWidth(final int uiBandWidth) {
		this.uiBandWidth = uiBandWidth;
	}

	public void setUiFrameRate(final int uiFrameRate) {
		this.uiFrameRate = uiFrameRate;
	}

	public void setUiPicMBs(final int uiPicMBs) {
		this.uiPicMBs = uiPicMBs;
	}

}
