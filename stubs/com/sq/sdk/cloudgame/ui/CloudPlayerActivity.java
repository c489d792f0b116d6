/*
 * Stand-in for the cloud-game SDK's player screen (com.sq.sdk.cloudgame.ui, another company's): it shows
 * no stream, only the app's float menu, whose views named in customizeViewIds go to the session's
 * listener; the lifecycle listener hears it made and gone.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.StartConfig;

public class CloudPlayerActivity extends Activity {
    private StartConfig session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = CloudSdk.getInstance().session();
        if (session == null) {
            finish();
            return;
        }
        CloudSdk.getInstance().attach(this);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        FloatUIConfig ui = session.floatUIConfig;
        if (ui != null && ui.floatMenuLayoutResId != 0) {
            View menu = getLayoutInflater().inflate(ui.floatMenuLayoutResId, root, false);
            root.addView(menu);
            if (ui.customizeViewIds != null && session.listener != null) {
                for (int id : ui.customizeViewIds) {
                    View view = menu.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> session.listener.onMenuClick(this, v));
                    }
                }
            }
            if (ui.floatUIEventListener != null) {
                ui.floatUIEventListener.onFloatMenuCreated(menu);
            }
        }
        if (session.lifecycleListener != null) {
            session.lifecycleListener.onCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            CloudSdk.getInstance().detach(this);
            if (session.lifecycleListener != null) {
                session.lifecycleListener.onDestroy(this);
            }
        }
    }
}
