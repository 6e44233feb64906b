/*
 * Shows a personal-information consent dialog before play and reports the player's choice. The
 * constructor builds the dialog's content in code: a title, and a notice whose two bracketed
 * agreement names are clickable spans. Agreeing dismisses the dialog and calls OnAgreeListener;
 * refusing opens a confirmation that either finishes the activity or returns to the notice. Each
 * clickable agreement name goes through openProtocolPage, which shows WebViewDialogFragment. That
 * fragment loads the page built by buildProtocolUrl, with the span's text used as the header
 * title.
 */
package com.game.mobile.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.ui.CommonTipsDialog;
import com.game.mobile.ui.weight.dialog.BaseDialog;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class PrivacyPolicyDialog {

    /**
     * Reads the COMPANY entry from the SDK parameters, which is appended as the last line of the
     * notice. A missing or empty value yields an empty string, so the concatenation never appends
     * the text "null".
     */
    private String getCompany(){
        Bundle param = GameSDK.getInstance().getSDKParams();
        String company=param.getString("COMPANY");
        System.out.println("gongsi>>"+company);
        if(TextUtils.isEmpty(company)){
            return "";
        }
        return company;
    }

    /**
     * Builds and shows the consent dialog at once. The caller only learns of agreement through
     * listener, which may be null; refusal never reaches the listener.
     */
    public PrivacyPolicyDialog(@NonNull final Activity activity, final OnAgreeListener listener) {
        final CommonTipsDialog contentDialog = CommonTipsDialog.newInstance("game_str_nonage_tip", "game_str_refuse", "game_str_agreement", 2);
        contentDialog.setListeners(new CommonTipsDialog.ButtonCallback() {

            @Override
            public void onButtonClick(int which, String dialogTag) {
            }
        }, null);
        // The dialog is shown on the fragment manager of the SDK's context, not of the activity
        // argument. The activity is used only for building views and for finishing on refusal.
        contentDialog.showAllowingStateLoss(GameSDK.getInstance().getContext().getFragmentManager(), "a");
        TextView contentTv = new TextView(activity);
        contentTv.setTextSize(17);
        SpannableString spannableString = new SpannableString("感谢您信任并选择我们游戏!我们非常重视用户的个人信息和隐私保护，为了保障您的个人权益，在您进入游戏前，请务必审慎阅读《用户协议》与《隐私政策》内的所有条款。\n\n为了提供完整的游戏体验，我们可能会向您申请必要的权限和信息。您可以选择同意或拒绝权限申请，如果拒绝可能会导致部分体验异常。\n" +
                "涉及个人信息：设备标识符（Android如IMEI、Android ID、Serial、IMSI、OPENUDID、GUID、ICCID、OAID）、MAC地址、应用列表、设备传感器、MEID、设备序列号、SIM卡信息、运行中的进程、通话、存储\n\n使用目的：保护玩家账号安全\n使用场景：在用户使用登录APP\n收集方式：SDK采集\n" +
                getCompany());
        // The offsets index the notice text from zero: characters 58 to 63 are 《用户协议》 and 65 to 70
        // are 《隐私政策》, brackets included. Any edit to the opening sentence shifts these and must
        // update both ranges.
        spannableString.setSpan(new ProtocolLinkSpan("用户协议"), 58, 64, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyLinkSpan("用户隐私"), 65, 71, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);

        contentTv.setTextColor(0xff333333);
        // Converts 10 dp to pixels. For example, at density 3.0 this gives 30 px on every side.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        contentTv.setPadding(padding, padding, padding, padding);
        // Without LinkMovementMethod the TextView does not forward taps to the spans, so their
        // onClick would never run.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        //标题
        TextView titleText = new TextView(activity);
        titleText.setText("个人信息保护指引");
        titleText.setTextSize(23);
        titleText.setTextColor(0xFF000000);
        titleText.setGravity(Gravity.CENTER);
        linearLayout.addView(titleText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.addView(contentTv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View protocolView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "game_protocal_content"),null);
        // The layout holding the title above the notice becomes the dialog's body.
        contentDialog.setCustomView(linearLayout, "game_str_refuse", "game_str_refuse");
        View tv_protocal = protocolView.findViewById(ResUtil.getId(activity, "tv_protocal"));
        View tv_private = protocolView.findViewById(ResUtil.getId(activity, "tv_private"));
        // These listeners open the agreement page titled 用户协议 or the privacy page titled 用户隐私, the
        // same titles the spans pass.
        tv_protocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage("用户协议");
            }
        });
        tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage("用户隐私");
            }
        });
        // Only the agree callback calls dismiss itself, so refusing leaves the notice in place
        // behind the confirmation.
        contentDialog.setDismissOnClick(false);
        // The first callback handles refusal by asking for confirmation; the second handles
        // agreement.
        contentDialog.setListeners(new CommonTipsDialog.ButtonCallback() {
                                       @Override
                                       public void onButtonClick(int which, String dialogTag) {
                                           // The confirmation is built on the SDK context, the
                                           // same one that hosts the notice.
                                           new BaseDialog.CommonBuilder(GameSDK.getInstance().getContext())
                                                   .setContent("取消《用户协议》或《隐私政策》的授权。您将无法继续进行游戏，请确认是否取消授权并退出游戏。")
                                                   .setLeftcontent("我要取消")
                                                   .setLeftListener(new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           if(activity instanceof Activity){
                                                               // Refusing ends the calling activity, so the player
                                                               // cannot continue without agreeing.
                                                               activity.finish();
                                                           }
                                                       }
                                                   })
                                                   .setRightcontent("我再想想").setRightListener(new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           // Closes only the confirmation, returning the player
                                                           // to the notice so they can still agree.
                                                           dialog.cancel();
                                                       }
                                                   })
                                                   .create().show();
                                       }
                                   },
                new CommonTipsDialog.ButtonCallback() {

                    @Override
                    public void onButtonClick(int which, String dialogTag) {
                        // Dismissed before notifying, so the listener's work runs with the notice
                        // already gone.
                        contentDialog.dismiss();
                        if (listener != null) {
                            listener.onAgreet();
                        }
                    }
                });
    }

    public interface OnAgreeListener {
        void onAgreet();

    }

    /*
     * 引导用户进入到协议页面
     */
    final void openProtocolPage(String title) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        dialog.show(GameSDK.getInstance().getContext().getFragmentManager(), "b");
    }

    @SuppressLint("ValidFragment")
    public static class WebViewDialogFragment extends DialogFragment {

        @Nullable
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            LinearLayout rootView = new LinearLayout(getContext());
            rootView.setBackgroundColor(Color.WHITE);
            rootView.setOrientation(LinearLayout.VERTICAL);
            FrameLayout header = new FrameLayout(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(0xFFefefef);
            float density = getResources().getDisplayMetrics().scaledDensity;
            // Radii come in corner pairs: top-left, top-right, bottom-right, bottom-left. Only the
            // top two corners are rounded, at 10 scaled units each.
            shape.setCornerRadii(new float[]{10 * density, 10 * density,
                    10 * density, 10 * density,
                    0, 0,
                    0, 0});
            header.setBackgroundDrawable(shape);

            TextView title = new TextView(getContext());
            title.setTextSize(23);
            title.setTextColor(0xFF333333);
            title.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            header.addView(title, params);

            ImageView backView = new ImageView(getContext());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER_VERTICAL;
            density = getResources().getDisplayMetrics().scaledDensity;
            params2.leftMargin = (int) (10 * density);
            backView.setImageResource(ResUtil.getDrawableId(getContext(), "game_ic_back"));
            header.addView(backView, params2);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow is the only in-view control that closes the page.
                    dismiss();
                }
            });
            final String titleArg = getArguments().getString("title");
            // An empty or absent title falls back to the literal "default".
            title.setText(TextUtils.isEmpty(titleArg) ? "default" : titleArg);

            density = getResources().getDisplayMetrics().scaledDensity;
            // The header is 45 scaled units tall; the WebView below it takes the remaining height.
            rootView.addView(header, FrameLayout.LayoutParams.MATCH_PARENT, (int) (45 * density));

            WebView webview = new WebView(getContext());
            // A new URL is built each time the view is created.
            webview.loadUrl(buildProtocolUrl());
            rootView.addView(webview, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "game_btn_bg_white_1"));
            rootView.setPadding(0, 0, 0, (int) (10 * getResources().getDisplayMetrics().scaledDensity));
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // requestFeature must run before the window's content is set, which happens in
            // super.onActivityCreated. Calling it afterwards would throw.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onActivityCreated(savedInstanceState);
            // The transparent window background lets the white rounded root drawable show its own
            // shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            // The width is the larger of 80% of the screen width and 95% of the shorter side; the
            // height is 80% of the screen height. On a 1080×1920 portrait screen this gives
            // max(864, 1026) = 1026 by 1536. On 1920×1080 landscape it gives max(1536, 1026) =
            // 1536 by 864.
            getDialog().getWindow().setLayout((int) Math.max(width * 0.8f, Math.min(width, height) * 19.0f / 20.0f), (int) (height * 0.8f));
        }
    }

    /*处理点击隐私协议 或者用户条约的时候打开相应界面**/
    private static String buildProtocolUrl() {
        String userProtocol = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
        // The current time in milliseconds is appended as a query value, so each request has a
        // distinct URL and a cached copy is not reused.
        String url = userProtocol + "?t=" + System.currentTimeMillis();
        LogUtil.i("userProtocol = " + url);
        return url;
    }

    /**
     * Clickable span that opens the in-app page instead of letting URLSpan start an external
     * viewer. The text given as url is passed as the page title.
     */
    class ProtocolLinkSpan extends URLSpan {

        ProtocolLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            System.out.println("clickurl");
            // getURL returns the constructor string, 用户协议 here, which becomes the
            // WebViewDialogFragment header title.
            openProtocolPage(getURL());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the link colour and underline; clearing the underline afterwards keeps
            // the colour only.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same behaviour as ProtocolLinkSpan; it is constructed with 用户隐私, which becomes the page
     * title.
     */
    class PrivacyLinkSpan extends URLSpan {
        PrivacyLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            openProtocolPage(getURL());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // As in ProtocolLinkSpan, the link colour is kept and the underline removed.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
