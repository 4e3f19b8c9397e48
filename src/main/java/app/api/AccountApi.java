/*
 * Sends the account service's phone-binding requests and its plugin query. The six phone methods
 * differ only in path ("phone/code" or "phone/bind"), a type of 0, 1 or 2, and extra fields. Each
 * goes through send, which refuses while the static token is empty, and then through post. post
 * builds a form body from the token and the name/value pairs and writes it, on a new thread, to
 * the resource URL plus the path. It reads the first response line as a query string and hands
 * code, msg and the parsed Uri to the callback on the main thread.
 */
package app.api;

import app.model.plugin.PluginVersionInfo;
import app.util.StringResUtil;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The account service's client: form-encoded POSTs under bdp_account_service_url, off the main
 * thread. The form-encoded answer holds code and msg; callbacks run on the main thread.
 */
public class AccountApi {
    /**
     * Static, so one token serves every request; while it is null or empty, each phone method
     * returns false.
     */
    private static String token;

    /** The signed-in user's token, handed in by the SDK's caller. */
    public static void setToken(String userToken) {
        token = userToken;
    }

    public static boolean requestBindPhoneCode(Context context, String phoneNo, ICallback<Void> callback) {
        return send(context, "phone/code", callback, "type", "0", "phone", phoneNo);
    }

    /**
     * Type 1 adds an email code; a null emailCode is left out of the body by post.
     */
    public static boolean requestChangePhoneCode(Context context, String phoneNo, String emailCode, ICallback<Void> callback) {
        return send(context, "phone/code", callback, "type", "1", "phone", phoneNo, "emailCode", emailCode);
    }

    public static boolean requestNewPhoneCode(Context context, String phoneNo, String oldPhoneCode, ICallback<Void> callback) {
        return send(context, "phone/code", callback, "type", "2", "phone", phoneNo, "oldPhoneCode", oldPhoneCode);
    }

    public static boolean bindPhone(Context context, String phoneNo, String verifyCode, ICallback<Void> callback) {
        return send(context, "phone/bind", callback, "type", "0", "phone", phoneNo, "code", verifyCode);
    }

    public static boolean changePhone(Context context, String phoneNo, String verifyCode, String emailCode, ICallback<Void> callback) {
        return send(context, "phone/bind", callback, "type", "1", "phone", phoneNo, "code", verifyCode, "emailCode", emailCode);
    }

    public static boolean bindNewPhone(Context context, String phoneNo, String verifyCode, String oldPhoneNo, String oldPhoneCode, ICallback<Void> callback) {
        return send(context, "phone/bind", callback, "type", "2", "phone", phoneNo, "code", verifyCode, "oldPhone", oldPhoneNo, "oldPhoneCode", oldPhoneCode);
    }

    /** The login plugin's minimum version and download address; needs no sign-in. */
    public static void queryPluginInfo(Context context, ICallback<PluginVersionInfo> callback) {
        // Sends only the token and skips send's token check. On code 0 the answer must hold an
        // integer minVersion; the -1 path carries null data but never code 0, so data is read only
        // on success.
        post(context, "plugin", (code, msg, data) -> callback.onCallback(code, msg, code == 0
                ? new PluginVersionInfo(Integer.parseInt(data.getQueryParameter("minVersion")), data.getQueryParameter("downloadUrl")) : null));
    }

    /** Sends a signed-in request: false, sending nothing, while no user is signed in. */
    private static boolean send(Context context, String path, ICallback<Void> callback, String... params) {
        // A refused call posts nothing and never calls the callback, so the caller must act on
        // false itself.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        post(context, path, (code, msg, data) -> callback.onCallback(code, msg, null), params);
        return true;
    }

    /** Posts the token and the pairs but null values; a failed connection answers -1. */
    public static void post(Context context, String path, ICallback<Uri> callback, String... params) {
        String url = StringResUtil.getString(context, "bdp_account_service_url") + path;
        // Built on the calling thread but bound to the main looper, so answers land on the main
        // thread whichever thread called post.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable answer;
            try {
                Uri.Builder body = new Uri.Builder().appendQueryParameter("token", token);
                // params must come as name, value pairs; an odd count reads past the end inside
                // the try and so answers -1.
                for (int i = 0; i < params.length; i += 2) {
                    if (params[i + 1] != null) {
                        body.appendQueryParameter(params[i], params[i + 1]);
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
                }
                // Only the first line is read; the "?" prefix lets Uri parse it as a query, so
                // "code=0&msg=ok" yields parameters code and msg.
                Uri data = Uri.parse("?" + new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine());
                int code = Integer.parseInt(data.getQueryParameter("code"));
                answer = () -> callback.onCallback(code, data.getQueryParameter("msg"), data);
            } catch (Exception e) {
                // Every failure, from connecting through parsing a missing code, gets -1, this
                // fixed message and null data.
                answer = () -> callback.onCallback(-1, "网络异常，请稍后重试~", null);
            }
            // With a null callback, as StatReporter passes, the request is still sent but no
            // answer is posted.
            if (callback != null) {
                mainHandler.post(answer);
            }
        }).start();
    }
}
