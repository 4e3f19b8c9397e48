package com.baidu.platformsdk;

/** An asynchronous answer: resultCode 0 on success, else a failure that resultMsg describes. */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultMsg, T data);
}
