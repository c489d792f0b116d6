package com.galravex.lib.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens; keeps the live ones so that clearAllActivity can close them all (after a
 * login, a logout or a register).
 */
public class BaseActivity extends Activity {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /** The SDK screens' light page colour behind their content. */
    public void setWindowBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(0xF5, 0xF5, 0xF5)));
    }

    public static void clearAllActivity() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
        ACTIVITIES.clear();
    }
}
