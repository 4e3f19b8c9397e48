package app.login.sapi.plugin;

/** Loads the login plugin; here its name only tags the log. */
public class PluginLoader {
}
