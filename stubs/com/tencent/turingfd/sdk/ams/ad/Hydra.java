/* Stand-in for the Turing SDK's locale list holder (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Hydra {
    public List<Locale> locales = new ArrayList<>();
}
