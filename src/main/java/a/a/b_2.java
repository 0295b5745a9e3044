package a.a;

/**
 * IP version of an address: sent as its index.
 */
public enum b_2 {
    IPVERSION_IP_V4(0), IPVERSION_IP_V6(1), IPVERSION_BUTT(2);

    private final int index;

    b_2(int index) {
        this.index = index;
    }

    public static b_2 getByIndex(int index) {
        for (b_2 version : values()) {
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
        return String.valueOf(index);
    }
}
