/*
 * Maps the engine's numeric connect status to a constant by a linear search over all values,
 * falling back to BUTT; only CONNECT_SUCCESS and ALREADY_CONNECTED count as connected.
 */
package a.a;

/**
 * Connect status the engine reports (callback 1): 0 and 3 mean connected.
 */
public enum CallStatusConverter {
    CONNECT_SUCCESS(0), CONNECT_FAILED(1), CODE_INVALID(2), ALREADY_CONNECTED(3), DISCONNECTED(4), BUTT(-1);

    private final int code;

    CallStatusConverter(int code) {
        this.code = code;
    }

    public static CallStatusConverter fromCode(int code) {
        for (CallStatusConverter status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // Any code not listed, such as 7, lands here.
        return BUTT;
    }

    public int getCode() {
        return code;
    }

    public boolean isConnected() {
        return this == CONNECT_SUCCESS || this == ALREADY_CONNECTED;
    }
}
