/*
 * Builds a cancelable two-button alert whose message text and button actions come from the caller.
 * onCreate inflates dialog_alert, copies the stored content into txt_title, wires both buttons to
 * the stored listeners and sets the window pop-up animation, so setContent and the listener
 * setters must be called before the dialog is first created.
 */
package com.ralsalia.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsalia.calculator.R;

public class CustomDialog extends Dialog {

    private Context context;
    private String content;
    private View.OnClickListener onLeftClick;
    private View.OnClickListener onRightClick;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnLeftClick(View.OnClickListener onLeftClick) {
        this.onLeftClick = onLeftClick;
    }

    public void setOnRightClick(View.OnClickListener onRightClick) {
        this.onRightClick = onRightClick;
    }

    /**
     * Only this constructor applies customDialogTheme and keeps the context; the other two leave
     * the context field unset.
     */
    public CustomDialog(@NonNull Context context) {
        super(context,R.style.customDialogTheme);
        this.context=context;
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TextView tv = (TextView) findViewById(R.id.txt_title);
        // Content is read once here, so calling setContent after the dialog has been created does
        // not change the shown text.
        tv.setText(getContent());

        TextView okBtn = (TextView) findViewById(R.id.txt_ok);
        TextView cancelBtn = (TextView) findViewById(R.id.txt_cancel);
        // The ok view fires the right-hand listener and the cancel view the left-hand one; neither
        // button dismisses the dialog itself, so a listener must call dismiss if that is wanted,
        // and a null listener makes the tap do nothing.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRightClick!=null){
                    onRightClick.onClick(v);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLeftClick!=null){
                    onLeftClick.onClick(v);
                }
            }
        });
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dialogAnim;//设置窗口弹出动画
        window.setAttributes(lp);
    }
}
