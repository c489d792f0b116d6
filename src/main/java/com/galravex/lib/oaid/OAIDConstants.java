package com.galravex.lib.oaid;

/**
 * The device's OAID once it is known (null until then).
 */
public class OAIDConstants {
    public static String OAID;
}
