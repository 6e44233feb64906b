/*
 * Loading dialog: a spinning ProgressBar beside a message, not closable by an outside tap.
 */
package com.game.mobile.ui.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.mobile.utils.ToolUtil;

public class BaseDialogUtils {

    /**
     * The dialog is returned without being shown. The caller shows and dismisses it, and
     * GameRealNamePop builds it once and then reuses it.
     */
    public static Dialog LoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // One padding value is used both around the row and between the spinner and the text.
        int padding = ToolUtil.dp2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextColor(0xff333333);
        // Only left padding is needed here, to keep the text clear of the spinner.
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        dialog.setContentView(layout);
        // Only outside taps are blocked. The back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
