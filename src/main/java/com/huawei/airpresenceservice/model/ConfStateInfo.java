/*
 * An immutable snapshot of the hub's conference state, kept as five strings exactly as received,
 * with getters and a toString that prints all five for logging.
 */
package com.huawei.airpresenceservice.model;

/**
 * The hub's conference state: "0"/"1" for mic (1 = muted), video, speaker and chairman; volume as a number.
 */
public class ConfStateInfo {
    /**
     * No parsing or checking happens here, so callers compare the raw string values themselves,
     * and a null passed in is returned unchanged.
     */
    private final String micState;

    private final String videoState;

    private final String volume;

    private final String speakerState;

    private final String chairmanState;

    public ConfStateInfo(String micState, String videoState, String volume, String speakerState,
        String chairmanState) {
        this.micState = micState;
        this.videoState = videoState;
        this.volume = volume;
        this.speakerState = speakerState;
        this.chairmanState = chairmanState;
    }

    public String getMicState() {
        return micState;
    }

    public String getVideoState() {
        return videoState;
    }

    public String getVolume() {
        return volume;
    }

    public String getSpeakerState() {
        return speakerState;
    }

    public String getChairmanState() {
        return chairmanState;
    }

    /**
     * With mic 1, video 0, volume 50, speaker 0 and chairman 1, the output is ConfStateInfo{mic=1,
     * video=0, volume=50, speaker=0, chairman=1}.
     */
    @Override
    public String toString() {
        return "ConfStateInfo{mic=" + micState + ", video=" + videoState + ", volume=" + volume + ", speaker="
            + speakerState + ", chairman=" + chairmanState + "}";
    }
}
