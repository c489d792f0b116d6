/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the SDK's settings, built once for init.
 */
package com.sq.sdk.cloudgame;

public class SdkConfig {
    public enum CloudEnv { SQC }

    public enum RenderView { SURFACEVIEW }

    final CloudEnv env;
    BusinessInfo businessInfo;
    String businessChannelCode;
    ISdkInitListener initListener;
    boolean enableLog;

    SdkConfig(CloudEnv env) {
        this.env = env;
    }

    public static class Builder {
        private final SdkConfig config;

        public Builder(CloudEnv env) {
            config = new SdkConfig(env);
        }

        public Builder setBusinessInfo(BusinessInfo info) {
            config.businessInfo = info;
            return this;
        }

        public Builder setSupportH265(boolean support) {
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            config.enableLog = enable;
            return this;
        }

        public Builder setPermissionCheck(boolean check) {
            return this;
        }

        public Builder setRenderView(RenderView view) {
            return this;
        }

        public Builder setCloudType(CloudType type) {
            return this;
        }

        public Builder setBusinessChannelCode(String code) {
            config.businessChannelCode = code;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener listener) {
            config.initListener = listener;
            return this;
        }

        public SdkConfig create() {
            return config;
        }
    }
}
