package com.bramelio.plugin.pay.task;

import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.state.SdkState;

public final class PayCleanupTask implements Runnable {

    public final PayTimeoutTask owner;

    public PayCleanupTask(PayTimeoutTask owner) {
        this.owner = owner;
    }

    /**
     * Runs on the UI thread after the timeout. It clears the recorded error and resets the SDK
     * state before deliverResult().
     */
    @Override
    public final void run() {
        ErrorHolder.reporter.clear();
        SdkState.instance.reset();
        owner.activity.deliverResult();
    }
}
