package ralbelor.object;

public class H264Cap extends BaseObject {
	private int profile;
	private int level;
	private int maxFs;
	private int maxMbps;

	public int getProfile() {
		return profile;
	}

	public int getLevel() {
		return level;
	}

	public int getMaxFs() {
		return maxFs;
	}

	public int getMaxMbps() {
		return maxMbps;
	}

	public void setProfile(final int profile) {
		this.profile = profile;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public void setMaxFs(final int maxFs) {
		this.maxFs = maxFs;
	}

	public void setMaxMbps(final int maxMbps) {
		this.maxMbps = maxMbps;
	}
}
