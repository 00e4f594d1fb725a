/*
 * A dialog showing the privacy layout. Its agree and disagree buttons both call the one listener
 * passed in, which tells them apart by the clicked view.
 */
package com.calroren.voice.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.xsky.voice.R;

/** The privacy policy with two buttons, tagged "agree" and "disagree", that call the listener. */
public class PrivacyPopupDialog extends Dialog {

    private final View.OnClickListener onClickListener;

    public PrivacyPopupDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps cannot dismiss it, so the user has to press one of the two
        // buttons.
        setCancelable(false);
        // Neither button dismisses the dialog here, so the listener must do it.
        findViewById(R.id.privacy_agree).setOnClickListener(onClickListener);
        findViewById(R.id.privacy_disagree).setOnClickListener(onClickListener);
    }
}
