/*
 * Shows a consent notice in a CommonTipsFragmentDialog as soon as ProtocolDialog is constructed,
 * and routes the user's answer to either closing the activity or an OnAgreet callback. The notice
 * is a bold title over a long text with clickable spans for the two agreement titles, and the
 * company name from the SDK params is appended at its end. UrlFragment is the dialog those links
 * open: a title bar with a back icon above a WebView that loads the URL from getProtocalUrl.
 * TipFragment is a near-fullscreen transparent dialog holding only a centered title.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.ui.CommonTipsFragmentDialog;
import com.game.mobile.ui.weight.dialog.BaseDialog;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class ProtocolDialog {

    private OnAgreet onAgreetListener;

    /**
     * All work happens here, so constructing the object is what shows the dialog. The fragment is
     * shown first, and its content and listeners are set on it afterwards.
     */
    public ProtocolDialog(@NonNull Activity context, OnAgreet agreetListener) {
        final CommonTipsFragmentDialog dialogFragment = CommonTipsFragmentDialog.newInstance(
                "game_str_nonage_tip", "game_str_refuse", "game_str_agreement", 2);
        // This first listener pair does nothing on click. The second setOnDialogFragmentListener
        // call below supplies the working handlers.
        dialogFragment.setOnDialogFragmentListener(new CommonTipsFragmentDialog.OnDialogFragmentListener() {
            @Override
            public void onDialogClick(int type, String tag) {
            }
        }, null);
        // Uses the fragment manager of the SDK's stored context rather than the activity passed
        // in, under the tag "a".
        dialogFragment.showAllowingStateLoss(GameSDK.getInstance().getContext().getFragmentManager(), "a");

        TextView textView = new TextView(context);
        textView.setTextSize(17);
        // getGongsi never returns null, so when COMPANY is unset the text just ends after
        // "SDK采集\n".
        SpannableString spannableString = new SpannableString("感谢您信任并选择我们游戏!我们非常重视用户的个人信息和隐私保护，为了保障您的个人权益，在您进入游戏前，请务必审慎阅读《用户协议》与《隐私政策》内的所有条款。\n\n为了提供完整的游戏体验，我们可能会向您申请必要的权限和信息。您可以选择同意或拒绝权限申请，如果拒绝可能会导致部分体验异常。\n" +
                "涉及个人信息：设备标识符（Android如IMEI、Android ID、Serial、IMSI、OPENUDID、GUID、ICCID、OAID）、MAC地址、应用列表、设备传感器、MEID、设备序列号、SIM卡信息、运行中的进程、通话、存储\n\n" +
                "使用目的：保护玩家账号安全\n" +
                "使用场景：在用户使用登录APP\n" +
                "收集方式：SDK采集\n" +getGongsi());
        // The span offsets are fixed character positions and must match the text above. The prefix
        // before 《用户协议》 is 58 characters, so 58 to 64 (end exclusive) covers that six-character
        // title. 与 sits at 64, which puts 《隐私政策》 at 65 to 71. Editing any earlier wording shifts
        // these positions.
        spannableString.setSpan(new ProtocolLinkSpan(this, "用户协议"), 58, 64, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyLinkSpan(this, "用户隐私"), 65, 71, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        textView.setTextColor(0xff333333);

        // Padding is scaled from dp by hand; at density 3.0 the 10 below becomes 30 px.
        float density = context.getResources().getDisplayMetrics().density;

        int padding = (int) (10 * density);
        textView.setPadding(padding, padding, padding, padding);

        // Without LinkMovementMethod the TextView does not forward taps to the spans, so the links
        // would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvtitle = new TextView(context);
        tvtitle.setText("个人信息保护指引");
        tvtitle.setTextSize(23);
        tvtitle.setTextColor(0xff000000);
        tvtitle.setGravity(Gravity.CENTER);

        linearLayout.addView(tvtitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View layout = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "game_protocal_content"), null);
        dialogFragment.setContent(linearLayout, "game_str_refuse", "game_str_refuse");
        View protocal = layout.findViewById(ResUtil.getId(context, "tv_protocal"));
        View privacy = layout.findViewById(ResUtil.getId(context, "tv_private"));
        // Each view opens a UrlFragment through showurl, passing the title shown in its title bar.
        protocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showurl("用户协议");
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showurl("用户隐私");
            }
        });


        // With auto-dismiss off, the consent dialog stays open while the cancel confirmation is
        // shown. The agree path dismisses it explicitly.
        dialogFragment.setAutodismiss(false);
        dialogFragment.setOnDialogFragmentListener(new CommonTipsFragmentDialog.OnDialogFragmentListener() {
            @Override
            public void onDialogClick(int type, String tag) {
                // "我要取消" finishes the activity given to the constructor. "我再想想" only cancels this
                // confirmation, leaving the consent dialog in place.
                new BaseDialog.CommonBuilder(GameSDK.getInstance().getContext())
                        .setContent("取消《用户协议》或《隐私政策》的授权。您将无法继续进行游戏，请确认是否取消授权并退出游戏。")
                        .setLeftcontent("我要取消")
                        .setLeftListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // context is declared as Activity, so this check fails only when
                                // it is null.
                                if (context instanceof Activity) {
                                    context.finish();
                                }
                            }
                        }).setRightcontent("我再想想")
                        .setRightListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        }, new CommonTipsFragmentDialog.OnDialogFragmentListener() {
            @Override
            public void onDialogClick(int type, String tag) {
                // Dismisses before notifying, so the listener runs after removal of the dialog has
                // been requested.
                dialogFragment.dismiss();
                if (agreetListener != null) {
                    agreetListener.onAgreet();
                }
            }
        });
    }

    /**
     * Returns the COMPANY SDK parameter, or "" when it is null or empty. The value is also printed
     * to stdout.
     */
    private String getGongsi() {
        String gongsi = GameSDK.getInstance().getSDKParams().getString("COMPANY");
        System.out.println("gongsi>>" + gongsi);
        if (!TextUtils.isEmpty(gongsi)) {
            return gongsi;
        }
        return "";
    }

    /**
     * Every call returns the agreement URL that the SDK config stored as user_protocol (else the
     * default agreement page) with "?t=" plus the current millisecond time, for example
     * "...agreement.html?t=12345". Each load therefore gets a distinct URL, so a copy cached under
     * an earlier URL is not reused.
     */
    private static String getProtocalUrl() {
        String userProtocol = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication())
                .get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");

        userProtocol = userProtocol + "?t=" + System.currentTimeMillis();
        LogUtil.i("userProtocol = " + userProtocol);
        return userProtocol;
    }

    /**
     * The title travels in the arguments Bundle under "title", and UrlFragment.onCreateView reads
     * it back. The fragment is shown under the tag "b".
     */
    private void showurl(String title) {
        UrlFragment urlFragment = new UrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        urlFragment.setArguments(bundle);
        urlFragment.show(GameSDK.getInstance().getContext().getFragmentManager(), "b");
    }

    /**
     * Invoked after the user agrees and the consent dialog has been dismissed.
     */
    public interface OnAgreet {
        void onAgreet();
    }

    public static class TipFragment extends DialogFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // requestFeature must run before super.onActivityCreated, because DialogFragment sets
            // the dialog's content view there. Requesting a window feature after the content is
            // set throws.
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);

            super.onActivityCreated(savedInstanceState);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Takes 98% of the screen in each direction; on 1080×1920 that is 1058×1881 px.
            window.setLayout((int) (dm.widthPixels * 0.98f), (int) (dm.heightPixels * 0.98f));

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setBackgroundColor(Color.BLUE);
            root.setOrientation(LinearLayout.VERTICAL);

            TextView titleText = new TextView(getContext());

            titleText.setBackgroundColor(Color.WHITE);
            titleText.setTextSize(23);
            titleText.setTextColor(0xff333333);
            titleText.setGravity(Gravity.CENTER);
            titleText.setText("title");

            root.addView(titleText);


            return root;
        }
    }

    /**
     * A DialogFragment that expects a "title" argument and shows it over a WebView of the protocol
     * page.
     */
    @SuppressLint("ValidFragment")
    public static class UrlFragment extends DialogFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Same ordering rule as in TipFragment: the no-title feature must be requested before
            // super sets the content view.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            super.onActivityCreated(savedInstanceState);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)
            );

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // Width is the larger of 80% of the screen width and 95% of the shorter side; height
            // is 80% of the screen height. On a portrait 1080×1920 screen this gives max(864,
            // 1026) = 1026 by 1536. On a landscape 1920×1080 screen it gives max(1536, 1026) =
            // 1536 by 864.
            getDialog().getWindow().setLayout(
                    (int) Math.max(width * 0.8f, Math.min(width, height) * 19 / 20.0f),
                    (int) (height * 0.8f)
            );

        }

        @Nullable
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setBackgroundColor(Color.WHITE);
            root.setOrientation(LinearLayout.VERTICAL);

            FrameLayout titleBar = new FrameLayout(getContext());


            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xffefefef);
            // Sizes here use scaledDensity, so they also grow with the user's font scale.
            float density = getResources().getDisplayMetrics().scaledDensity;
            // The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left.
            // Only the first four values are nonzero, so only the top corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{
                    10 * density, 10 * density, 10 * density, 10 * density,
                    0, 0, 0, 0
            });


            titleBar.setBackgroundDrawable(gradientDrawable);

            {
                TextView titleText = new TextView(getContext());
                titleText.setTextSize(23);
                titleText.setTextColor(0xff333333);
                titleText.setGravity(Gravity.CENTER);


                // In the FrameLayout the title is centered on both axes. The back icon sits at the
                // start edge, vertically centered, 10 units in.
                FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                textLayout.gravity = Gravity.CENTER;
                titleBar.addView(titleText, textLayout);

                ImageView imageView = new ImageView(getContext());
                FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                btnParams.gravity = Gravity.CENTER_VERTICAL;
                btnParams.leftMargin = (int) (getResources().getDisplayMetrics().scaledDensity * 10);
                imageView.setImageResource(ResUtil.getDrawableId(getContext(), "game_ic_back"));

                titleBar.addView(imageView, btnParams);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // An empty or missing title falls back to "default".
                String title = getArguments().getString("title");
                if (TextUtils.isEmpty(title)) {
                    title = "default";
                }
                titleText.setText(title);
            }


            // The title bar fills the width and is 45 scaled units tall.
            root.addView(titleBar,
                    // 设置高度
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * getResources().getDisplayMetrics().scaledDensity));

            {
                // The WebView fills the rest of the vertical layout; the page it loads does not
                // depend on the title.
                WebView webView = new WebView(getContext());

                String userProtocol = getProtocalUrl();

                webView.loadUrl(userProtocol);
                root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // This drawable replaces the plain white background color set when root was created.
            root.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "game_btn_bg_white_1"));

            // The bottom padding leaves a 10-unit gap beneath the WebView.
            root.setPadding(0, 0, 0, (int) (10 * getResources().getDisplayMetrics().scaledDensity));

            return root;
        }
    }

    /**
     * Link on 《用户协议》 in the notice: opens the in-app page titled with the span's text, without
     * underline.
     */
    static class ProtocolLinkSpan extends URLSpan {
        private final ProtocolDialog dialog;

        ProtocolLinkSpan(ProtocolDialog dialog, String url) {
            super(url);
            this.dialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            dialog.showurl(getURL());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link on 《隐私政策》, the same as ProtocolLinkSpan.
     */
    static class PrivacyLinkSpan extends ProtocolLinkSpan {
        PrivacyLinkSpan(ProtocolDialog dialog, String url) {
            super(dialog, url);
        }
    }
}
