/*
 * Names the login result callback: an ICallback that carries no data.
 */
package app.ui.account;

import com.baidu.platformsdk.ICallback;

public interface LoginCallback extends ICallback<Void> {
}
