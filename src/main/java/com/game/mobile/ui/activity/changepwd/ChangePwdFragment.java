/*
 * Shows the password-change screen and acts only as the passive view of ChangePwdContract, handing
 * every decision to its presenter. newInstance creates the fragment together with a
 * ChangePwdPresenterImpl, which comes back through setPresenter and is started in onStart. The
 * confirm button passes the three field texts to the presenter, and the close icon and the "next
 * time" text both go to onClose. The presenter then calls back into the display methods for
 * errors, toasts, the loading dialog, navigation and the visibility of the old-password row.
 */
package com.game.mobile.ui.activity.changepwd;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.mobile.ui.GameUiRouter;
import com.game.mobile.ui.weight.dialog.BaseDialogUtils;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToastUtil2;

/**
 * 修改密码界面
 */
public class ChangePwdFragment extends Fragment implements View.OnClickListener, ChangePwdContract.View{

    private LinearLayout oldPwdLayout;
    private View dividerView;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText newPwdAgainEt;
    private Button confirmBtn;
    private ImageView closeIv;
    private TextView nextTimeTv;

    /**
     * Set only through setPresenter. onStart checks it for null, but onClick uses it directly, so
     * the fragment is expected to come from newInstance.
     */
    private ChangePwdContract.Presenter presenter;
    /**
     * Created on the first showLoading and reused afterwards, so repeated calls show the same
     * dialog instance.
     */
    private Dialog loadingDialog;

    @Override
    public void setPresenter(ChangePwdContract.Presenter presenter){
        this.presenter = presenter;
    }

    public static ChangePwdFragment newInstance(){
        ChangePwdFragment fragment = new ChangePwdFragment();
        // the presenter registers itself on the fragment
        new ChangePwdPresenterImpl(fragment);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime through ResUtil. Passing null as the
        // parent means the root is not attached here; the returned view is attached by the
        // fragment framework.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "game_fragment_changepwd"),null);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        // A clickable root consumes touches on empty areas, so they do not fall through to views
        // underneath this fragment.
        view.setClickable(true);
        oldPwdLayout = view.findViewById(ResUtil.getId(getActivity(), "old_pwd_ll"));
        dividerView = view.findViewById(ResUtil.getId(getActivity(), "line1"));

        oldPwdEt = view.findViewById(ResUtil.getId(getActivity(), "oldpwd_et"));
        newPwdEt = view.findViewById(ResUtil.getId(getActivity(), "newpwd_et"));
        newPwdAgainEt = view.findViewById(ResUtil.getId(getActivity(), "newpwd_again_et"));
        confirmBtn = view.findViewById(ResUtil.getId(getActivity(),"comfirm_btn"));
        confirmBtn.setOnClickListener(this);
        closeIv = view.findViewById(ResUtil.getId(getActivity(), "close_iv"));
        closeIv.setOnClickListener(this);
        nextTimeTv = view.findViewById(ResUtil.getId(getActivity(), "next_time_tv"));
        nextTimeTv.setOnClickListener(this);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the screen repeats the presenter's start logic.
        if (presenter != null){
            presenter.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Sources are compared by identity with the cached views, so only the three listeners
        // registered in initViews do anything; any other source is ignored.
        if (v == confirmBtn) {
            presenter.onConfirm(oldPwdEt.getText().toString(),
                    newPwdEt.getText().toString(), newPwdAgainEt.getText().toString());
        } else if (v == closeIv || nextTimeTv == v) {
            presenter.onClose();
        }
    }


    @Override
    public void finishAndLogout() {
        // When detached, the whole sequence is skipped. Otherwise the activity is finished first,
        // then the router logs out, hides the floating view and shows login, in that order.
        if (getActivity() != null) {
            getActivity().finish();

            GameUiRouter.getInstance().logout();
            GameUiRouter.getInstance().hideFloatView();
            GameUiRouter.getInstance().showLogin();
        }
    }

    @Override
    public void showToast(String msg) {
        if (getActivity() != null) {
            ToastUtil2.show(getActivity(), msg);
        }
    }

    @Override
    public void showOldPwdEmptyError() {
        // getActivity() is used without the null check that showToast has, so these error methods
        // expect the fragment to be attached.
        String msg = getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "game_str_old_password_cannot_be_empty"));
        showToast(msg);
    }

    @Override
    public void showNewPwdEmptyError() {
        String msg = getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "game_str_new_password_cannot_be_empty"));
        showToast(msg);
    }

    @Override
    public void showPwdMismatchError() {
        String msg = getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "game_str_inconsistent_password"));
        showToast(msg);
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            // Delegates to the activity's back handling rather than finishing it, so the activity
            // decides what going back means.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogUtils.LoadingDialog(getActivity(),
                        getString(ResUtil.getStringId(getActivity(), "game_str_loading")));
            }
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Any exception from checking or dismissing the dialog is swallowed, so a late call has no
        // visible effect.
        try {
            if (loadingDialog != null  && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void setOldPwdRowHidden(boolean isFirstLogin) {
        // true uses GONE, so the row and its divider take no space; false shows both.
        oldPwdLayout.setVisibility(isFirstLogin ? View.GONE : View.VISIBLE);
        dividerView.setVisibility(isFirstLogin ? View.GONE : View.VISIBLE);
    }
}
