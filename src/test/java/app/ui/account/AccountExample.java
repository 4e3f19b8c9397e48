/*
 * Walks one session end to end. It binds a phone through BindPhoneController and prints the result
 * screen and the bind callback. It then runs ThirdPartyLoginFlow once with an installed plugin
 * that meets the service's minimum version, and once with no plugin, tapping install in the
 * dialog. Results are printed rather than asserted; only each await asserts.
 */
package app.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.account.R;
import app.plugin.PluginManager;

import com.baidu.platformsdk.widget.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The README's example: on a game's Activity (ScreenTestBase), bind a phone, then log in. */
public class AccountExample extends ScreenTestBase {

    @Test
    public void run() {
        Bundle bundle = new Bundle();
        // Binding type 0 needs no email code or old-phone code in the bundle.
        bundle.putInt("bundle_key_binding_type", 0);
        BindPhoneController bindPhone = new BindPhoneController(manager);
        manager.showController(bindPhone, bundle);
        ((TextView) activity.findViewById(R.id.edtPhoneNo)).setText("13812345678");
        activity.findViewById(R.id.btnGetVerifycode).performClick();
        await(() -> activity.findViewById(R.id.txtSentTip).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.edtVerifycode)).setText(service.sentCodes.get("13812345678"));
        activity.findViewById(R.id.btnSubmit).performClick();
        await(() -> !results.isEmpty());
        // Searching from txtAccount's parent finds the result screen's other texts.
        View result = (View) activity.findViewById(R.id.txtAccount).getParent();
        for (int id : new int[] {R.id.txtTitle, R.id.txtTip, R.id.txtAccount, R.id.txtRemark}) {
            System.out.println("result screen: " + ((TextView) result.findViewById(id)).getText());
        }
        System.out.println("bind callback: " + results);

        results.clear();
        // The bind screen hosts the flow, and the flow's answers go into results.
        ThirdPartyLoginFlow login = new ThirdPartyLoginFlow(bindPhone, (code, msg, data) -> results.add(code + " " + msg));
        service.pluginMinVersion = 3;
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PluginManager.PLUGIN_PACKAGE;
        plugin.versionCode = 3;
        // An installed versionCode of 3 equals pluginMinVersion 3, so both logins are expected to
        // reach the callback.
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        login.loginQQ(1);
        login.loginWeixin(0);
        await(() -> results.size() == 2);
        System.out.println("login callbacks, plugin 3 of 3: " + results);

        // With the plugin removed and installs allowed, the next login opens the plugin dialog,
        // and install can go on to download.
        shadowOf(activity.getPackageManager()).removePackage(PluginManager.PLUGIN_PACKAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        login.loginWeixin(0);
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("no plugin, dialog: " + ((TextView) dialog.findViewById(R.id.txtContent)).getText());
        // btnB is this dialog's install button.
        dialog.findViewById(R.id.btnB).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("install tapped: plugin downloads " + service.pluginDownloads + ", installer sessions "
                + activity.getPackageManager().getPackageInstaller().getAllSessions().size());
    }
}
