/*
 * Shows a draggable floating button in the host activity's window that snaps to the nearest side
 * edge when released and opens a menu toward the screen centre when tapped. createFloatView builds
 * the window parameters and attaches the inflated view, then initView wires the menu entries,
 * whose visibility depends on SDK params and stored URLs. onTouch keeps the shared position fields
 * rawX, rawY, xInView and yInView up to date, and isViewOnLeft and the edge animations read them.
 * Delayed HIDE_ANIMATION and RESET_ANMINATION messages come back through handleMessageBack to play
 * the side-specific hide and reset animations, and isSmall records that the hide animation has
 * been played.
 */
package com.game.mobile.ui.floatView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.weight.HandlerUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToastUtil;
import com.game.mobile.utils.ToolUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

/**
 * 悬浮窗View管理类
 */
public class FloatManager implements View.OnTouchListener, HandlerUtil.BaseHandlerCallBack, View.OnClickListener {
    /**
     * One manager at a time; getInstance replaces it whenever it is asked for a different
     * activity.
     */
    private static FloatManager instance;
    private Activity mActivity;

    private View mView;//悬浮窗View
    private WindowManager mWindowManager;//窗口管理器
    private WindowManager.LayoutParams mLayoutParams;//控制悬浮窗View在窗口上的位置
    private ImageView mFloatView;//小悬浮窗View
    private LinearLayout mFloatLayout;//大悬浮窗布局
    private HandlerUtil.BaseHandler mHandler;

    private LinearLayout mLeftMenu;//左菜单
    private LinearLayout mRightMenu;//右菜单
    private TextView mLeftService;//客服
    private TextView mRightService;//客服
    private TextView mLeftAccount;//账号
    private TextView mRightAccount;//账号
    private TextView mLeftGiftBagTv;//礼包
    private TextView mRightGiftBagTv;//礼包
    private TextView mLeftShareTv;//分享
    private TextView mRightShareTv;//分享
    private TextView mLeftRedPacketTv;//红包
    private TextView mRightRedPacketTv;//红包
    private TextView mLeftStrategyTv;//攻略
    private TextView mRightStrategyTv;//攻略

    /**
     * Pixel threshold that isClick compares finger travel against.
     */
    private int mTouchSlop;// 系统所能识别的被认为是滑动的最小距离

    private static final int HIDE_ANIMATION = 3;//隐藏动画
    private static final int RESET_ANMINATION = 4;//恢复动画

    /**
     * Offset of the finger from the window's top-left corner at ACTION_DOWN, so rawX - xInView is
     * the window's left edge; moveToEdgeAnim resets it to 0.
     */
    private float xInView;//手指在悬浮窗中的坐标
    private float yInView;

    private float xDownRaw;//手指按下时在手机屏幕中的坐标
    private float yDownRaw;

    /**
     * Set once a HIDE_ANIMATION message has been handled; a tap while it is set restores the
     * button instead of opening the menu, and every ACTION_UP clears it.
     */
    private boolean isSmall;//缩小或者隐藏
    private boolean isMove;//是否发生了移动
    private boolean menuIsShowing;//菜单是否显示
    private ValueAnimator floatToEdgeAnim;//图片移动动画

    /**
     * Latest finger position in screen coordinates, with y reduced by the status bar height so it
     * matches the window's y offset.
     */
    private float rawX;
    private float rawY;

    /**
     * Building the manager attaches the window at once, so the activity must still be running.
     */
    public FloatManager(Activity activity) {
        this.mActivity = activity;
        createFloatView();
    }

    /**
     * 创建悬浮窗View
     */
    private void createFloatView() {
        // The handler is created first because show, hideMenu and onTouch all post delayed
        // messages to it.
        mHandler = new HandlerUtil.BaseHandler(this);
        ViewConfiguration configuration = ViewConfiguration.get(mActivity);
        mTouchSlop = configuration.getScaledTouchSlop();
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        //WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 不可聚焦
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, the same values
        // onTouch computes; the start is the left edge a quarter of the way down, e.g. y = 480 on
        // a 1920 px tall screen.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        mLayoutParams.y = ToolUtil.getHeight(mActivity) / 4;
        mLayoutParams.windowAnimations = 0;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "game_float_view"), null);
        // When the activity is gone, the view stays detached and initView is skipped.
        if (mActivity == null || mActivity.isFinishing()) return;
        mWindowManager.addView(mView, mLayoutParams);
        initView();
    }

    /**
     * 平滑动画:移动到屏幕边缘
     */
    private void floatResetAnim() {
        // Only animates while the view is attached to the window manager.
        if (mView.getParent() != null) {
            Animation animation;
            if (isViewOnLeft()) {
                animation = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "game_anim_floatview_edge_left"));
            } else {
                animation = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "game_anim_floatview_edge_right"));
            }
            if (null != animation) {
                mFloatLayout.startAnimation(animation);
            }

        }
    }

    /**
     * 获得本类的单例
     */
    public static FloatManager getInstance(Activity activity) {
        // The first call creates the manager for the given activity.
        if (instance == null) {
            instance = new FloatManager(activity);
        }
        // For another activity, the old window is removed before a manager is built for the new
        // one.
        if (instance.mActivity != activity) {
            instance.hide();
            instance = new FloatManager(activity);
        }
        return instance;
    }

    /**
     * 获取系统状态栏的高度
     */
    private float getStatusBarHeight() {
        // The top of the visible display frame is taken as the status bar height and subtracted
        // from raw y values.
        Rect rect = new Rect();
        mView.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }


    /**
     * 展示悬浮窗View
     */
    public void show() {
        // Updates the layout if the view is already attached, otherwise adds it unless the activity
        // was finishing when the manager was built (then the view was never set up), then schedules
        // the hide animation after one second; window manager exceptions are printed and
        // swallowed.
        try {
            if (null != mView) {
                if (mView.getParent() != null) {
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } else if (mFloatLayout != null) {
                    mWindowManager.addView(mView, mLayoutParams);
                }
                if (null != mHandler) {
                    mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1000);//隐藏动画
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏动画
     */
    private void hideAnimation() {
        if (mView.getParent() != null) {
            Animation animation;
            if (isViewOnLeft()) {
                animation = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "game_anim_floatview_hide_left"));
            } else {
                animation = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "game_anim_floatview_hide_right"));
            }
            if (null != animation) {
                // Fill-after keeps the layout in the final hidden pose until ACTION_DOWN calls
                // clearAnimation.
                animation.setFillAfter(true);
                mFloatLayout.startAnimation(animation);
            }
        }
    }

    /**
     * 隐藏菜单
     */
    private void hideMenu() {
        // Restores the collapsed look by dropping the menu background and padding, then re-arms
        // the delayed hide animation.
        menuIsShowing = false;
        mLeftMenu.setVisibility(View.GONE);
        mRightMenu.setVisibility(View.GONE);
        mFloatLayout.setBackgroundResource(0);
        mFloatView.setPadding(0, 0, 0, 0);
        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1000);//隐藏动画
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mFloatView = mView.findViewById(ResUtil.getId(mActivity, "float_iv"));
        mFloatLayout = mView.findViewById(ResUtil.getId(mActivity, "float_ll"));

        mLeftMenu = mView.findViewById(ResUtil.getId(mActivity, "game_left_menu"));
        mRightMenu = mView.findViewById(ResUtil.getId(mActivity, "game_right_menu"));

        mLeftService = mView.findViewById(ResUtil.getId(mActivity, "game_left_service"));
        mRightService = mView.findViewById(ResUtil.getId(mActivity, "game_right_service"));
        mLeftAccount = mView.findViewById(ResUtil.getId(mActivity, "game_left_account"));
        mRightAccount = mView.findViewById(ResUtil.getId(mActivity, "game_right_account"));
        mLeftGiftBagTv = mView.findViewById(ResUtil.getId(mActivity, "game_left_gift_bag"));
        mRightGiftBagTv = mView.findViewById(ResUtil.getId(mActivity, "game_right_gift_bag"));
        mLeftShareTv = mView.findViewById(ResUtil.getId(mActivity, "game_left_share_game"));
        mRightShareTv = mView.findViewById(ResUtil.getId(mActivity, "game_right_share_game"));
        mLeftRedPacketTv = mView.findViewById(ResUtil.getId(mActivity, "game_left_get_gift"));
        mRightRedPacketTv = mView.findViewById(ResUtil.getId(mActivity, "game_right_get_gift"));
        mLeftStrategyTv = mView.findViewById(ResUtil.getId(mActivity, "game_left_get_strategy"));
        mRightStrategyTv = mView.findViewById(ResUtil.getId(mActivity, "game_right_get_strategy"));

        //隐藏礼包
        boolean isHide = GameSDK.getInstance().getSDKParams().getBoolean("HIDE_GIFT");
        mLeftGiftBagTv.setVisibility(isHide ? View.GONE : View.VISIBLE);
        mRightGiftBagTv.setVisibility(isHide ? View.GONE : View.VISIBLE);

        //隐藏客服
        boolean isHideCustomer = GameSDK.getInstance().getSDKParams().getBoolean("HIDE_SERVICE");
        mLeftService.setVisibility(isHideCustomer ? View.GONE : View.VISIBLE);
        mRightService.setVisibility(isHideCustomer ? View.GONE : View.VISIBLE);

        mLeftService.setOnClickListener(this);
        mRightService.setOnClickListener(this);
        mLeftAccount.setOnClickListener(this);
        mRightAccount.setOnClickListener(this);
        mLeftGiftBagTv.setOnClickListener(this);
        mRightGiftBagTv.setOnClickListener(this);
        mLeftShareTv.setOnClickListener(this);
        mRightShareTv.setOnClickListener(this);
        mLeftRedPacketTv.setOnClickListener(this);
        mRightRedPacketTv.setOnClickListener(this);
        mLeftStrategyTv.setOnClickListener(this);
        mRightStrategyTv.setOnClickListener(this);

        //如果没有分享游戏的数据就隐藏
        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("download_url", ""))) {
            mLeftShareTv.setVisibility(View.GONE);
            mRightShareTv.setVisibility(View.GONE);
        }

        //如果没有领取红包的数据就隐藏
        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("red_bag_url", ""))) {
            mLeftRedPacketTv.setVisibility(View.GONE);
            mRightRedPacketTv.setVisibility(View.GONE);
        } else {
            mFloatView.setImageResource(ResUtil.getDrawableId(mActivity, "game_ic_redbag_floatview"));
        }

        //如果没有游戏攻略就隐藏
        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("strategy_url", ""))) {
            mLeftStrategyTv.setVisibility(View.GONE);
            mRightStrategyTv.setVisibility(View.GONE);
        }


        if (mFloatLayout == null || mFloatView == null)
            return;

        // onTouch returns true for every event, so this click listener runs only through the
        // performClick calls made in onTouch.
        mFloatLayout.setOnTouchListener(this);
        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIsShowing) {
                    hideMenu();
                } else {
                    // The menu opens toward the screen centre: a button on the left shows the
                    // right-hand menu.
                    if (isViewOnLeft()) {
                        showRightMenu();
                    } else {
                        showLeftMenu();
                    }
                }
            }
        });
    }

    /**
     * 显示右菜单
     */
    private void showRightMenu() {
        menuIsShowing = true;
        mLeftMenu.setVisibility(View.GONE);
        mRightMenu.setVisibility(View.VISIBLE);
        mFloatLayout.setBackgroundResource(ResUtil.getDrawableId(mActivity, "game_bg_menu"));
        // Three dp of padding on the side that faces the menu.
        mFloatView.setPadding(ToolUtil.dp2px(mActivity, 3), 0, 0, 0);
    }

    /**
     * 显示左菜单
     */
    private void showLeftMenu() {
        menuIsShowing = true;
        mLeftMenu.setVisibility(View.VISIBLE);
        mRightMenu.setVisibility(View.GONE);
        mFloatLayout.setBackgroundResource(ResUtil.getDrawableId(mActivity, "game_bg_menu"));
        mFloatView.setPadding(0, 0, ToolUtil.dp2px(mActivity, 3), 0);
    }


    /**
     * 判断点击：两个方向的位移都不超过滑动阈值时视为点击
     */
    private boolean isClick(float x, float y) {
        // A movement counts as a click only when both axes stay within the slop; with a slop of 8,
        // a move of (5, -7) is a click and (9, 0) is not.
        return !(Math.abs(x) > mTouchSlop || Math.abs(y) > mTouchSlop);
    }

    /**
     * 根据悬浮窗左边缘与屏幕宽度一半的关系判断悬浮窗是否在屏幕左方
     */
    private boolean isViewOnLeft() {
        // Compares the window's left edge with half the screen width, and the exact midpoint
        // counts as left; with width 1080, a finger at 600 with xInView 40 gives 560 > 540, so the
        // right side.
        return (rawX - xInView) <= ToolUtil.getWidth(mActivity) / 2;
    }


    /**
     * 移动为边界位置
     */
    private void moveToEdgeAnim() {
        // A running animator is cancelled first so two animators never write x at once.
        if (floatToEdgeAnim != null && floatToEdgeAnim.isRunning()) {
            floatToEdgeAnim.cancel();
        }
        if (isViewOnLeft()) {
            //左边界的x轴，最小的是0
            rawX = 0;
            // Zeroing xInView makes later isViewOnLeft calls read rawX directly as the left edge.
            xInView = 0;
            floatToEdgeAnim = ValueAnimator.ofInt(mLayoutParams.x, (int) (rawX - xInView));
        } else {
            //右边界的x轴，最大是屏幕宽度
            rawX = ToolUtil.getWidth(mActivity);
            // The right-side target x is the full screen width, stored in rawX so later side
            // checks answer "right".
            xInView = 0;
            floatToEdgeAnim = ValueAnimator.ofInt(mLayoutParams.x, (int) (rawX - xInView));
        }
        // y is fixed at the drag's final position; only x is animated.
        mLayoutParams.y = (int) (rawY - yInView);
        floatToEdgeAnim.setDuration(200);
        floatToEdgeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        floatToEdgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame writes x and re-lays out the window; exceptions, for example after
                // the view was removed, are printed and ignored.
                mLayoutParams.x = (int) animation.getAnimatedValue();
                try {
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatToEdgeAnim.start();

    }

    /**
     * 更新位置
     */
    private void updateViewLayout() {
        mWindowManager.updateViewLayout(mView, mLayoutParams);
    }

    /**
     * 大悬浮窗 的触摸监听处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the menu is open, dragging is disabled and an ACTION_UP goes
        // through performClick, which hides the menu.
        if (menuIsShowing) {
            //菜单展开时，手指抬起即视为点击
            if (MotionEvent.ACTION_UP == event.getAction()) {
                mFloatLayout.performClick();//这个函数会触发 onClick事件
            }
            return true;
        }

        //悬浮窗收起时的处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing the animation drops the fill-after hidden pose so the button is fully
                // visible while it is held.
                mFloatLayout.clearAnimation();//首先，停掉动画
                xInView = event.getX();//相对于悬浮窗左上角的坐标
                yInView = event.getY();
                rawX = event.getRawX(); //相对于屏幕边缘的坐标 将会随着手指移动而不断变化
                rawY = event.getRawY() - getStatusBarHeight();

                xDownRaw = event.getRawX();//按下时的固定坐标
                yDownRaw = event.getRawY() - getStatusBarHeight();

                //刚点击到图标的时候，设置为false
                isMove = false;
                // A pending hide is cancelled so the button does not hide during a drag.
                mHandler.removeMessages(HIDE_ANIMATION);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    //计算当前位置与按下时的位置，如果在很小范围内，就不算移动
                    if (!isClick(xDownRaw - event.getRawX(), yDownRaw - (event.getRawY() - getStatusBarHeight()))) {
                        isMove = true;

                    }
                }
                //手指移动时实时更新悬浮窗位置
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                // Subtracting the in-view offset keeps the grabbed point under the finger.
                mLayoutParams.x = (int) (rawX - xInView);
                mLayoutParams.y = (int) (rawY - yInView);
                updateViewLayout();
                break;

            case MotionEvent.ACTION_UP:
                //手指抬起时，悬浮窗 移动到边缘。
                moveToEdgeAnim();
                //如果是点击，就出现菜单，否则，就恢复并延时隐藏
                if (isMove || isSmall) {
                    mHandler.removeMessages(RESET_ANMINATION);
                    mHandler.sendEmptyMessageDelayed(RESET_ANMINATION, 200);
                    mHandler.removeMessages(HIDE_ANIMATION);
                    mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1500);
                } else {
                    //不是移动，表示点击事件
                    mFloatLayout.performClick();
                }
                //点击完之后，重新初始化
                isSmall = false;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 处理延时消息
     */
    @Override
    public void handleMessageBack(Message msg) {
        // Handles the delayed messages queued by show, hideMenu and onTouch.
        switch (msg.what) {
            case HIDE_ANIMATION://隐藏动画
                hideAnimation();

                // Marks the button as hidden so the next tap restores it instead of opening the
                // menu.
                isSmall = true;
                break;
            case RESET_ANMINATION://恢复状态
                floatResetAnim();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Removes the window right away but keeps the views and layout params, so show can attach
        // it again at the same position.
        if (mView != null && mView.getParent() != null) {
            if (mWindowManager != null) {
                mWindowManager.removeViewImmediate(mView);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Each entry opens a user centre page by index and closes the menu; the red packet entry
        // first requires isEnterGame and otherwise shows a toast while leaving the menu open.
        if (view == mLeftAccount || view == mRightAccount) {
            //账号
            GameSDKUI.getInstance().account();
            hideMenu();
        } else if (view == mLeftService || view == mRightService) {
            //客服
            GameSDKUI.getInstance().jumpUserCenter(2);
            hideMenu();
        } else if (view == mLeftGiftBagTv || view == mRightGiftBagTv) {
            //礼包
            GameSDKUI.getInstance().jumpUserCenter(1);
            hideMenu();
        } else if (view == mLeftShareTv || view == mRightShareTv) {
            //分享
            GameSDKUI.getInstance().jumpUserCenter(3);
            hideMenu();
        } else if (view == mLeftRedPacketTv || view == mRightRedPacketTv) {
            //红包
            if (GameSDK.getInstance().isEnterGame()) {
                GameSDKUI.getInstance().jumpUserCenter(4);
                hideMenu();
            } else {
                ToastUtil.showToast(mActivity, ResUtil.getStringId(mActivity, "game_please_enter_game"));
            }
        } else if (view == mLeftStrategyTv || view == mRightStrategyTv) {
            //攻略
            GameSDKUI.getInstance().jumpUserCenter(5);
            hideMenu();
        }
    }
}
