/*
 * Overwritten by ApmRequestHelper.requestStsToken each time a token request is built.
 */
package apm.sdk.core.report;

/** The full address of the STS token request, set as it is sent. */
public final class StsTokenUrl {
    public static String url = "";

    private StsTokenUrl() {
    }
}
