/*
 * Shows a modal tips dialog whose texts are string resource names resolved at runtime through
 * ResUtil. newInstance stores the content and button names in the arguments, and onCreateView
 * inflates the layout and fills it from them. onActivityCreated sizes the window and blocks the
 * back key and outside touches, so the user must press a button. A click reports 0 or 1 plus the
 * tag to the matching callback and then dismisses by default. showAllowingStateLoss can add the
 * dialog even after the host has saved its state.
 */
package com.game.mobile.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;

import java.lang.reflect.Field;

public class CommonTipsDialog extends DialogFragment implements View.OnClickListener {

    private View customView;
    /**
     * Passed back to the button callbacks; it defaults to empty when no "tag" argument is present.
     */
    protected String tag = "";

    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;
    ViewGroup contentScroll;
    protected ButtonCallback leftListener;
    protected ButtonCallback rightListener;
    /**
     * When false, button clicks only notify the callbacks and the dialog stays open.
     */
    private boolean dismissOnClick = true;

    private View rootView;


    /**
     * content, leftButton and rightButton are resource names, not display text; type 2 makes the
     * right button visible.
     */
    public static CommonTipsDialog newInstance(String content, String leftButton , String rightButton, int type) {
        Bundle args = new Bundle();
        CommonTipsDialog tipsDialog = new CommonTipsDialog();
        args.putInt("type", type);
        args.putString("contentId", content);
        args.putString("leftId", leftButton);
        // Leaving rightId out keeps the right button's layout text, since initViews only
        // overwrites it when the argument exists.
        if (rightButton != null) {
            args.putString("rightId", rightButton);
        }
        tipsDialog.setArguments(args);
        return tipsDialog;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "game_dialog_common_tips"), null);

        rootView.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "game_btn_bg_white_1"));
        initViews();
        LogUtil.e("CommonTipsFragmentDialog----------onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onActivityCreated, because super
        // attaches the content view and a feature requested after that is rejected.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Width is the larger of 80% of the screen width and 95% of the shorter side. For example,
        // a 1080x1920 portrait screen gives max(864, 1026) = 1026 wide and 1536 high, while
        // 1920x1080 landscape gives max(1536, 1026) = 1536 wide and 864 high.
        getDialog().getWindow().setLayout((int) Math.max(width * 0.8f, Math.min(width, height) * 19f / 20),
                ((int) (height * 0.8f)));
        getDialog().setCanceledOnTouchOutside(false);

        //监听返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consuming the back key, together with ignoring outside touches, leaves the
                // buttons as the only way to close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * May be called before or after showing, because onClick reads the fields at click time.
     */
    public void setListeners(ButtonCallback leftCallback, ButtonCallback rightCallback) {

        leftListener = leftCallback;
        rightListener = rightCallback;

    }


    private void initViews() {
        leftButton = rootView.findViewById(ResUtil.getId(getActivity(), "left_tv"));
        leftButton.setOnClickListener(this);


        rightButton = rootView.findViewById(ResUtil.getId(getActivity(), "right_tv"));
        rightButton.setOnClickListener(this);
        String right = getArguments().getString("rightId");
        if (right != null) {
            rightButton.setText(getLocalizedString(right));
        }
        contentText = rootView.findViewById(ResUtil.getId(getActivity(), "content_tv"));
        contentScroll = rootView.findViewById(ResUtil.getId(getActivity(), "sv_content"));
        String left = getArguments().getString("leftId");
        String content = getArguments().getString("contentId");
        tag = getArguments().getString("tag", "");
        int type = getArguments().getInt("type", 1);
        setContent(content, left, tag, type);

        // A view set through setCustomView before onCreateView replaces the scroll view's content;
        // one set later is not shown.
        if (customView != null) {
            contentScroll.removeAllViews();
            contentScroll.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


    }

    public void setCustomView(View view, String contentId, String tag) {
        customView = view;
    }

    String getLocalizedString(String id) {
        return GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), id));
    }

    public void setContent(String content, String leftButton, String tag, int type) {
        LogUtil.e("setContent");
        if (!TextUtils.isEmpty(leftButton) && this.leftButton != null) {
            String buttonText = getResources().getString(ResUtil.getStringId(getActivity(), leftButton));
            this.leftButton.setText(buttonText);
        }
        if (!TextUtils.isEmpty(content) && contentText != null) {
            // Content has the form "name" or "name,arg". The first part is looked up as a string
            // resource, and a second part is formatted into it. For example, "tip_key,5" fills 5
            // into tip_key's placeholder, and any further parts are ignored.
            String[] args = content.split(",");
            String contentString;
            if (args.length > 1) {
                contentString = String.format(GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), args[0])), args[1]);
            } else {
                contentString = GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(), args[0]));
            }
            contentText.setText(contentString);

        }
        this.tag = tag;
        // Only type 2 changes the layout by showing the right button; every other type keeps the
        // layout's default visibility.
        switch (type) {
            case 1:
                break;
            case 2:
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public void onClick(View view) {
        // The action type tells callers which button was pressed: 0 for left, 1 for right.
        if (view == leftButton) {
            if (leftListener != null) {
                leftListener.onButtonClick(0, tag);
            }
        } else if (view == rightButton) {
            if (rightListener != null) {
                rightListener.onButtonClick(1, tag);
            }
        }
        if (dismissOnClick) {
            dismiss();
        }
    }

    public interface ButtonCallback {
        public void onButtonClick(int actionType, String tag);
    }


    /**
     * Sets the dialog's private shown flags through reflection, so DialogFragment's bookkeeping
     * matches a normal show(). If a field lookup or write throws, the error is only printed and
     * the transaction still runs. Committing with state loss avoids the exception a plain commit
     * throws after the activity has saved its state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        //先重置mDismissed和mShownByMe两个状态
        try {
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
