/*
 * Event type strings that StatReporter sends as the type field; the login tests expect qq_login
 * after a successful loginQQ.
 */
package app.stat;

public class StatKeys {
    public static final String QQ_LOGIN = "qq_login";
    public static final String WEIXIN_LOGIN = "weixin_login";
    public static final String WEIXIN_PLUGIN_DIALOG_SHOW = "weixin_plugin_dialog_show";
    public static final String WEIXIN_PLUGIN_DIALOG_OTHERS = "weixin_plugin_dialog_others";
    public static final String WEIXIN_PLUGIN_DIALOG_INSTALL = "weixin_plugin_dialog_install";
}
