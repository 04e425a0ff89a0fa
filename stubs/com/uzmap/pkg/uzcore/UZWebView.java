// Stand-in for the hybrid-app engine, a host program that can't be had here: its page view, made on the
// engine's Activity. The modules' windows are laid over it.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(Context context) {
        super(context);
        UZResourcesIDFinder.sContext = context.getApplicationContext();
    }
}
