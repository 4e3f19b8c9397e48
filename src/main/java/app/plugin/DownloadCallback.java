/*
 * Receives a plugin download's outcome: code 0 with a null message, or -1 with an error message.
 */
package app.plugin;

public interface DownloadCallback {
    void onResult(int resultCode, String resultMessage);
}
