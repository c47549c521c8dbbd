/*
 * Three fixed stream bitrates, each returning its integer through getBitrate.
 */
package fm.qingting.sdk;

public enum Bitrate {
    LOW(24),
    MEDIUM(48),
    HIGH(64);

    private int bitrate;

    Bitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
