package ralbelor.object;

public class H261Cap extends BaseObject {
	private int format;
	private int frameRate;

	public int getFormat() {
		return format;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFormat(final int format) {
		this.format = format;
	}

	public void setFrameRate(final int frameRate) {
		this.frameRate = frameRate;
	}
}
