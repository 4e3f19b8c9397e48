/*
 * Counts whole seconds on the main thread for an owner it holds only weakly. start resets the
 * count and calls onStart, then onTick runs with 0, 1, 2 and so on, each tick timed from the
 * start. stop ends the count and calls onFinish. If the owner is collected, ticking simply stops
 * without onFinish.
 */
package app.ui.account.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/** Ticks each second on the main thread until stop(), or until its weakly held owner is gone. */
public abstract class CountdownTask<T> {
    private final WeakReference<T> ownerRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int elapsedSeconds;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            T owner = ownerRef.get();
            // A collected owner ends the count here, so isRunning turns false without onFinish.
            running = owner != null;
            if (running) {
                onTick(owner, elapsedSeconds++);
            }
            if (running) {
                // Timed from the start: a late tick delays none after it.
                handler.postAtTime(this, startTime + 1000L * elapsedSeconds);
            }
        }
    };

    public CountdownTask(T owner) {
        ownerRef = new WeakReference<>(owner);
    }

    public void start() {
        running = true;
        elapsedSeconds = 0;
        startTime = SystemClock.uptimeMillis();
        onStart(ownerRef.get());
        // The first tick runs with 0 as soon as the main thread is free.
        handler.post(tick);
    }

    public void stop() {
        // A second stop, or one after the owner is gone, does nothing, so onFinish runs only for a
        // count still going.
        if (running) {
            running = false;
            handler.removeCallbacks(tick);
            T owner = ownerRef.get();
            if (owner != null) {
                onFinish(owner);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void onStart(T owner);

    public abstract void onTick(T owner, int elapsedSeconds);

    public abstract void onFinish(T owner);
}
