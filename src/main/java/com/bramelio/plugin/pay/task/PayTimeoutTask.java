package com.bramelio.plugin.pay.task;

import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.Date;

public final class PayTimeoutTask implements Runnable {

    public final PayMethodActivity activity;
    public final Date startTime;

    public PayTimeoutTask(PayMethodActivity activity, Date startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        // Spins without sleeping and checks the elapsed time in milliseconds on each pass. After
        // 20 ms it posts the cleanup to the UI thread; if activity.resultGiven becomes true first, it stops
        // without cleaning up.
        while (true) {
            Date now = new Date(System.currentTimeMillis());
            long time = now.getTime() - startTime.getTime();
            if (time >= 20L) {
                activity.runOnUiThread(new PayCleanupTask(this));
                break;
            } else if (activity.resultGiven) {
                break;
            }
        }
    }
}
