package com.galravex.statistics;

/** The statistics SDK's entry points. */
public class StatisManager {
    private static volatile String oaid;

    // the device's OAID, null until statistics init has read it
    public static String getOAID() {
        return oaid;
    }
}
