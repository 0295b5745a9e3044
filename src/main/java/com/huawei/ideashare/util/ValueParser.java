package com.huawei.ideashare.util;

/**
 * Reads numbers sent as text.
 */
public final class ValueParser {
    private ValueParser() {
    }

    /**
     * The number in the text, or 0 when there is none.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
