package app.example;

import static app.ui.account.BindPhoneControllerTest.await;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.account.R;
import app.api.AccountApi;
import app.controller.ViewControllerManager;
import app.stub.AccountServiceStub;
import app.ui.account.BindPhoneController;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: what a game does to bind its player's phone. Not part of the tests. */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AccountServiceStub service = new AccountServiceStub(URI.create(activity.getString(R.string.bdp_account_service_url)).getPort());
        AccountApi.setToken("player-1");
        ViewControllerManager manager = new ViewControllerManager(activity,
                (code, msg, data) -> System.out.println("callback received: " + code + " " + msg));
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_binding_type", 0);
        BindPhoneController bindPhone = new BindPhoneController(manager);
        manager.showController(bindPhone, bundle);

        ((TextView) activity.findViewById(R.id.edtPhoneNo)).setText("13812345678");
        activity.findViewById(R.id.btnGetVerifycode).performClick();
        await(() -> activity.findViewById(R.id.txtSentTip).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.edtVerifycode)).setText(service.sentCodes.get("13812345678"));
        activity.findViewById(R.id.btnSubmit).performClick();
        await(() -> activity.findViewById(R.id.txtAccount) != null);
        View result = (View) activity.findViewById(R.id.txtAccount).getParent();
        for (int id : new int[] {R.id.txtTitle, R.id.txtTip, R.id.txtAccount, R.id.txtRemark}) {
            System.out.println("result screen: " + ((TextView) result.findViewById(id)).getText());
        }
        service.stop();
    }
}
