/*
 * Static entry points that pass events and user ids on to StatisConstant's shared instance and
 * read the OAID. The event overloads differ in the app id and the properties: the overloads
 * without an app id pass null for it.
 */
package com.galravex.statistics;

import com.galravex.lib.oaid.OAIDConstants;
import com.galravex.statistics.constant.StatisConstant;

import java.util.LinkedHashMap;
import java.util.Map;

/** The statistics SDK's entry points. */
public class StatisManager {

    // the device's OAID, null until statistics init has read it
    public static String getOAID() {
        return OAIDConstants.OAID;
    }

    /** A custom event of the main app. */
    public static void setOnEvent(String eventName, Map<String, ?> map) {
        setOnEvent(eventName, null, map);
    }

    /**
     * This passes null properties straight on, unlike the map overloads, which always build a map.
     */
    public static void setOnEvent(String eventName, String appId) {
        StatisConstant.INSTANCE.setOnEvent(eventName, appId, null);
    }

    /** A custom event; entries with a null value are left out. */
    public static void setOnEvent(String eventName, String appId, Map<String, ?> map) {
        // map must not be null, because its entries are read before anything is sent.
        // LinkedHashMap keeps the caller's order, so {a=1, b=null, c=3} is sent as {a=1, c=3}.
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        StatisConstant.INSTANCE.setOnEvent(eventName, appId, properties);
    }

    /** The user later events of the app carry. */
    public static void setUserId(String userId, String appId) {
        StatisConstant.INSTANCE.putUserId(appId, userId);
    }
}
