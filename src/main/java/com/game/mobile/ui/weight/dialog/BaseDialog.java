/*
 * Confirm dialogs: CommonBuilder collects a message and two buttons and builds an AlertDialog,
 * the left button as the negative one and the right button as the positive one.
 */
package com.game.mobile.ui.weight.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialog {

    /**
     * Every setter returns the builder, so calls can be chained and left out freely. A button
     * whose text is never set does not appear in the dialog, because AlertDialog hides buttons
     * with empty text.
     */
    public static class CommonBuilder {
        private final Context context;
        private String content;
        private String leftcontent;
        private String rightcontent;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;

        public CommonBuilder(Context context) {
            this.context = context;
        }

        public CommonBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public CommonBuilder setLeftcontent(String leftcontent) {
            this.leftcontent = leftcontent;
            return this;
        }

        public CommonBuilder setLeftListener(DialogInterface.OnClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public CommonBuilder setRightcontent(String rightcontent) {
            this.rightcontent = rightcontent;
            return this;
        }

        public CommonBuilder setRightListener(DialogInterface.OnClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        /**
         * create can be called more than once, and each call builds a new dialog from the values
         * set so far. The left button is the negative one and the right button is the positive
         * one.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(content)
                    .setNegativeButton(leftcontent, leftListener)
                    .setPositiveButton(rightcontent, rightListener)
                    .create();
            // A tap outside the dialog does not close it. The back key still can, because
            // cancelable is not changed.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
