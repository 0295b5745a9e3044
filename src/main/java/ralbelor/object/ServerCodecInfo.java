/*
 * Holds six int codec settings, each 0 until set. Each setting is independent of the others, and
 * toString comes from BaseObject.
 */
package ralbelor.object;

public class ServerCodecInfo extends BaseObject {
	/**
	 * Every setter stores the raw int as given; none of them checks or converts the value.
	 */
	private int bandWidth;
	private int format;
	private int protocol;
	private int frameRate;
	/**
	 * h264Level and h264Profile are stored as raw ints. This class does no mapping to or checking
	 * against H.264 level or profile values, so any int is kept as given.
	 */
	private int h264Level;
	private int h264Profile;

	public int getBandWidth() {
		return bandWidth;
	}

	public int getFormat() {
		return format;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getH264Level() {
		return h264Level;
	}

	public int getH264Profile() {
		return h264Profile;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setBandWidth(final int bandWidth) {
		this.bandWidth = bandWidth;
	}

	public void setFormat(final int format) {
		this.format = format;
	}

	public void setFrameRate(final int frameRate) {
		this.frameRate = frameRate;
	}

	public void setH264Level(final int h264Level) {
		this.h264Level = h264Level;
	}

	public void setH264Profile(final int h264Profile) {
		this.h264Profile = h264Profile;
	}

	public void setProtocol(final int protocol) {
		this.protocol = protocol;
	}

}
