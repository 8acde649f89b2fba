package de.velnerex.crm.module.entity.field;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer that runs a task after a delay, e.g. a lookup validation or a search once the
 * user has stopped typing. Callers stop the pending timer and start a new one on every change, so
 * only the last change within the delay runs the task. The task runs on the timer's own (daemon)
 * thread, not on the UI thread.
 */
public class DelayTimer {

    /**
     * Delay used when no delay is given.
     */
    public static final long DEFAULT_DELAY_MILLIS = 1000L;

    private final long mDelayMillis;
    private Timer mTimer;

    /**
     * A timer with the default delay of {@link #DEFAULT_DELAY_MILLIS} ms.
     */
    public DelayTimer(Context context) {
        this(DEFAULT_DELAY_MILLIS);
    }

    /**
     * @param delayMillis delay in milliseconds before the task runs; 0 or less runs it at once on
     *                    the timer thread
     */
    public DelayTimer(long delayMillis) {
        // Negative delays become 0, because Timer.schedule throws IllegalArgumentException on a
        // negative delay.
        mDelayMillis = Math.max(0L, delayMillis);
    }

    /**
     * Stops a task still pending on this timer and schedules the given one.
     *
     * @param name name of the timer thread
     * @param task the task to run once the delay has passed
     */
    public synchronized void startDelayTimer(String name, TimerTask task) {
        // Cancelling the old Timer drops its pending task, so only the latest task runs. A
        // TimerTask can be scheduled only once, so callers pass a new task each time.
        stopDelayClickTimer();
        // A daemon thread does not keep the process alive. Each call starts a new thread, which
        // ends when the timer is cancelled.
        mTimer = new Timer(name != null ? name : "DelayTimer", true);
        mTimer.schedule(task, mDelayMillis);
    }

    /**
     * Cancels the pending task, if any. A task already running is not interrupted.
     */
    public synchronized void stopDelayClickTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // A cancelled Timer cannot schedule again, so the next start creates a fresh one.
            mTimer = null;
        }
    }

    /**
     * Cancels the pending task and releases the timer thread.
     */
    public void dispose() {
        stopDelayClickTimer();
    }
}
