// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    QQ_SSO, WEIXIN
}
