/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): told how init ended, on the main thread.
 */
package com.sq.sdk.cloudgame;

public interface ISdkInitListener {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
