package app.model.plugin;

/**
 * The account service's answer on the login plugin: the lowest version that may log in, and
 * where to download the plugin.
 */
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
