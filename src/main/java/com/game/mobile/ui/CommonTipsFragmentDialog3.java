/*
 * Subclass of CommonTipsFragmentDialog that uses the compact game_dialog_tip2 layout and
 * fixed-aspect window sizing. It keeps the parent's listeners, tag and showAllowingStateLoss, and its
 * onCreateView runs the parent's initView on that layout, so the arguments fill the views and the
 * tag. Any click dismisses the dialog first and then sends 0 with the tag to the left listener.
 */
package com.game.mobile.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;

/**
 * 提示
 *
 */
public class CommonTipsFragmentDialog3 extends CommonTipsFragmentDialog implements View.OnClickListener {


    /**
     * @param contentId 内容文字
     * @param type      dialog 类型
     */
    public static CommonTipsFragmentDialog3 newInstance(String contentId, int type) {
        // Stores the same argument keys as the parent, which its initView reads.
        Bundle args = new Bundle();
        CommonTipsFragmentDialog3 f = new CommonTipsFragmentDialog3();
        args.putInt("type", type);
        args.putString("contentId", contentId);
        f.setArguments(args);
        return f;
    }

    /**
     * @param contentId 内容文字
     * @param type      dialog 类型
     * @param tag       回调返回的tag
     */
    public static CommonTipsFragmentDialog3 newInstance(String contentId, int type, String tag) {
        Bundle args = new Bundle();
        CommonTipsFragmentDialog3 f = new CommonTipsFragmentDialog3();
        args.putInt("type", type);
        args.putString("contentId", contentId);
        args.putString("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * @param contentId 内容文字
     * @param leftId    left 按钮文字
     * @param type      dialog 类型
     */
    public static CommonTipsFragmentDialog3 newInstance(String contentId, String leftId, int type) {
        Bundle args = new Bundle();
        CommonTipsFragmentDialog3 f = new CommonTipsFragmentDialog3();
        args.putInt("type", type);
        args.putString("contentId", contentId);
        args.putString("leftId", leftId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requested before super, which is the parent's onActivityCreated. That method requests
        // the feature again and sets its own layout and key listener before DialogFragment sets
        // the content. The lines below then replace the window size.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 90% of the shorter screen side, so the width is the same in portrait and landscape. On a
        // 1920x1080 screen, the width is 972 and the height is 972*373/719 ≈ 504.
        int width = Math.min(dm.widthPixels,dm.heightPixels) * 9 / 10;

        getDialog().getWindow().setLayout(width, (int) (width * 373f / 719));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // tag is the parent's field, filled by initView. rightListener is never called.
        dismiss();
        if (leftListener != null) {
            leftListener.onDialogClick(0, tag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LogUtil.e("CommonTipsFragmentDialog2----------onCreateView");

        // iv_quit gets the click listener here, and the parent's initView finds the rest.
        FrameLayout root = (FrameLayout) inflater.inflate(ResUtil.getLayoutId(getActivity(), "game_dialog_tip2"), null);
        mView = root;
        root.findViewById(ResUtil.getId(getActivity(), "iv_quit")).setOnClickListener(this);
        initView();
        return root;
    }
}
