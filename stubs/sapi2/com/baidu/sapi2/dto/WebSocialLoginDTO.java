// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2.dto;

import com.baidu.sapi2.utils.enums.SocialType;

public class WebSocialLoginDTO {
    public SocialType socialType;
}
