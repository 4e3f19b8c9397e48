// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2;

import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

/** Signs in at once, unless a test's failNextLogin made the next login fail. */
public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();
    private String nextFailure;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void failNextLogin(String msg) {
        nextFailure = msg;
    }

    /**
     * Calls back at once without the real SDK's sign-in page; a failNextLogin message fails one
     * call only.
     */
    public void loadThirdPartyLogin(WebAuthListener listener, SocialType socialType) {
        if (nextFailure != null) {
            listener.onFailure(new WebAuthResult(nextFailure));
            nextFailure = null;
        } else {
            listener.beforeSuccess(new SapiAccount(socialType));
            listener.onSuccess(new WebAuthResult(""));
        }
    }

    public void loadThirdPartyLogin(WebAuthListener listener, WebSocialLoginDTO dto) {
        loadThirdPartyLogin(listener, dto.socialType);
    }
}
