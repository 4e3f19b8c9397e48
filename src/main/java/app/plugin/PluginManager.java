/*
 * Looks up the installed login plugin and installs a newer one. getInstalledInfo reports the
 * installed versionCode, or 0 if the plugin is absent. download streams the APK from a URL
 * straight into a PackageInstaller session on a new thread, registers a receiver for the session's
 * status broadcast, commits, and tells the callback on the main thread. The callback sees 0 once
 * the commit is handed over, before the install finishes. The receiver then starts the user
 * confirmation if the status carries one.
 */
package app.plugin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The login plugin is a separate APK. */
public class PluginManager {
    public static final String PLUGIN_PACKAGE = "app.login.plugin";
    private static final String ACTION_INSTALL_STATUS = "app.plugin.INSTALL_STATUS";

    public static PluginInfo getInstalledInfo(Context context) {
        try {
            return new PluginInfo(context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new PluginInfo(0);
        }
    }

    /** Fetches the APK off the main thread for the installer; answers on the main thread. */
    public static void download(Context context, int minVersion, String url, DownloadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The application context outlives the caller, and the receiver registered below stays on
        // it until the final status.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            // Success is the default; only an exception in the block below replaces it with -1.
            Runnable answer = () -> callback.onResult(0, null);
            try (InputStream in = new URL(url).openStream()) {
                PackageInstaller installer = app.getPackageManager().getPackageInstaller();
                int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                    // A length of -1 means the size is not known in advance; with minVersion 3 the
                    // entry is named plugin-3.apk.
                    try (OutputStream out = session.openWrite("plugin-" + minVersion + ".apk", 0, -1)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Registered before commit, so no status broadcast can arrive before a
                    // receiver exists.
                    app.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context c, Intent intent) {
                            // A status waiting for the user's confirmation carries the intent to ask.
                            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                            if (confirm != null) {
                                c.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                // A status without a confirmation intent is taken as final, and
                                // the receiver removes itself.
                                c.unregisterReceiver(this);
                            }
                        }
                    }, new IntentFilter(ACTION_INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);
                    Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(app.getPackageName());
                    // Using the session id as the request code keeps each session's PendingIntent
                    // distinct; it must be mutable so the installer can add its status extras.
                    session.commit(PendingIntent.getBroadcast(app, sessionId, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
                }
            } catch (Exception e) {
                answer = () -> callback.onResult(-1, "插件下载失败，请稍后重试~");
            }
            mainHandler.post(answer);
        }).start();
    }
}
