/*
 * Builds a centred wait dialog from a fixed style and layout, whose message can be set and
 * chained.
 */
package com.dalvovik.eradmicroimage.help;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

/**
 * 等待对话框：居中的进度圈和一行提示文字
 */
public class CustomWaitDialog extends Dialog {

    public CustomWaitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomWaitDialog createDialog(Context context) {
        CustomWaitDialog dialog = new CustomWaitDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        // Setting gravity on the window attributes centres the dialog on screen.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    public CustomWaitDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // A dialog built with the constructor alone has no content view, so the lookup returns
        // null and the message is quietly skipped. Use createDialog to avoid this.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        // Returning this allows createDialog(ctx).setMessage("...").show().
        return this;
    }
}
