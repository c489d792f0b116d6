/* Stand-in for the Turing SDK's registry of device states (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

import java.util.HashMap;

public class DeviceStateRegistry {
    public static class StateEntry {
    }

    public static HashMap<String, StateEntry> entries = new HashMap<>();
}
