/*
 * Starts a QQ or Weixin login through PassportSDK, but only after the server-side plugin query
 * confirms that the installed plugin meets the required version. Each login method wraps the SDK
 * call in a LoginStep that checkPluginVersion runs when the check passes; otherwise a dialog
 * offers to install or update the plugin, whose download uses the URL and minimum version saved by
 * that query. The shared webAuthListener turns the SDK's success or failure into a LoginCallback
 * result of 0 or -1001.
 */
package app.ui.account;

import app.api.AccountApi;
import app.controller.ViewController;
import app.login.sapi.plugin.PluginLoader;
import app.model.plugin.PluginVersionInfo;
import app.plugin.DownloadCallback;
import app.plugin.PluginInfo;
import app.plugin.PluginManager;
import app.stat.StatEvent;
import app.stat.StatKeys;
import app.stat.StatReporter;
import app.util.LogUtil;
import app.util.StringResUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public class ThirdPartyLoginFlow {

    private Activity activity;
    private ViewController host;
    private LoginCallback callback;

    /**
     * Defaults used until a successful plugin query overwrites them; downloadPlugin reads whatever
     * the latest query left.
     */
    private String downloadUrl = "https://plugin.example/v1/app-release-3.apk";
    private int minVersion = 0;

    public ThirdPartyLoginFlow(ViewController host, LoginCallback callback) {
        this.host = host;
        this.activity = host.getActivity();
        this.callback = callback;
    }

    /**
     * A deferred action that checkPluginVersion runs once the installed plugin is new enough.
     */
    public interface LoginStep {
        void execute();
    }

    private void checkPluginVersion(final LoginStep next) {
        AccountApi.queryPluginInfo(activity, new ICallback<PluginVersionInfo>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, PluginVersionInfo versionInfo) {
                // A null versionInfo counts as failure; both failure paths show a fixed
                // network-error toast and drop the pending step.
                if (resultCode == 0 && versionInfo != null) {
                    downloadUrl = versionInfo.getDownloadUrl();
                    minVersion = versionInfo.getMinVersion();
                    PluginInfo pluginInfo = PluginManager.getInstalledInfo(activity);
                    // A null next also falls through to the install dialog, even when the
                    // installed version is new enough.
                    if (pluginInfo.getVersionCode() >= minVersion && next != null) {
                        next.execute();
                    } else {
                        showInstallDialogFor(pluginInfo);
                    }
                } else {
                    ToastUtil.show(activity, "网络异常，请稍后重试~");
                }
            }
        });
    }

    public void loginQQ(int scope) {
        // Only scope 1 is reported to stats; the login proceeds for any scope.
        if (scope == 1) {
            StatReporter.getInstance(activity).report(new StatEvent().setType(StatKeys.QQ_LOGIN));
        }
        checkPluginVersion(new LoginStep() {
            @Override
            public void execute() {
                PassportSDK.getInstance().loadThirdPartyLogin(webAuthListener, SocialType.QQ_SSO);
            }
        });
    }

    public void loginWeixin(int scope) {
        if (scope == 1) {
            StatReporter.getInstance(activity).report(new StatEvent().setType(StatKeys.WEIXIN_LOGIN));
        }
        checkPluginVersion(new LoginStep() {
            @Override
            public void execute() {
                WebSocialLoginDTO dto = new WebSocialLoginDTO();
                dto.socialType = SocialType.WEIXIN;
                PassportSDK.getInstance().loadThirdPartyLogin(webAuthListener, dto);
            }
        });
    }

    private void showInstallDialogFor(PluginInfo info) {
        final ConfirmDialog dialog;
        String message, okLabel;
        // The installed version picks the wording: a positive value asks to update, zero or less
        // asks to install.
        if (info.getInstalledVersion() > 0) {
            message = StringResUtil.getString(activity, "bdp_account_weixin_app_need_update");
            okLabel = StringResUtil.getString(activity, "bdp_account_weixin_app_update");
        } else {
            message = StringResUtil.getString(activity, "bdp_account_weixin_app_not_installed");
            okLabel = StringResUtil.getString(activity, "bdp_account_weixin_app_install");
        }
        dialog = new ConfirmDialog(activity);
        StatReporter.getInstance(activity).report(new StatEvent().setType(StatKeys.WEIXIN_PLUGIN_DIALOG_SHOW));
        // Button A only dismisses and records the choice; no login continues from this dialog.
        dialog.setButtonA(StringResUtil.getString(activity, "bdp_account_weixin_pay_by_others"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatReporter.getInstance(activity).report(new StatEvent().setType(StatKeys.WEIXIN_PLUGIN_DIALOG_OTHERS));
            }
        }, ConfirmDialog.ButtonType.notSuggestion).setButtonB(okLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without install permission the tap is ignored and the dialog stays open.
                if (!PermissionUtils.checkApkInstallPermission(host.getActivity())) {
                    return;
                }
                dialog.dismiss();
                downloadPlugin();
                StatReporter.getInstance(activity).report(new StatEvent().setType(StatKeys.WEIXIN_PLUGIN_DIALOG_INSTALL));
            }
        }).setContent(message);
        dialog.show();
    }

    private void downloadPlugin() {
        LogUtil.log(PluginLoader.class.getSimpleName(), "downloadPlugin .");
        host.showLoading(null);
        // The loading dialog is hidden for every result code; the login is not resumed after the
        // download.
        PluginManager.download(activity, minVersion, downloadUrl, new DownloadCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage) {
                host.hideLoading();
            }
        });
    }

    /**
     * Created with the instance, so it exists before either login method hands it to PassportSDK.
     */
    private final WebAuthListener webAuthListener = new WebAuthListener() {

        @Override
        public void beforeSuccess(SapiAccount sapiAccount) {
            LogUtil.log("ThirdPartyLoginFlow", "login beforeSuccess()");
        }

        @Override
        public void onSuccess(WebAuthResult sapiResult) {
            LogUtil.log("ThirdPartyLoginFlow", "login onSuccess() ");
            if (callback != null) {
                callback.onCallback(0, "", null);
            }
        }

        @Override
        public void onFailure(WebAuthResult sapiResult) {
            LogUtil.log("ThirdPartyLoginFlow", "login onFailed()");
            String msg = sapiResult.getResultMsg();
            if (callback != null) {
                if (!TextUtils.isEmpty(msg)) {
                    // Every failure maps to -1001, with a fixed fallback text when the SDK gives
                    // no message; a null callback drops the result.
                    callback.onCallback(-1001, msg, null);
                } else {
                    callback.onCallback(-1001, "未知错误", null);
                }
            }
        }
    };
}
