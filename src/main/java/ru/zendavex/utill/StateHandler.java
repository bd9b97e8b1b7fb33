/*
 * Defers work while no Activity is attached. pause detaches the Activity; while detached, run and
 * runOnUiThread queue runnables in arrival order. resume attaches a new Activity and drains both
 * queues: plain runnables first, then UI ones, all run synchronously on the thread calling resume
 * instead of being posted.
 */
package ru.zendavex.utill;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateHandler {
    private final List<Runnable> queueBuffer = Collections.synchronizedList(new ArrayList<Runnable>());
    private final List<Runnable> queueBufferUI = Collections.synchronizedList(new ArrayList<Runnable>());

    private Activity activity;

    public final synchronized void resume(Activity container) {
        activity = container;
        while (queueBuffer.size() > 0) {
            Runnable runnable = queueBuffer.get(0);
            // Each item is removed before it runs, and the lock is reentrant, so a queued runnable
            // that calls run executes immediately.
            queueBuffer.remove(0);
            runnable.run();
        }
        while (queueBufferUI.size() > 0) {
            Runnable runnable = queueBufferUI.get(0);
            queueBufferUI.remove(0);
            runnable.run();
        }
    }

    public final synchronized void pause() {
        activity = null;
    }

    public final synchronized void run(Runnable r) {
        if (activity == null) {
            queueBuffer.add(r);
        } else {
            r.run();
        }
    }

    public final synchronized void runOnUiThread(Runnable r) {
        if (activity == null) {
            queueBufferUI.add(r);
        } else {
            activity.runOnUiThread(r);
        }
    }
}
