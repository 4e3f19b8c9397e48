package com.baidu.platformsdk;

/** An asynchronous answer; resultCode 0 is success. */
public interface ICallback<T> {
    /**
     * Any code other than 0 is a failure, e.g. -1 for a failed connection in AccountApi.
     */
    void onCallback(int resultCode, String resultMsg, T data);
}
