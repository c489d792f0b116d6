package com.galravex.lib.bean;

import com.galravex.lib.network.net.domain.DomainType;

/**
 * The init params of one appId (the main module or a plugin module) and what its init found out.
 */
public class InitParameter {
    private final String appId;
    private final String appKey;
    private final String channel;
    private boolean authSuc;
    private boolean reportDeviceLogin;
    private final boolean main;
    private final int durationPeriod;
    private final DomainType domainType;

    public InitParameter(String appId, String appKey, String channel, boolean authSuc, boolean reportDeviceLogin,
                         boolean isMain, int durationPeriod, DomainType domainType) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.authSuc = authSuc;
        this.reportDeviceLogin = reportDeviceLogin;
        this.main = isMain;
        this.durationPeriod = durationPeriod;
        this.domainType = domainType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAuthSuc() {
        return authSuc;
    }

    public void setAuthSuc(boolean authSuc) {
        this.authSuc = authSuc;
    }

    public boolean isReportDeviceLogin() {
        return reportDeviceLogin;
    }

    public void setReportDeviceLogin(boolean reportDeviceLogin) {
        this.reportDeviceLogin = reportDeviceLogin;
    }

    public boolean isMain() {
        return main;
    }

    public int getDurationPeriod() {
        return durationPeriod;
    }

    public DomainType getDomainType() {
        return domainType;
    }
}
