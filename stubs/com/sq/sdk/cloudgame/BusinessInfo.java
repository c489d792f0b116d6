/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the business account the SDK's service knows the app by.
 */
package com.sq.sdk.cloudgame;

public class BusinessInfo {
    public String serverToken;
    public String proId;
    public String memId;
    public String appLicenseId;
    public String domainName;
}
