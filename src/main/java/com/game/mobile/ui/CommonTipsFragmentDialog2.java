/*
 * Tip dialog with a fixed aspect ratio on the game_dialog_tip2 layout. It takes the same arguments
 * as CommonTipsFragmentDialog, and onCreateView runs initView, which reads them into the text views
 * and the tag. Any click, on iv_quit or a button, dismisses the dialog and then reports 0 with the
 * tag to the left listener.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;

import java.lang.reflect.Field;

/**
 * 提示
 *
 */
public class CommonTipsFragmentDialog2 extends DialogFragment implements View.OnClickListener{

    private View mView;
    private TextView leftTv;
    private TextView rightTv;
    private TextView contentTv;
    /**
     * Private here, and a separate interface type from CommonTipsFragmentDialog's, so callers
     * cannot share one listener object with that class.
     */
    private OnDialogFragmentListener leftListener;
    private OnDialogFragmentListener rightListener;
    private String content;
    private int type;

    /**
     * Changed only by setContent or initView; initView reads it from the "tag" argument.
     */
    private String tag = "";

    /**
     * Same lookup as CommonTipsFragmentDialog.initView, but without the right-button text or a
     * custom content view.
     */
    private void initView(){
        leftTv = mView.findViewById(ResUtil.getId(getActivity(),"left_tv"));
        leftTv.setOnClickListener(this);
        rightTv = mView.findViewById(ResUtil.getId(getActivity(),"right_tv"));
        rightTv.setOnClickListener(this);
        contentTv = mView.findViewById(ResUtil.getId(getActivity(),"content_tv"));

        String leftId = getArguments().getString("leftId");
        String contentId = getArguments().getString("contentId");
        tag = getArguments().getString("tag","");
        int type = getArguments().getInt("type",1);
        setContent(contentId, leftId, tag, type);
    }


    /**
     * @param contentId 内容文字
     * @param type dialog 类型
     */
    public static CommonTipsFragmentDialog2 newInstance(String contentId,int type){
        Bundle args = new Bundle();
        CommonTipsFragmentDialog2  f = new CommonTipsFragmentDialog2();
        args.putInt("type",type);
        args.putString("contentId", contentId);
        f.setArguments(args);
        return f;
    }

    /**
     * @param contentId 内容文字
     * @param type dialog 类型
     * @param tag 回调返回的tag
     */
    public static CommonTipsFragmentDialog2 newInstance(String contentId,int type,String tag){
        Bundle args = new Bundle();
        CommonTipsFragmentDialog2  f = new CommonTipsFragmentDialog2();
        args.putInt("type",type);
        args.putString("contentId", contentId);
        args.putString("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * @param contentId 内容文字
     * @param leftId left 按钮文字
     * @param type dialog 类型
     */
    public static CommonTipsFragmentDialog2 newInstance(String contentId,String leftId,int type){
        // Unlike the base dialog, this overload takes no rightId.
        Bundle args = new Bundle();
        CommonTipsFragmentDialog2  f = new CommonTipsFragmentDialog2();
        args.putInt("type",type);
        args.putString("contentId",contentId);
        args.putString("leftId",leftId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come before super.onActivityCreated, because DialogFragment sets the dialog's
        // content there.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 90% of the screen width. For example, 1080 gives 972.
        int width = getResources().getDisplayMetrics().widthPixels*9/10;

        // Height follows a 719:373 width-to-height ratio. For a width of 972, the height is
        // 972*373/719 ≈ 504.
        getDialog().getWindow().setLayout(width, (int) (width*373f/719));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses are consumed, and outside taps are disabled on the line above, so
                // only a click can close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback runs. Every click reports 0 through leftListener, and
        // rightListener is never called.
        dismiss();
        if (leftListener!=null){
            leftListener.onDialogClick(0,tag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e("CommonTipsFragmentDialog2----------onCreateView");

        TextView textView = new TextView(getActivity());
        textView.setText("xxxxxxxxxxxx");
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundResource(ResUtil.getDrawableId(getActivity(),"game_bg_tip"));
        frameLayout.addView(textView);
        // Inflated with no parent; iv_quit and the buttons that initView finds get the click listener.
        FrameLayout root = (FrameLayout) inflater.inflate(ResUtil.getLayoutId(getActivity(),"game_dialog_tip2"),null);
        mView = root;
        root.findViewById(ResUtil.getId(getActivity(),"iv_quit")).setOnClickListener(this);
        initView();
        return root;
    }

    /**
     * @param contentId 内容文字
     * @param leftId 左键文字
     * @param tag 返回的tag
     * @param type dialog 类型。1：一个按键
     */
    public void setContent(String contentId, String leftId, String tag, int type) {
        LogUtil.e("setContent");
        if (!TextUtils.isEmpty(leftId)&&leftTv!=null) {
            String string = getResources().getString(ResUtil.getStringId(getActivity(),leftId));
            leftTv.setText(string);
        }
        if (!TextUtils.isEmpty(contentId)&&contentTv!=null) {
            // "name,arg" splits into a resource name and one format argument, the same as in
            // CommonTipsFragmentDialog.
            String[] s = contentId.split(",");
            String string = "";
            if(s.length>1){
                string = String.format(GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(),s[0])),s[1]);
            }else {
                string = GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(),s[0]));
            }
            contentTv.setText(string);
        }
        this.tag = tag;
        // Only type 2 makes the right button visible, and only when rightTv has been found.
        switch (type){
            case 2:
                if (rightTv!=null) {
                    rightTv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * 设置回调
     */
    public void setOnDialogFragmentListener(OnDialogFragmentListener leftListener,OnDialogFragmentListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    /**
     * Same reflective show as CommonTipsFragmentDialog: it marks the fragment as shown and not
     * dismissed, then commits allowing state loss so it can be added after the host has saved its
     * state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public static interface OnDialogFragmentListener{
        public void onDialogClick(int type, String tag);
    }
}
