/*
 * Shows a finished bind. On each show the title, masked account, tip and remark come from the
 * bundle, and the close icon finishes the Activity through the manager.
 */
package app.ui.account;

import app.controller.ViewController;
import app.controller.ViewControllerManager;
import app.res.ResourceUtil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Shows a bind's outcome. */
public class BindResultController extends ViewController {
    /**
     * Separate from ViewController's package-private field of the same name, which this package
     * cannot see; it holds the same view the manager stores.
     */
    private View rootView;

    public BindResultController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public View onCreateView(Activity activity) {
        rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_bind_result"), null);
        rootView.findViewById(ResourceUtil.getId(getContext(), "imgClose")).setOnClickListener(v -> close());
        return rootView;
    }

    @Override
    public void onShow(boolean isShow, Bundle params) {
        // A hide, or a null bundle, leaves the texts as last set; a missing key sets null text.
        if (isShow && params != null) {
            setText("txtTitle", params.getString("bundle_key_title"));
            setText("txtAccount", params.getString("bundle_key_account"));
            setText("txtTip", params.getString("bundle_key_tip"));
            setText("txtRemark", params.getString("bundle_key_remark"));
        }
        super.onShow(isShow, params);
    }

    private void setText(String id, String text) {
        ((TextView) rootView.findViewById(ResourceUtil.getId(getContext(), id))).setText(text);
    }
}
