/*
 * Keeps a stack of ViewControllers whose views all live in one FrameLayout, which replaces the
 * Activity's content. showController hides the current top and pushes the new screen, creating its
 * view only if it has none. goBack pops and discards the top view, then reshows the screen beneath
 * with a new bundle. Results from any screen go to the single callback given at construction.
 */
package app.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.baidu.platformsdk.ICallback;

import java.util.ArrayDeque;

/** A stack of screens in the caller's Activity; what they notify reaches the caller's callback. */
public class ViewControllerManager {
    private final Activity activity;
    private final ICallback<Object> callback;
    private final FrameLayout container;
    private final ArrayDeque<ViewController> stack = new ArrayDeque<>();
    private ProgressDialog loadingDialog;

    public ViewControllerManager(Activity activity, ICallback<Object> callback) {
        this.activity = activity;
        this.callback = callback;
        container = new FrameLayout(activity);
        // Replaces whatever the Activity showed; every screen's view is added under this
        // container.
        activity.setContentView(container);
    }

    public Activity getActivity() {
        return activity;
    }

    public void showController(ViewController controller, Bundle bundle) {
        // The covered screen's view is only set GONE, not removed, so going back shows it without
        // rebuilding it.
        ViewController previous = stack.peek();
        if (previous != null) {
            previous.onShow(false, null);
            previous.rootView.setVisibility(View.GONE);
        }
        stack.push(controller);
        if (controller.rootView == null) {
            controller.rootView = controller.onCreateView(activity);
            controller.onInitView(activity, controller.rootView);
            container.addView(controller.rootView);
        }
        show(controller, bundle);
    }

    public boolean canGoBack() {
        return stack.size() > 1;
    }

    public void goBack(Bundle bundle) {
        // pop throws on an empty stack, and with one screen left the peek below returns null;
        // callers check canGoBack first.
        ViewController top = stack.pop();
        top.onShow(false, null);
        container.removeView(top.rootView);
        // Clearing rootView means a popped screen that is shown again gets a fresh view from
        // onCreateView.
        top.rootView = null;
        show(stack.peek(), bundle);
    }

    private void show(ViewController controller, Bundle bundle) {
        controller.bundle = bundle;
        controller.rootView.setVisibility(View.VISIBLE);
        controller.onShow(true, bundle);
    }

    public void close() {
        // Dismissing first keeps the dialog from outliving the finishing Activity's window.
        hideLoading();
        activity.finish();
    }

    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
    }

    public void showLoading(String msg) {
        // One dialog is made lazily and reused; because it is not cancelable, the back key does
        // not dismiss it, but hideLoading does.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void notifyResult(int resultCode, String msg, Object data) {
        if (callback != null) {
            callback.onCallback(resultCode, msg, data);
        }
    }
}
