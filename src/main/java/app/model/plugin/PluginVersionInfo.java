/*
 * An immutable pair of the login plugin's minimum version and download URL, built by
 * AccountApi.queryPluginInfo from a successful answer.
 */
package app.model.plugin;

public class PluginVersionInfo {
    private final int minVersion;
    private final String downloadUrl;

    public PluginVersionInfo(int minVersion, String downloadUrl) {
        this.minVersion = minVersion;
        this.downloadUrl = downloadUrl;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
