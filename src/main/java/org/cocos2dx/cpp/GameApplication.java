/*
 * Starts the cloud phone module's application-level setup as soon as the process creates its
 * Application, before any activity runs.
 */
package org.cocos2dx.cpp;

import android.app.Application;

import com.galravex.cloudphone.SDKCloudPhoneManager;

/** The game's application: the app-level hooks of the SDK's modules. */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKCloudPhoneManager.INSTANCE.initInApplication(this);
    }
}
