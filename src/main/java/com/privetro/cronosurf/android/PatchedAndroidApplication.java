/*
 * An AndroidApplication that, on each pause, queues DrawFrameRunnable on a single background
 * thread before the framework's own pause runs. Tasks run one at a time in submit order. The
 * executor is shut down when the activity is destroyed.
 */
package com.privetro.cronosurf.android;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatchedAndroidApplication extends AndroidApplication {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Runnable pauseTask = new DrawFrameRunnable(this);

    @Override
    protected void onPause() {
        // The task is submitted before super.onPause, so it is queued ahead of the framework
        // pause.
        executor.submit(pauseTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A task already queued still runs.
        executor.shutdown();
        super.onDestroy();
    }
}
