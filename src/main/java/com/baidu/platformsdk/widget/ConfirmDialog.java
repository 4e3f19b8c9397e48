/*
 * A Dialog whose content comes from the bdp_dialog_confirm layout. The setters find btnA, btnB and
 * txtContent by name and set their text and click listener; the button setters return the dialog
 * for chaining. Button A turns grey when it is marked notSuggestion.
 */
package com.baidu.platformsdk.widget;

import app.res.ResourceUtil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** A message and two buttons; button A may be marked as the one not suggested. */
public class ConfirmDialog extends Dialog {

    public enum ButtonType {
        notSuggestion
    }

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId(context, "bdp_dialog_confirm"));
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
        Button button = setButton("btnA", text, listener);
        // Any other type, including null, keeps the layout's own text color.
        if (type == ButtonType.notSuggestion) {
            button.setTextColor(Color.GRAY);
        }
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        setButton("btnB", text, listener);
        return this;
    }

    public void setContent(String text) {
        ((TextView) findViewById(ResourceUtil.getId(getContext(), "txtContent"))).setText(text);
    }

    /**
     * Returns the button so setButtonA can restyle it after its text and listener are set.
     */
    private Button setButton(String id, String text, View.OnClickListener listener) {
        Button button = findViewById(ResourceUtil.getId(getContext(), id));
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
