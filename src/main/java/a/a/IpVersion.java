/*
 * Maps IP versions to the integer index the engine exchanges, in both directions.
 */
package a.a;

/**
 * IP version of an address: sent as its index.
 */
public enum IpVersion {
    IPVERSION_IP_V4(0), IPVERSION_IP_V6(1), IPVERSION_BUTT(2);

    private final int index;

    IpVersion(int index) {
        this.index = index;
    }

    /**
     * Any unmatched index, e.g. 7, yields IPVERSION_BUTT, never null.
     */
    public static IpVersion getByIndex(int index) {
        for (IpVersion version : values()) {
            if (version.index == index) {
                return version;
            }
        }
        return IPVERSION_BUTT;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Prints the index, e.g. "1" for IPVERSION_IP_V6, not the constant name.
        return String.valueOf(index);
    }
}
