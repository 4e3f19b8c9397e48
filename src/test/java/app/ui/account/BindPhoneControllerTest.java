package app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.R;
import app.api.AccountApi;
import app.controller.ViewControllerManager;
import app.stub.AccountServiceStub;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneControllerTest {
    static final String PHONE = "13812345678";
    final List<String> results = new ArrayList<>();
    Activity activity;
    ViewControllerManager manager;
    AccountServiceStub service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        service = new AccountServiceStub(URI.create(activity.getString(R.string.bdp_account_service_url)).getPort());
        AccountApi.setToken("t");
        manager = new ViewControllerManager(activity, (code, msg, data) -> results.add(code + " " + msg));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Runs the main thread until done holds, while the requests go on. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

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
        ViewGroup screens = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return screens.getChildAt(screens.getChildCount() - 1).findViewById(id);
    }

    String text(int id) {
        return view(id).getText().toString();
    }

    void requestCode() throws InterruptedException {
        view(R.id.edtPhoneNo).setText(PHONE);
        view(R.id.btnGetVerifycode).performClick();
        await(() -> view(R.id.txtSentTip).getVisibility() == View.VISIBLE);
    }

    void submit(String code) {
        view(R.id.edtVerifycode).setText(code);
        view(R.id.btnSubmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    void bind(String title, String tip) throws InterruptedException {
        requestCode();
        submit(service.sentCodes.get(PHONE));
        await(() -> !results.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[0 成功]", results.toString());
        assertEquals(PHONE, service.boundPhones.get("t"));
        assertEquals(title, text(R.id.txtTitle));
        assertEquals("138****5678", text(R.id.txtAccount));
        assertEquals(tip, text(R.id.txtTip));
    }

    @Test
    public void bindsAFirstPhone() throws Exception {
        open(0);
        bind("绑定手机", "手机绑定成功");
    }

    @Test
    public void changesThePhoneWithTheEmailCode() throws Exception {
        service.boundPhones.put("t", "13900000000");
        open(1, "bundle_key_email_code", "111111");
        bind("绑定手机", "手机绑定成功");
    }

    @Test
    public void bindsANewPhoneWithTheOldPhonesCode() throws Exception {
        service.boundPhones.put("t", "13900000000");
        open(2, "bundle_key_old_phone_no", "13900000000", "bundle_key_old_phone_code", "222222");
        assertEquals("绑定新手机", text(R.id.txtTitle));
        assertEquals(View.GONE, view(R.id.txtTip).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtNewTip).getVisibility());
        bind("绑定新手机", "新手机绑定成功");
    }

    @Test
    public void getCodeRefusesAnEmptyNumberNoSignInAndABadNumber() throws Exception {
        open(0);
        view(R.id.btnGetVerifycode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.edtPhoneNo).isFocused());

        AccountApi.setToken(null);
        view(R.id.edtPhoneNo).setText(PHONE);
        view(R.id.btnGetVerifycode).performClick();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.btnGetVerifycode).isEnabled());

        AccountApi.setToken("t");
        view(R.id.edtPhoneNo).setText("1381234");
        view(R.id.btnGetVerifycode).performClick();
        assertFalse(view(R.id.btnGetVerifycode).isEnabled());
        await(() -> view(R.id.btnGetVerifycode).isEnabled());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(R.id.btnGetVerifycode));
    }

    @Test
    public void countdownLabelsTheWaitAndResetsAfterAMinuteOrAnEdit() throws Exception {
        open(0);
        requestCode();
        assertEquals("60秒后重新获取", text(R.id.btnGetVerifycode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("45秒后重新获取", text(R.id.btnGetVerifycode));
        assertFalse(view(R.id.btnGetVerifycode).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("获取验证码", text(R.id.btnGetVerifycode));
        assertTrue(view(R.id.btnGetVerifycode).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.txtSentTip).getVisibility());

        requestCode();
        view(R.id.edtPhoneNo).setText("13812345679");
        assertEquals("获取验证码", text(R.id.btnGetVerifycode));
        assertTrue(view(R.id.btnGetVerifycode).isEnabled());
    }

    @Test
    public void aRefusedSubmitShowsTheServicesMessage() throws Exception {
        open(0);
        requestCode();
        submit("x");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertEquals("绑定手机", text(R.id.txtTitle));
    }
}
