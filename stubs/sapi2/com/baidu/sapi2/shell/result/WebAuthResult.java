// Stand-in for the sign-in SDK (see README).
package com.baidu.sapi2.shell.result;

public class WebAuthResult {
    private final String resultMsg;

    public WebAuthResult(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
