/* Stand-in for the Turing SDK's tagged id entry (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

public class TokenEntry {
    public String tag;
    public String value;
}
