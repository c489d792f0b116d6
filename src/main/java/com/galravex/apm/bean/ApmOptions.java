/*
 * Carries the user and server ids attached to APM reports; both are null until assigned.
 */
package com.galravex.apm.bean;

/** Who the APM reports are about: the game's user and server (empty until the game tells them). */
public class ApmOptions {
    public String userId;
    public String serverId;
}
