/*
 * Support DialogFragment holding one WebView that loads the url given to newInstance. It is shown
 * as a dialog (online service, red packet) or embedded as a plain fragment (user center pages).
 */
package com.game.mobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.mobile.utils.LogUtil;

public class CommonFragmentDialog extends DialogFragment {

    public static CommonFragmentDialog newInstance(String url) {
        CommonFragmentDialog dialog = new CommonFragmentDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // keeps the page's own links inside this WebView
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments().getString("url");
        LogUtil.i("CommonFragmentDialog url = " + url);
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // shown as a dialog: let the page fill the screen (embedded, there is no dialog)
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
