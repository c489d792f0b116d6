/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): told how a screenshot push request ended (0 = taken).
 */
package com.sq.sdk.cloudgame;

public interface IScreenshotCallback {
    boolean onResult(int code, String msg);
}
