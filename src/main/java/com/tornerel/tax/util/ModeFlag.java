package com.tornerel.tax.util;

/** Whether the ad settings run in mode 2, as the last parsed config said. */
public class ModeFlag {
    public static volatile boolean mode2;

    public static void set(boolean enabled) {
        mode2 = enabled;
    }
}
