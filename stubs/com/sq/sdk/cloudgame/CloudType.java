/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the kind of cloud session.
 */
package com.sq.sdk.cloudgame;

public enum CloudType {
    CLOUD_TYPE_APP
}
