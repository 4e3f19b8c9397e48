// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2;

import com.baidu.sapi2.utils.enums.SocialType;

public class SapiAccount {
    public final SocialType socialType;

    public SapiAccount(SocialType socialType) {
        this.socialType = socialType;
    }
}
