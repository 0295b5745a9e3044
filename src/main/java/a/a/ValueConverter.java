package a.a;

/**
 * An on/off value the engine reports as a number (callback 11).
 */
public enum ValueConverter {
    OFF(0), ON(1), UNKNOWN(-1);

    private final int code;

    ValueConverter(int code) {
        this.code = code;
    }

    public static ValueConverter fromCode(int code) {
        for (ValueConverter value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
