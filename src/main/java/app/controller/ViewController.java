/*
 * A screen pushed onto a ViewControllerManager, which owns its view and lifecycle. Subclasses
 * build the view in onCreateView and react in onShow, while the remaining methods forward to the
 * manager for navigation, loading dialogs and results.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** A screen of a ViewControllerManager: its view is made once, then onShow runs on each show or hide. */
public abstract class ViewController {
    private final ViewControllerManager manager;
    /**
     * Set and cleared only by the manager: it is null until the screen is first shown, and null
     * again after goBack pops it, which makes onCreateView run anew.
     */
    View rootView;
    Bundle bundle;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    public abstract View onCreateView(Activity activity);

    public void onInitView(Activity activity, View rootView) {
    }

    /**
     * Called with true and the bundle when shown, and with false and null when covered or popped.
     */
    public void onShow(boolean isShow, Bundle params) {
    }

    public ViewControllerManager getManager() {
        return manager;
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    public Context getContext() {
        return manager.getActivity();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean canGoBack() {
        return manager.canGoBack();
    }

    public void goBack(Bundle bundle) {
        manager.goBack(bundle);
    }

    public void close() {
        manager.close();
    }

    public void showController(ViewController controller, Bundle bundle) {
        manager.showController(controller, bundle);
    }

    public void showLoading(int resId) {
        manager.showLoading(manager.getActivity().getString(resId));
    }

    public void showLoading(String msg) {
        manager.showLoading(msg);
    }

    public void hideLoading() {
        manager.hideLoading();
    }

    public void notifyResult(int resultCode, String msg, Object data) {
        manager.notifyResult(resultCode, msg, data);
    }
}
