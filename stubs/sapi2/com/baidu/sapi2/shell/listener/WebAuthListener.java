// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.result.WebAuthResult;

public interface WebAuthListener {
    void beforeSuccess(SapiAccount sapiAccount);

    void onSuccess(WebAuthResult result);

    void onFailure(WebAuthResult result);
}
