package app.plugin;

/** The installed login plugin; its version is 0 when it isn't installed. */
public class PluginInfo {
    private final int versionCode;

    public PluginInfo(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the same value as getVersionCode; 0 means not installed.
     */
    public int getInstalledVersion() {
        return versionCode;
    }
}
