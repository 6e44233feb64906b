/*
 * Modal tip dialog whose body and button texts are passed as string-resource names and resolved
 * through ResUtil. newInstance stores the names in the arguments. onCreateView inflates the
 * layout, and initView reads the arguments back and fills the views or puts in a custom content
 * view. onActivityCreated sizes the window and blocks the back key and outside taps, so only the
 * buttons close the dialog. A click reports 0 for left or 1 for right along with the tag, then
 * dismisses unless autodismiss is off.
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

/**
 * 提示
 *
 */
public class CommonTipsFragmentDialog extends DialogFragment implements View.OnClickListener{

    View mView;
    private TextView leftTv;
    private TextView rightTv;
    private TextView contentTv;
    /**
     * Protected so that subclasses can call the same listener from their own click handling.
     */
    protected OnDialogFragmentListener leftListener;
    protected OnDialogFragmentListener rightListener;
    ViewGroup contentContainer;
    private String content;
    private int type;
    private View contentView;
    /**
     * When false, onClick still notifies the listeners but leaves the dialog open for the caller
     * to close.
     */
    private boolean autodismiss = true;

    /**
     * Sent back with every click callback. initView overwrites it from the "tag" argument, so a
     * value set earlier through setContent does not survive view creation.
     */
    protected String tag = "";

    /**
     * Must run after mView is inflated, because every view is looked up by resource name inside
     * it.
     */
    void initView(){
        leftTv = mView.findViewById(ResUtil.getId(getActivity(),"left_tv"));
        leftTv.setOnClickListener(this);
        rightTv = mView.findViewById(ResUtil.getId(getActivity(),"right_tv"));
        rightTv.setOnClickListener(this);
        String rightId = getArguments().getString("rightId");
        // Without a rightId argument, the right button keeps whatever text the layout gives it.
        if (rightId!=null){
            rightTv.setText(getString(rightId));
        }
        contentTv = mView.findViewById(ResUtil.getId(getActivity(),"content_tv"));
        contentContainer = mView.findViewById(ResUtil.getId(getActivity(),"sv_content"));

        String leftId = getArguments().getString("leftId");
        String contentId = getArguments().getString("contentId");
        tag = getArguments().getString("tag","");
        // This local shadows the field. When the argument is absent it defaults to 1, a
        // single-button dialog.
        int type = getArguments().getInt("type",1);
        // Runs only after the views are found, because setContent skips any text view that is
        // still null.
        setContent(contentId, leftId, tag, type);
        // A view passed to setContent(View, ...) before onCreateView replaces everything inside
        // sv_content.
        if (contentView!=null){
            contentContainer.removeAllViews();
            contentContainer.addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * @param contentId 内容文字
     * @param type dialog 类型
     */
    public static CommonTipsFragmentDialog newInstance(String contentId, int type){
        // Values go into the arguments Bundle rather than fields, so initView can read them again
        // when the fragment is recreated.
        Bundle args = new Bundle();
        CommonTipsFragmentDialog  f = new CommonTipsFragmentDialog();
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
    public static CommonTipsFragmentDialog newInstance(String contentId, int type, String tag){
        Bundle args = new Bundle();
        CommonTipsFragmentDialog  f = new CommonTipsFragmentDialog();
        args.putInt("type",type);
        args.putString("contentId", contentId);
        args.putString("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * @param contentId 内容文字
     * @param leftId left 按钮文字
     * @param rightId right 按钮文字
     * @param type dialog 类型
     */
    public static CommonTipsFragmentDialog newInstance(String contentId,String leftId,String rightId,int type){
        Bundle args = new Bundle();
        CommonTipsFragmentDialog  f = new CommonTipsFragmentDialog();
        args.putInt("type",type);
        args.putString("contentId",contentId);
        args.putString("leftId",leftId);
        // Left out when null, so initView keeps the layout's own text for the right button.
        if (rightId!=null) args.putString("rightId",rightId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    String getString(String str){
        // Turns the resource name into an id through ResUtil, then loads the text from the
        // application's resources.
        return GameSDK.getInstance().getApplication().getResources().getString(ResUtil.getStringId(GameSDK.getInstance().getApplication(),str));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Has to come before super.onActivityCreated, because that is where DialogFragment sets
        // the dialog's content, and requesting a window feature after content is set throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Width is the larger of 80% of the screen width and 95% of the shorter side. Height is
        // 80% of the screen height. On a 1080x1920 screen that gives max(864, 1026) = 1026 by
        // 1536. On a 1920x1080 screen it gives max(1536, 1026) = 1536 by 864.
        getDialog().getWindow().setLayout((int) Math.max(width * 0.8f  ,Math.min(width,height)* 19f /20), (int) (height * 0.8f));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up back events, so the back key
                // never closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == leftTv){
            if (leftListener!=null){
                leftListener.onDialogClick(0,tag);
            } }
        else if (v == rightTv){
            if (rightListener!=null){
                rightListener.onDialogClick(1,tag);
            }
        }
        // The dismiss comes after the callback, so a listener still sees the dialog as shown.
        if (autodismiss){
            dismiss();}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, and the layout's background is then replaced by the
        // game_btn_bg_white_1 drawable.
        mView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(),"game_dialog_common_tips"),null);
        mView.setBackgroundResource(ResUtil.getDrawableId(getActivity(),"game_btn_bg_white_1"));
        initView();
        LogUtil.e("CommonTipsFragmentDialog----------onCreateView");
        return mView;
    }

    public void setAutodismiss(boolean auto){
        autodismiss = auto;
    }

    /**
     * @param contentId 内容文字
     * @param leftId 左键文字
     * @param tag 返回的tag
     * @param type dialog 类型。1：一个按键
     */
    public void setContent(String contentId, String leftId, String tag, int type) {
        LogUtil.e("setContent");
        // If this is called before onCreateView, the text views are still null, so only the tag is
        // stored, and initView overwrites that tag later.
        if (!TextUtils.isEmpty(leftId)&&leftTv!=null) {
            String string = getResources().getString(ResUtil.getStringId(getActivity(),leftId));
            leftTv.setText(string);
        }
        if (!TextUtils.isEmpty(contentId)&&contentTv!=null) {
            // The value may be "name,arg". s[0] is the string-resource name and s[1] is passed as
            // its single format argument. For "tip_a,5", the text is tip_a with 5 filled in. Any
            // parts after the second one are ignored.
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
        // Only type 2 makes the right button visible. Every other value leaves it as the layout
        // defines it.
        switch (type){
            case 2:
                if (rightTv!=null) {
                    rightTv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only the view is kept, and leftId and rightId are not used. It must be called before
     * onCreateView to have any effect.
     */
    public void setContent(View contentView, String leftId, String rightId) {
        this.contentView = contentView;
    }


    /**
     * 设置回调
     */
    public void setOnDialogFragmentListener(OnDialogFragmentListener leftListener,OnDialogFragmentListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    /**
     * Sets DialogFragment's private mDismissed to false and mShownByMe to true through reflection,
     * then adds the fragment with commitAllowingStateLoss. This lets it be shown after the host
     * has saved its state, where a normal commit would throw IllegalStateException. If either
     * field is missing, the error is printed and the fragment is still added.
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
        /**
         * type is 0 for the left button and 1 for the right button, and tag is the dialog's tag
         * field.
         */
        void onDialogClick(int type,String tag);
    }
}
