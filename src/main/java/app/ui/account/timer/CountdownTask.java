package app.ui.account.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/** Ticks each second on the main thread until stop(), or until its weakly held module is gone. */
public abstract class CountdownTask<T> {
    private final WeakReference<T> moduleRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int elapsedSeconds;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            T module = moduleRef.get();
            running = module != null;
            if (running) {
                onTick(module, elapsedSeconds++);
            }
            if (running) {
                // Timed from the start: a late tick delays none after it.
                handler.postAtTime(this, startTime + 1000L * elapsedSeconds);
            }
        }
    };

    public CountdownTask(T module) {
        moduleRef = new WeakReference<>(module);
    }

    public void start() {
        running = true;
        elapsedSeconds = 0;
        startTime = SystemClock.uptimeMillis();
        onStart(moduleRef.get());
        handler.post(tick);
    }

    public void stop() {
        if (running) {
            running = false;
            handler.removeCallbacks(tick);
            T module = moduleRef.get();
            if (module != null) {
                onFinish(module);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void onStart(T module);

    public abstract void onTick(T module, int elapsedSeconds);

    public abstract void onFinish(T module);
}
