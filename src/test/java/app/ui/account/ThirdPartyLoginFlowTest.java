/*
 * Checks ThirdPartyLoginFlow's plugin check before each login. A current plugin lets the login's
 * result through to the callback, while an old or missing one opens a dialog. Install asks for
 * permission before handing the downloaded APK to the installer.
 */
package app.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.provider.Settings;
import android.widget.TextView;

import app.account.R;
import app.plugin.PluginManager;

import com.baidu.sapi2.PassportSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyLoginFlowTest extends ScreenTestBase {

    /**
     * The service asks for version 3; a pluginVersion of 0 installs nothing, so the plugin reads
     * as missing.
     */
    ThirdPartyLoginFlow flow(int pluginVersion) {
        service.pluginMinVersion = 3;
        if (pluginVersion > 0) {
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = PluginManager.PLUGIN_PACKAGE;
            plugin.versionCode = pluginVersion;
            shadowOf(activity.getPackageManager()).installPackage(plugin);
        }
        // A result screen with a null bundle serves as the host, and its texts stay unset.
        BindResultController host = new BindResultController(manager);
        manager.showController(host, null);
        return new ThirdPartyLoginFlow(host, (code, msg, data) -> results.add(code + " " + msg));
    }

    Dialog dialog(String content, String install) {
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(content, ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(install, ((TextView) dialog.findViewById(R.id.btnB)).getText().toString());
        return dialog;
    }

    @Test
    public void aLoginAfterTheCheckGivesTheSdksResultAndAFailedCheckAToast() {
        ThirdPartyLoginFlow flow = flow(3);
        flow.loginQQ(1);
        await(() -> results.size() == 1);
        PassportSDK.getInstance().failNextLogin("已取消");
        flow.loginWeixin(0);
        await(() -> results.size() == 2);
        PassportSDK.getInstance().failNextLogin("");
        flow.loginQQ(0);
        await(() -> results.size() == 3);
        // Success gives code 0 with an empty msg; a failure keeps its message, and an empty
        // failure message arrives as 未知错误.
        assertEquals("[0 , -1001 已取消, -1001 未知错误]", results.toString());
        // A successful loginQQ reports qq_login; the failed loginWeixin reports nothing.
        await(() -> service.stats.contains("qq_login"));
        assertFalse(service.stats.contains("weixin_login"));

        // With the service down, the check gets AccountApi's -1 answer, shown as its fixed toast.
        service.stop();
        flow.loginQQ(0);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请稍后重试~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPluginTooOldOpensTheUpdateDialog() {
        // Version 2 is below the minimum of 3, so no login runs and no result arrives.
        flow(2).loginWeixin(0);
        dialog("登录插件版本过低，请更新", "更新");
        assertTrue(results.isEmpty());
    }

    @Test
    public void installAsksForThePermissionThenHandsThePluginToTheInstaller() {
        flow(0).loginQQ(0);
        Dialog dialog = dialog("请先安装登录插件", "安装");
        // Without the install permission, the tap opens the system setting, keeps the dialog open
        // and downloads nothing.
        dialog.findViewById(R.id.btnB).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, service.pluginDownloads);

        // Once installs are allowed, the tap closes the dialog, shows a loading dialog until the
        // download ends, and fetches the APK once.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.btnB).performClick();
        assertFalse(dialog.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals(1, service.pluginDownloads);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Marks the committed session as succeeded in the shadow installer.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
    }
}
