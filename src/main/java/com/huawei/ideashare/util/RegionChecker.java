package com.huawei.ideashare.util;

import java.util.Locale;

public final class RegionChecker {
    private RegionChecker() {
    }

    /**
     * Outside China the app shows the alternate (overseas) privacy and licence pages.
     */
    public static boolean isAlternateRegion() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
