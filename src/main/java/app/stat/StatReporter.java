package app.stat;

import android.content.Context;

import app.api.AccountApi;

/** Sends stat events to the account service off the main thread; a failure is dropped. */
public class StatReporter {
    private final Context context;

    private StatReporter(Context context) {
        this.context = context;
    }

    public static StatReporter getInstance(Context context) {
        // Creates a new instance on every call; it holds only the context.
        return new StatReporter(context);
    }

    public void report(StatEvent event) {
        // A null callback means the answer is dropped, whether success or failure.
        AccountApi.post(context, "stat", null, "type", event.getType());
    }
}
