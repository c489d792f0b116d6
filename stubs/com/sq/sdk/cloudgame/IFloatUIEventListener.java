/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): given the float menu the player inflated from the app's layout.
 */
package com.sq.sdk.cloudgame;

import android.view.View;

public interface IFloatUIEventListener {
    void onFloatMenuCreated(View view);
}
