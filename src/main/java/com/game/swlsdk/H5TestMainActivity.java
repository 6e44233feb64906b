/*
 * Full-screen Activity that shows a game page in a WebView and forwards its lifecycle events to
 * the GamePlatform singleton. Startup configures the WebView, shows a local background page and
 * image, and initialises the SDK. When init finishes, the SDK logs in. A successful login requests
 * the page URL over HTTP, and onSuccess loads it only while isLogin is true. When that page
 * finishes loading, the background image fades out. A logout sets isLogin to false, shows the
 * background again and starts a new login.
 */
package com.game.swlsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.game.sdk.connect.GameSDKCallBack;
import com.game.game.sdk.verify.GameToken;
import com.game.mobile.GamePlatform;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.model.CommonBean;
import com.game.mobile.ui.activity.BaseActvity;
import com.game.mobile.ui.activity.login.ProtocolDialog;
import com.game.mobile.ui.activity.pay.GameJSInterface;
import com.game.mobile.utils.AssetsUtil;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;

public class H5TestMainActivity extends BaseActvity implements IHttpCallBack {

  private WebView webView;
  /**
   * Full-screen image laid over the WebView until a page finishes loading while logged in.
   */
  private ImageView background;
  private String h5Url;
  /**
   * Set by the login and logout callbacks. Read by onSuccess and onPageFinished, so pages load and
   * the background hides only after a successful login.
   */
  private boolean isLogin;

  @Override
  protected void attachBaseContext ( Context newBase ) {
    super.attachBaseContext ( newBase );
    GamePlatform.getInstance ().gameattachBaseContext ( newBase );
  }


  /**
   * 隐藏背景动画
   */
  public void hiddenBackground ( ) {
    // Fades from fully opaque to transparent over 600 ms. The view is set to GONE only when the
    // fade ends, so it stops covering the WebView after that.
    AlphaAnimation alphaAnimation = new AlphaAnimation ( 1, 0 );
    alphaAnimation.setDuration ( 600 );
    alphaAnimation.setAnimationListener ( new Animation.AnimationListener ( ) {
      @Override
      public void onAnimationStart ( Animation animation ) {

      }

      @Override
      public void onAnimationEnd ( Animation animation ) {
        background.setVisibility ( View.GONE );

      }

      @Override
      public void onAnimationRepeat ( Animation animation ) {

      }
    } );
    background.startAnimation ( alphaAnimation );
  }

  @Override
  protected void onActivityResult ( int requestCode , int resultCode , Intent data ) {
    super.onActivityResult ( requestCode , resultCode , data );
    GamePlatform.getInstance ().gameOnActivityResult ( requestCode , resultCode , data );
  }

  @Override
  public void onBackPressed ( ) {
    // Back does not close the Activity directly. The SDK's exit flow decides, and closing happens
    // in onExit.
    GamePlatform.getInstance ().gameExit ( this );
  }

  @Override
  protected void onCreate ( Bundle savedInstanceState ) {
    // Window features must be requested before any content is set, which is why this runs before
    // setContentView.
    requestWindowFeature ( Window.FEATURE_NO_TITLE );
    super.onCreate ( savedInstanceState );

    TextView textView = new TextView(this);

    textView.setTextSize(30);
    String url = "https://www.baidu.com";
    URLSpan urlSpan = new URLSpan(url);

    // For example, with a string of 4 characters, the link span runs from 2 to 3, so only index 2
    // is clickable, while the red span from 2 to 4 covers indices 2 and 3.
    SpannableString string = new SpannableString("点击百度");
    string.setSpan(urlSpan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
    string.setSpan(colorSpan, 2, 4,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    // LinkMovementMethod is what makes a URLSpan react to taps. Without it the link text would
    // only be drawn.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setText(string);


    setContentView ( LayoutInflater.from ( this ).inflate ( R.layout.game_home , null ) );
    ((FrameLayout) findViewById(android.R.id.content)).addView(textView);
    webView = findViewById ( R.id.webview );

    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
      // Remote WebView debugging is turned on only when the app's debuggable flag is set.
      WebView.setWebContentsDebuggingEnabled ( ( getApplicationInfo ( ).flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 );
    }

    background = findViewById ( R.id.background );
    Bitmap bitmap = AssetsUtil.getBitmap ( this , "game_bg.jpg" );
    // If the asset cannot be loaded, the image from the layout stays in place.
    if ( bitmap != null ) {
      background.setImageBitmap ( bitmap );
    }

    findViewById ( R.id.btn_pay ).setOnClickListener ( new View.OnClickListener ( ) {
      @Override
      public void onClick ( View v ) {
        pay ( );
      }
    } );

    // initWebView must run before showBackground, because showBackground loads a page into the
    // WebView. The SDK is started without a saved Bundle.
    initWebView ( );
    showBackground ( );
    initSDK ( null );

    // Called last, after setContentView, because the helper resizes the first child of the content
    // frame.
    AndroidBug5497Workaround.assistActivity ( this );

  }


  private void getH5 ( ) {
    // The response arrives through this Activity's onSuccess and onFailed, parsed as CommonBean.
    HttpUtils.getInstance ( ).post ( URLConstant.BASE_URL , ReqMsgUtil.getInstance ( ).getH5URL ( ) , this , CommonBean.class );
  }


  private void initSDK ( final Bundle bundle ) {
    GamePlatform.getInstance ( ).gameInitSDK ( this , bundle , new GameSDKCallBack ( ) {

      @Override
      public void onExit ( ) {
        LogUtil.i ( "onExit" );
        finish ( );
        // After finish, System.exit(0) ends the whole process, not just this Activity.
        System.exit(0);
      }

      @Override
      public void onInitResult ( int code ) {
        LogUtil.i ( "initSDK onInitResult" );
        //初始化结束后调用登录
        GamePlatform.getInstance ( ).gameLogin ( H5TestMainActivity.this );
      }

      @Override
      public void onLoginResult ( GameToken gameToken ) {
        //登录结果返回
        LogUtil.i ( "onLoginResult  " + GsonUtil.getInstance ( ).toJson ( gameToken ) );
        // Only a successful token starts the page request and marks the session logged in. A
        // failed login leaves the background in place.
        if ( gameToken.isSuc ( ) ) {
          getH5 ( );
          isLogin = true;
        }
      }

      @Override
      public void onLogoutResult ( int code ) {
        isLogin = false;
        //注销登录
        LogUtil.i ( "onLogoutResult" );

        // Shows the local background page and image again before the next login, so the game page
        // is not left on screen.
        showBackground ();

        GamePlatform.getInstance ( ).gameLogin(H5TestMainActivity.this);

      }

      @Override
      public void onPayResult ( int code ) {
        LogUtil.i ( "onPayResult = " + code );

      }
    } );

  }


  private boolean first = true;

  private void initWebView ( ) {
    WebSettings mWebSettings = webView.getSettings ( );
    //支持获取手势焦点
    webView.requestFocus ( );

    // Uses a cached copy whenever one exists, even if it has expired, and goes to the network only
    // if there is none.
    mWebSettings.setCacheMode ( WebSettings.LOAD_CACHE_ELSE_NETWORK );
    mWebSettings.setSavePassword ( false );
    mWebSettings.setJavaScriptEnabled ( true );

    webView.setLayerType ( View.LAYER_TYPE_HARDWARE , null );
    mWebSettings.setDomStorageEnabled ( true );
    mWebSettings.setAllowContentAccess ( true );
    mWebSettings.setBlockNetworkImage ( false );
    mWebSettings.setAllowFileAccess ( true );

    mWebSettings.setAppCacheEnabled ( true ); //是否使用缓存
    webView.setWebViewClient ( new WebViewClient ( ) );
    webView.setWebChromeClient ( new WebChromeClient ( ) );
    // Built with this Activity and the WebView. No reference to it is kept here.
    new GameJSInterface ( this , webView );

    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      CookieManager.getInstance ( ).setAcceptThirdPartyCookies ( webView , true );
    }
    // Downloads are not saved by the WebView. The URL is handed to whichever app handles
    // ACTION_VIEW for it.
    webView.setDownloadListener ( new DownloadListener ( ) {
      @Override
      public void onDownloadStart ( String url , String userAgent , String contentDisposition , String mimetype , long contentLength ) {
        Uri uri = Uri.parse ( url );
        Intent intent = new Intent ( Intent.ACTION_VIEW , uri );
        startActivity ( intent );
      }
    } );
    // This client replaces the plain WebViewClient set above, so only this one receives callbacks.
    webView.setWebViewClient ( new WebViewClient ( ) {
      @Override
      public boolean shouldOverrideUrlLoading ( WebView view , WebResourceRequest request ) {
        // The default returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading ( view , request );
      }


      @Override
      public void onPageFinished ( WebView view , String url ) {
        super.onPageFinished ( view , url );

        if ( first ) {
          // Becomes false after the first page finishes and is never set back to true.
          first = false;
        }
        //登录成功后隐藏背景
        if (isLogin){
          hiddenBackground ( );
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading ( WebView view , String url ) {
        System.out.println ( "h5Url = " + url );
        return super.shouldOverrideUrlLoading ( view , url );
      }

    } );

  }

  @Override
  protected void onNewIntent ( Intent intent ) {
    super.onNewIntent ( intent );
    GamePlatform.getInstance ( ).gameOnNewIntent ( intent );
  }

  @Override
  protected void onPause ( ) {
    super.onPause ( );
    GamePlatform.getInstance ( ).gameOnPause ( );
  }


  @Override
  protected void onResume ( ) {
    super.onResume ( );
    GamePlatform.getInstance ( ).gameOnResume ( );

  }

  @Override
  protected void onStart ( ) {
    super.onStart ( );
    GamePlatform.getInstance ( ).gameOnStart ( );

  }

  @Override
  protected void onStop ( ) {
    super.onStop ( );
    GamePlatform.getInstance ( ).gameOnStop ( );
  }

  @Override
  public < T > void onSuccess ( String tag , T data ) {
    // The cast matches the CommonBean.class passed in getH5. The tag is not checked.
    CommonBean commonBean = ( CommonBean ) data;
    if ( commonBean != null ) {
      h5Url = commonBean.getUrl ( );
      LogUtil.i ( "h5Url = " + h5Url );
      System.out.println("h5Url = " + h5Url);
      // The URL is stored in every case but loaded only while logged in.
      if (isLogin){
        webView.loadUrl(h5Url);
      }
    }
  }

  @Override
  public < T > void onFailed ( String tag , T data ) {

  }

  void pay ( ) {
    Dialog dialog = new Dialog ( this ) {
    };
    LinearLayout ll = new LinearLayout(this);
    ll.setPadding(100, 100, 100, 100);
    ll.setBackgroundColor(Color.CYAN);
    TextView textView = new TextView(this);
    textView.setBackgroundColor(Color.BLUE);
    textView.setText("helloworld");

    ll.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    Window window = dialog.getWindow();

    // A dialog window's features must also be requested before its content is set.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(ll);
    getResources().getDisplayMetrics();
    // Makes the dialog window fill the screen. The transparent background set above lets the
    // layout's own colours show.
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    ProtocolDialog.TipFragment tipFragment = new ProtocolDialog.TipFragment ( );
    // The fragment is shown with an empty tag through the platform fragment manager.
    tipFragment.show ( getFragmentManager ( ) , "" );

  }



  public void showBackground ( ) {
    // Loads a page from the app's assets and shows the image. It runs at startup and after each
    // logout.
    webView.loadUrl ( "file:///android_asset/background.html" );
    background.setVisibility ( View.VISIBLE );

  }


}
