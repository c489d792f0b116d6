/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): one cloud session: the device to connect to, its credentials, the app's UI for the player and listeners.
 */
package com.sq.sdk.cloudgame;

import java.util.ArrayList;

public class StartConfig {
    public final String clientToken;
    public final String clientSecretKey;
    public String pkgName;
    public String userId;
    public String userPhoneId;
    public int bindStatus;
    public String instanceId;
    public String deviceId;
    public ArrayList<String> deviceNames;
    public long regionId;
    public String domainName;
    public FloatUIConfig floatUIConfig;
    public LoadingUIConfig loadingUIConfig;
    public DialogUIConfig dialogUIConfig;
    public int orientation;
    public String gameConfig;
    public ICloudLifecycleListener lifecycleListener;
    public ICloudSdkListener listener;

    StartConfig(String clientToken, String clientSecretKey) {
        this.clientToken = clientToken;
        this.clientSecretKey = clientSecretKey;
    }

    public static class Builder {
        private final StartConfig config;

        public Builder(String clientToken, String clientSecretKey) {
            config = new StartConfig(clientToken, clientSecretKey);
        }

        public Builder setPkgName(String pkgName) {
            config.pkgName = pkgName;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserPhoneId(String userPhoneId) {
            config.userPhoneId = userPhoneId;
            return this;
        }

        public Builder setBindStatus(int bindStatus) {
            config.bindStatus = bindStatus;
            return this;
        }

        public Builder setInstanceId(String instanceId) {
            config.instanceId = instanceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceNameList(ArrayList<String> names) {
            config.deviceNames = names;
            return this;
        }

        public Builder setRegionId(long regionId) {
            config.regionId = regionId;
            return this;
        }

        public Builder setDomainName(String domainName) {
            config.domainName = domainName;
            return this;
        }

        public Builder customizeFloatUiConfig(FloatUIConfig floatUIConfig) {
            config.floatUIConfig = floatUIConfig;
            return this;
        }

        public Builder setLoadingUIConfig(LoadingUIConfig loadingUIConfig) {
            config.loadingUIConfig = loadingUIConfig;
            return this;
        }

        public Builder setDialogUIConfig(DialogUIConfig dialogUIConfig) {
            config.dialogUIConfig = dialogUIConfig;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setGameConfig(String gameConfig) {
            config.gameConfig = gameConfig;
            return this;
        }

        public Builder setLifecycleListener(ICloudLifecycleListener listener) {
            config.lifecycleListener = listener;
            return this;
        }

        public Builder setListener(ICloudSdkListener listener) {
            config.listener = listener;
            return this;
        }

        public StartConfig create() {
            return config;
        }
    }
}
