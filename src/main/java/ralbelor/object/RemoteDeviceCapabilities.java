/*
 * Records a remote device's capabilities as five int fields, each 0 until set. Flags such as
 * hasCamera are ints rather than booleans, so the class does not limit them to 0 and 1.
 */
package ralbelor.object;

public class RemoteDeviceCapabilities extends BaseObject {
	/**
	 * A value of 0 here is also the default, so a device that was never filled in looks the same
	 * as one that reported 0.
	 */
	private int hasCamera = 0;
	private int hasMic = 0;
	private int isSupportBYOM = 0;
	/**
	 * maxVolume is a plain int; no range check is applied here.
	 */
	private int maxVolume = 0;
	private int isSupportTranscode = 0;

	public int getHasCamera() {
		return hasCamera;
	}

	public int getHasMic() {
		return hasMic;
	}

	public int getIsSupportBYOM() {
		return isSupportBYOM;
	}

	public int getIsSupportTranscode() {
		return isSupportTranscode;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void setHasCamera(final int hasCamera) {
		this.hasCamera = hasCamera;
	}

	public void setHasMic(final int hasMic) {
		this.hasMic = hasMic;
	}

	public void setIsSupportBYOM(final int isSupportBYOM) {
		this.isSupportBYOM = isSupportBYOM;
	}

	public void setIsSupportTranscode(final int isSupportTranscode) {
		this.isSupportTranscode = isSupportTranscode;
	}

	public void setMaxVolume(final int maxVolume) {
		this.maxVolume = maxVolume;
	}

}
