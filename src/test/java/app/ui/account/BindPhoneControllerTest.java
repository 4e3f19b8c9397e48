/*
 * Drives BindPhoneController against the account service for all three binding types. Helpers open
 * the screen with a bundle, read views on the top screen, request a code and submit one. bind runs
 * the whole successful path and checks the callback, the service's stored phone and the result
 * screen. The other tests cover a refused code, input checks and the resend countdown.
 */
package app.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.R;
import app.api.AccountApi;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneControllerTest extends ScreenTestBase {
    static final String PHONE = "13812345678";

    /**
     * extras are key, value pairs, put as strings after the binding type.
     */
    void open(int bindingType, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_binding_type", bindingType);
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        manager.showController(new BindPhoneController(manager), bundle);
    }

    /** A view of the screen on top. */
    TextView view(int id) {
        // Child 0 of the content view is the manager's container; its last child is the newest
        // screen's view, such as the result screen after a bind.
        ViewGroup screens = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return screens.getChildAt(screens.getChildCount() - 1).findViewById(id);
    }

    String text(int id) {
        return view(id).getText().toString();
    }

    void requestCode() {
        view(R.id.edtPhoneNo).setText(PHONE);
        view(R.id.btnGetVerifycode).performClick();
        await(() -> view(R.id.txtSentTip).getVisibility() == View.VISIBLE);
    }

    void submit(String code) {
        view(R.id.edtVerifycode).setText(code);
        view(R.id.btnSubmit).performClick();
        // A loading dialog must be up right after the tap, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    void bind(String title, String tip) {
        requestCode();
        submit(service.sentCodes.get(PHONE));
        await(() -> !results.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[0 成功]", results.toString());
        // "t" is the token ScreenTestBase signs in with, and the service keeps the bound phone
        // under it.
        assertEquals(PHONE, service.boundPhones.get("t"));
        assertEquals(title, text(R.id.txtTitle));
        assertEquals("138****5678", text(R.id.txtAccount));
        assertEquals(tip, text(R.id.txtTip));
    }

    @Test
    public void bindsAFirstPhoneAfterARefusedSubmit() {
        open(0);
        requestCode();
        // A wrong code: the dialog closes, a toast shows and no result is sent.
        submit("x");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        bind("绑定手机", "手机绑定成功");
    }

    @Test
    public void changesThePhoneWithTheEmailCode() {
        service.boundPhones.put("t", "13900000000");
        open(1, "bundle_key_email_code", "111111");
        bind("绑定手机", "手机绑定成功");
    }

    @Test
    public void bindsANewPhoneWithTheOldPhonesCode() {
        service.boundPhones.put("t", "13900000000");
        // Type 2 takes the old phone and its code from the bundle, and the screen shows txtNewTip
        // in place of txtTip.
        open(2, "bundle_key_old_phone_no", "13900000000", "bundle_key_old_phone_code", "222222");
        assertEquals(View.GONE, view(R.id.txtTip).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtNewTip).getVisibility());
        bind("绑定新手机", "新手机绑定成功");
    }

    @Test
    public void getCodeRefusesAnEmptyNumberNoSignInAndABadNumber() {
        open(0);
        TextView getCode = view(R.id.btnGetVerifycode);
        getCode.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.edtPhoneNo).isFocused());

        // Without a token AccountApi.send returns false, so the screen shows a toast and leaves
        // the button enabled.
        AccountApi.setToken(null);
        view(R.id.edtPhoneNo).setText(PHONE);
        getCode.performClick();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        AccountApi.setToken("t");
        // A seven-digit number still disables the button, which comes back enabled with the
        // wrong-number toast.
        view(R.id.edtPhoneNo).setText("1381234");
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        await(getCode::isEnabled);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void countdownLabelsTheWaitAndResetsAfterAMinuteOrAnEdit() {
        open(0);
        TextView getCode = view(R.id.btnGetVerifycode);
        requestCode();
        // The label reads 60 at tick 0; after 15 s of main-looper time it reads 45, that is, 60
        // minus 15.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("45秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(getCode.isEnabled());
        // After 60 s the countdown has ended: the button is enabled again and the sent tip is
        // hidden.
        assertEquals(View.INVISIBLE, view(R.id.txtSentTip).getVisibility());

        requestCode();
        // Editing the number resets the label to its idle text.
        view(R.id.edtPhoneNo).setText("13812345679");
        assertEquals("获取验证码", getCode.getText().toString());
    }
}
