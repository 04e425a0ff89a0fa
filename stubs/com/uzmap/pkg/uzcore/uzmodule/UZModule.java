// Stand-in for the hybrid-app engine (see UZWebView): the base of a module, which works on one page view.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    // Puts the view over the page.
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }

    public void runOnUiThread(Runnable action) {
        activity().runOnUiThread(action);
    }
}
