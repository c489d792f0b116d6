/*
 * One renderer command's action, called with the command's parameter.
 */
package com.cylara.acsdk.media;

/** Handler of one named renderer command. */
public interface CommandHandler {
    void handle(Object param);
}
