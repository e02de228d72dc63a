/*
 * Shows a full-screen dialog that cannot be cancelled by touch or back key. It presents a privacy
 * text built by AppUtils.getGdprSpanned under a title taken from the app's name, and reports the
 * user's choice through a two-method callback. The constructor builds the text first, then
 * inflates the layout and wires the buttons. onCreate later stretches the window to fill the
 * screen. Each button dismisses the dialog before notifying the listener, and a null listener
 * means the choice goes unreported.
 */
package com.ralsadex.faext;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsadex.faext.utils.AppUtils;

public class PrivacyPolicyDialog extends Dialog {

    private static final String TAG = "dan";

    /**
     * Set once in the constructor before initView reads it; if it stays null, the content view
     * keeps whatever text the layout gives it.
     */
    private Spanned mPrivacyPolicyText = null;

    public interface OnPrivacyDialogClickListener {
        void onConfirmed();

        void onCancelled();
    }

    public PrivacyPolicyDialog(Context context, String activity, String appName, String userName, boolean isShowGdpr,
                               OnPrivacyDialogClickListener onPrivacyDialogClickListener) {
        super(context, R.style.toast_dialog);
        // Must run before initView, because initView copies this field into the content view.
        mPrivacyPolicyText = AppUtils.getGdprSpanned(context, activity, appName, userName,
                isShowGdpr);
        initView(context, onPrivacyDialogClickListener);
    }

    public PrivacyPolicyDialog(Context context, String activity, String appName, String userName,
            OnPrivacyDialogClickListener onPrivacyDialogClickListener) {
        // Delegates with isShowGdpr set to false.
        this(context, activity, appName, userName, false, onPrivacyDialogClickListener);
    }

    private void initView(Context context, final OnPrivacyDialogClickListener listener) {
        // Together with setCancelable(false) below, this leaves the ok and cancel buttons as the
        // user's only way to close the dialog.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.privacy_proicy_dialog_layout);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        TextView contentView = (TextView) findViewById(R.id.dialog_content);
        String appName = AppUtils.getAppName(context);
        titleView.setText(appName);
        if (mPrivacyPolicyText != null) {
            contentView.setText(mPrivacyPolicyText);
        }

        //设置Textview超链接生效
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so a listener that opens another screen or dialog
                // does so with this one already gone.
                dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustWindow();

    }


    private void adjustWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        // On KitKat the status bar is made translucent. On Lollipop and later that flag is cleared
        // again and replaced by a transparent status bar that the window draws itself, so the
        // content can extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The width and height changes above take effect only once the attributes are written back
        // here.
        window.setAttributes(params);
    }
}
