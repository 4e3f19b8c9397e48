/*
 * Drives a form where the user enters a phone number, requests a verification code and submits
 * both to bind or change the account's phone. onShow reads the binding type and any earlier codes
 * from its bundle, and both button handlers branch on that type to pick the AccountApi call, so
 * onShow must run before either button is pressed. A successful code request starts the nested
 * CountdownTimer, which relabels the get-code button each tick and restores it in onFinish. A
 * successful submit opens BindResultController with the number masked and reports code 0 through
 * notifyResult.
 */
package app.ui.account;

import app.api.AccountApi;
import app.controller.ViewController;
import app.controller.ViewControllerManager;
import app.res.ResourceUtil;
import app.ui.account.timer.CountdownTask;
import app.util.PhoneNumberUtil;
import app.util.StringResUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;

public class BindPhoneController extends ViewController {
    private TextView titleView;
    private TextView backView;
    private ImageView closeView;
    private TextView tipView;
    private EditText phoneInput;
    private ImageView phoneClearView;
    private Button getCodeButton;
    private TextView sentTipView;
    private EditText codeInput;
    private ImageView codeClearView;
    private Button submitButton;
    private TextView newTipView;
    /**
     * Selects the request flavour for both buttons; a value other than 0, 1 or 2 matches no case
     * in either switch, so get-code shows the token-invalid toast and submit silently does
     * nothing.
     */
    private int bindingType;
    private String oldPhoneNo;
    private String oldPhoneCode;
    private String emailCode;
    /**
     * Null until the first successful code request; each success replaces it with a fresh timer,
     * and editing the phone number stops a running one.
     */
    private CountdownTimer countdown;

    public BindPhoneController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public View onCreateView(Activity activity) {
        // Views are found by resource name at runtime, so every name here must match an id in the
        // inflated layout.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone"), null);
        titleView = rootView.findViewById(ResourceUtil.getId(getContext(), "txtTitle"));
        backView = rootView.findViewById(ResourceUtil.getId(getContext(), "txtBack"));
        closeView = rootView.findViewById(ResourceUtil.getId(getContext(), "imgClose"));
        tipView = rootView.findViewById(ResourceUtil.getId(getContext(), "txtTip"));
        phoneInput = rootView.findViewById(ResourceUtil.getId(getContext(), "edtPhoneNo"));
        phoneClearView = rootView.findViewById(ResourceUtil.getId(getContext(), "imgPhoneNoDel"));
        getCodeButton = rootView.findViewById(ResourceUtil.getId(getContext(), "btnGetVerifycode"));
        sentTipView = rootView.findViewById(ResourceUtil.getId(getContext(), "txtSentTip"));
        codeInput = rootView.findViewById(ResourceUtil.getId(getContext(), "edtVerifycode"));
        codeClearView = rootView.findViewById(ResourceUtil.getId(getContext(), "imgVerifycodeDel"));
        submitButton = rootView.findViewById(ResourceUtil.getId(getContext(), "btnSubmit"));
        newTipView = rootView.findViewById(ResourceUtil.getId(getContext(), "txtNewTip"));
        return rootView;
    }

    @Override
    public void onInitView(Activity activity, View rootView) {
        // The back link is shown only when canGoBack reports true; INVISIBLE rather than GONE
        // keeps its space, so the title row does not shift.
        if (canGoBack()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack(null);
                }
            });
        } else {
            backView.setVisibility(View.INVISIBLE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both focus and text; the focus listener below applies the
                // same rule when focus moves without any text change.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
                updateSubmitButton();
                // A changed number no longer matches the code already requested, so a running
                // countdown is stopped.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the editor action, so the keyboard's action key only
                // hides the soft input and the default action is skipped.
                getManager().closeSoftInput();
                return true;
            }
        });
        phoneClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which hides this icon, disables submit
                // and stops any running countdown.
                phoneInput.setText("");
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNo = phoneInput.getText().toString();
                // An empty number is caught here before any request; focus is moved to the field
                // so the user can type at once.
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_empty_phone_no"));
                    phoneInput.requestFocus();
                } else {
                    ICallback<Void> callback = new ICallback<Void>() {
                        @Override
                        public void onCallback(int resultCode, String msg, Void data) {
                            // On success the button stays disabled and the countdown takes over
                            // its label; on failure it goes back to the initial get-code label and
                            // state so the user can retry at once.
                            if (resultCode == 0) {
                                sentTipView.setVisibility(View.VISIBLE);
                                // A new timer is created per success, so a second successful
                                // request replaces the reference to the earlier timer.
                                countdown = new CountdownTimer(BindPhoneController.this);
                                countdown.start();
                            } else {
                                getCodeButton.setEnabled(true);
                                getCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_verifycode_get"));
                                ToastUtil.show(getContext(), msg);
                            }
                        }
                    };
                    // Stays false for an unknown type or when the AccountApi call declines to
                    // send; both cases end in the token-invalid toast.
                    boolean requestSent = false;
                    // Binding type 1 is confirmed by the e-mail code, type 2 by the old phone's code
                    switch (bindingType) {
                        case 0:
                            requestSent = AccountApi.requestBindPhoneCode(getContext(), phoneNo, callback);
                            break;
                        case 1:
                            requestSent = AccountApi.requestChangePhoneCode(getContext(), phoneNo, emailCode, callback);
                            break;
                        case 2:
                            requestSent = AccountApi.requestNewPhoneCode(getContext(), phoneNo, oldPhoneCode, callback);
                            break;
                    }
                    if (requestSent) {
                        // Disabling before the reply arrives stops a second request being sent
                        // while the first is pending.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_verifycode_getting"));
                    } else {
                        ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
                    }
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeInput.isFocused() && s.length() > 0) {
                    codeClearView.setVisibility(View.VISIBLE);
                } else {
                    codeClearView.setVisibility(View.INVISIBLE);
                }
                // Re-checks submit on every code edit, including the clear button's setText.
                updateSubmitButton();
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && codeInput.getText().length() > 0) {
                    codeClearView.setVisibility(View.VISIBLE);
                } else {
                    codeClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are captured now, so the request and the result screen use what was
                // on screen at the tap even if the fields change while waiting.
                final String phoneNo = phoneInput.getText().toString();
                final String verifyCode = codeInput.getText().toString();
                ICallback<Void> callback = new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String msg, Void data) {
                        onVerifyResult(resultCode, msg, phoneNo);
                    }
                };
                boolean requestSent = false;
                switch (bindingType) {
                    case 0:
                        requestSent = AccountApi.bindPhone(getContext(), phoneNo, verifyCode, callback);
                        break;
                    case 1:
                        requestSent = AccountApi.changePhone(getContext(), phoneNo, verifyCode, emailCode, callback);
                        break;
                    case 2:
                        // Type 2 also sends the old number and the code that confirmed it, besides
                        // the new number and its code.
                        requestSent = AccountApi.bindNewPhone(getContext(), phoneNo, verifyCode, oldPhoneNo, oldPhoneCode, callback);
                        break;
                }
                // Loading appears only when a request actually left; onVerifyResult hides it on
                // both outcomes.
                if (requestSent) {
                    showLoading(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_bind"));
                }
            }
        });
        // Sets the initial disabled state, since the watchers fire only on later edits.
        updateSubmitButton();
        super.onInitView(activity, rootView);
    }

    /**
     * Handles the submit reply: hides loading first, shows the server message on failure, and on
     * success fills a bundle with title, account, tip and remark texts for the result screen.
     */
    private void onVerifyResult(int resultCode, String msg, String phoneNo) {
        hideLoading();
        if (resultCode == 0) {
            String titleKey;
            String tipKey;
            String remarkKey;
            // Type 2 gets the new-phone title and check-phone texts; types 0, 1 and any other
            // value share the bind-success texts.
            switch (bindingType) {
                case 2:
                    titleKey = "bdp_account_bind_phone_new_title";
                    tipKey = "bdp_account_bind_phone_check_phone_success_tip";
                    remarkKey = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
                default:
                    titleKey = "bdp_account_bind_phone_title";
                    tipKey = "bdp_account_bind_phone_success_tip";
                    remarkKey = "bdp_account_bind_phone_success_remark";
                    break;
            }
            // Adds to the bundle from getBundle when there is one, so any keys it already holds
            // reach BindResultController along with the four set here.
            Bundle params = getBundle();
            if (params == null) {
                params = new Bundle();
            }
            params.putString("bundle_key_title", getContext().getString(ResourceUtil.getStringId(getContext(), titleKey)));
            // Only values PhoneNumberUtil accepts as phone numbers are masked; anything else is
            // shown exactly as typed.
            String displayAccount = PhoneNumberUtil.isPhoneNumber(phoneNo) ? PhoneNumberUtil.mask(phoneNo) : phoneNo;
            params.putString("bundle_key_account", displayAccount);
            params.putString("bundle_key_tip", getContext().getString(ResourceUtil.getStringId(getContext(), tipKey)));
            params.putString("bundle_key_remark", getContext().getString(ResourceUtil.getStringId(getContext(), remarkKey)));
            showController(new BindResultController(getManager()), params);
            // Success is reported after the result controller is shown, with no payload.
            notifyResult(0, StringResUtil.getString(getContext(), "bdp_success"), null);
        } else {
            ToastUtil.show(getContext(), msg);
        }
    }

    @Override
    public void onShow(boolean isShow, Bundle params) {
        // Fields are reloaded only on a show that carries a bundle; a hide, or a show with null
        // params, keeps the previous type and codes, and a missing type key gives 0.
        if (isShow && params != null) {
            bindingType = params.getInt("bundle_key_binding_type", 0);
            emailCode = params.getString("bundle_key_email_code");
            oldPhoneNo = params.getString("bundle_key_old_phone_no");
            oldPhoneCode = params.getString("bundle_key_old_phone_code");
            switch (bindingType) {
                case 0:
                case 1:
                    titleView.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTipView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    titleView.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_new_title"));
                    // GONE lets the new-phone tip take the old tip's space, unlike the INVISIBLE
                    // used for types 0 and 1.
                    tipView.setVisibility(View.GONE);
                    newTipView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        super.onShow(isShow, params);
    }

    /**
     * Submit is enabled only when both fields are non-empty; no format or length check is made
     * here.
     */
    private void updateSubmitButton() {
        String phoneNo = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Being static, the timer holds no implicit outer reference; CountdownTask hands the
     * controller to each callback, and as a nested class it can still read the controller's
     * private views.
     */
    public static class CountdownTimer extends CountdownTask<BindPhoneController> {

        public CountdownTimer(BindPhoneController controller) {
            super(controller);
        }

        @Override
        public void onTick(BindPhoneController controller, int elapsedSeconds) {
            // Counts down from 60 seconds: at elapsed 15 the label shows 45; at 60 or more, or
            // once the activity is finishing, the task is stopped instead of writing to the view.
            if (elapsedSeconds < 60 && !controller.getActivity().isFinishing()) {
                controller.getCodeButton.setText(controller.getContext().getString(ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_reget"), (60 - elapsedSeconds)));
            } else {
                stop();
            }
        }

        @Override
        public void onStart(BindPhoneController controller) {
        }

        @Override
        public void onFinish(BindPhoneController controller) {
            // Puts the button back to its get-code label, enables it again and hides the sent tip.
            controller.getCodeButton.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_get"));
            controller.getCodeButton.setEnabled(true);
            controller.sentTipView.setVisibility(View.INVISIBLE);
        }
    }
}
