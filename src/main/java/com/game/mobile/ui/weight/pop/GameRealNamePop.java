/*
 * Real-name form shown as a popup over the game before a payment. It is the view of a
 * RealNamePresenter; the static gameRealNamePop holds the popup while it is shown, so only one
 * is shown at a time.
 */
package com.game.mobile.ui.weight.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.mobile.ui.activity.realname.RealNameContract;
import com.game.mobile.ui.activity.realname.RealNamePresenter;
import com.game.mobile.ui.weight.dialog.BaseDialogUtils;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToastUtil2;

/**
 * The constructor builds the form and its RealNamePresenter, and showPopupWindow shows the popup
 * and then starts the presenter. Every way of dismissing the popup clears the static field.
 */
public class GameRealNamePop extends PopupWindow implements RealNameContract.View, View.OnClickListener {

    /**
     * This field is set when the popup is shown and cleared when it is dismissed, so it is
     * non-null only while a popup is on screen.
     */
    public static GameRealNamePop gameRealNamePop;

    private final Activity activity;
    private RealNameContract.Presenter presenter;
    private final EditText nameEt;
    private final EditText idCardEt;
    private final TextView noticeTv;
    private final View submitBtn;
    private final View closeIv;
    private Dialog loadingDialog;

    public GameRealNamePop(Activity activity) {
        super(activity);
        this.activity = activity;
        // The layout is inflated with no parent because the PopupWindow gives it a container of
        // its own once setContentView is called.
        View view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "game_pop_realname"), null);
        nameEt = view.findViewById(ResUtil.getId(activity, "realname_name_et"));
        idCardEt = view.findViewById(ResUtil.getId(activity, "realname_idcard_et"));
        noticeTv = view.findViewById(ResUtil.getId(activity, "realname_notice_tv"));
        submitBtn = view.findViewById(ResUtil.getId(activity, "realname_submit_btn"));
        submitBtn.setOnClickListener(this);
        closeIv = view.findViewById(ResUtil.getId(activity, "realname_close_iv"));
        closeIv.setOnClickListener(this);

        setContentView(view);
        // The popup fills the whole window, and its background covers the game beneath, so the
        // game cannot be touched while the form is open.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // focusable so the EditTexts get the keyboard
        setFocusable(true);
        // Success, close and any other way of dismissing all pass through here, so the static
        // field never keeps a popup that has closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                gameRealNamePop = null;
            }
        });
        // The presenter registers itself through setPresenter. It must exist before
        // showPopupWindow, which calls start on it.
        new RealNamePresenter(this);
    }

    public void showPopupWindow() {
        // The field is set before the popup is shown, so other code already sees this popup as the
        // one being shown.
        gameRealNamePop = this;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // start runs once the popup is up, so the notice and any stored name and ID number are
        // filled into the visible form.
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v == submitBtn) {
            // Both values are trimmed before the presenter checks them. A field holding only
            // spaces therefore counts as empty.
            presenter.submit(nameEt.getText().toString().trim(), idCardEt.getText().toString().trim());
        } else if (v == closeIv) {
            presenter.close();
        }
    }

    @Override
    public void setPresenter(RealNameContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void showNotice(String notice) {
        noticeTv.setText(notice);
    }

    @Override
    public void showNameAndIdCard(String name, String idCard, boolean verified) {
        nameEt.setText(name);
        idCardEt.setText(idCard);
        // an already verified identity is shown but not edited again
        nameEt.setEnabled(!verified);
        idCardEt.setEnabled(!verified);
    }

    @Override
    public void showNameEmpty() {
        showToast(activity.getString(ResUtil.getStringId(activity, "game_str_name_cannot_be_empty")));
    }

    @Override
    public void showIDCardEmpty() {
        showToast(activity.getString(ResUtil.getStringId(activity, "game_str_idcard_cannot_be_empty")));
    }

    @Override
    public void showLoading() {
        // The loading dialog is built only on first use, and later calls show the same instance
        // again.
        if (loadingDialog == null) {
            loadingDialog = BaseDialogUtils.LoadingDialog(activity, activity.getString(ResUtil.getStringId(activity, "game_str_loading")));
        }
        loadingDialog.show();
    }

    @Override
    public void dimissLoading() {
        // The check skips dismissal when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showSuccess() {
        // Success and close both dismiss the popup, and the dismiss listener then clears
        // gameRealNamePop.
        dismiss();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil2.show(activity, msg);
    }

    @Override
    public void closeFragment() {
        dismiss();
    }
}
