/* Stand-in for a Turing SDK lookup table (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Avocado {
    public static Map<String, Set<String>> map = new HashMap<>();
}
