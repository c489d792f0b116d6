/* Stand-in for the Netease quick-login SDK: the look of its authorisation page, which the stand-in does not show. */
package com.netease.nis.quicklogin.helper;

public class UnifyUiConfig {
    private final String navigationTitle;

    private UnifyUiConfig(Builder builder) {
        navigationTitle = builder.navigationTitle;
    }

    public String getNavigationTitle() {
        return navigationTitle;
    }

    public static class Builder {
        private String navigationTitle = "";

        public Builder setNavigationTitle(String title) {
            navigationTitle = title;
            return this;
        }

        public UnifyUiConfig build() {
            return new UnifyUiConfig(this);
        }
    }
}
