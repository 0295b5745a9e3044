package a.a;

/**
 * The kind of client the engine serves: sets the device type and picks the upgrade package.
 */
public enum CodeHolder {
    PHONE(0), PAD(1);

    private final int code;

    CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
